package com.elnovio.synchshare;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatroom.ChatRoomManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An incoming share request as the controller runs it: it waits with the prompt shown, and a refusal ends it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareRefusalTest {
    private final ScreenShareController controller = ScreenShareController.getInstance();

    @After
    public void reset() {
        controller.cancelRequest();
        ScreenShareControllerTest.idle();
    }

    @Test
    public void anIncomingRequestWaitsAndARefusalEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.attachActivity(activity);
        controller.onRequestReceived(ScreenShareControllerTest.peer(43), 0, true, false, false, false, false);
        ScreenShareControllerTest.idle();
        assertEquals(ScreenShareState.WAITING, controller.shareState);
        assertEquals("peer43", controller.remoteName);
        assertEquals(SSStartActivity.class.getName(), ScreenShareControllerTest.nextStarted());

        controller.respondToRequest(false);
        ScreenShareControllerTest.idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);
    }

    @Test
    public void anAcceptedRoomInviteToAFullRoomEndsIt() {
        controller.attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        controller.onRequestReceived(ScreenShareControllerTest.peer(45), 900, false, false, true, false, false);
        controller.respondToRequest(true);
        ChatRoomManager.getInstance().handleJsonMsg("{\"type\":5032,\"b_type\":15,\"room_id\":900,"
                + "\"room\":{\"room_id\":900,\"total_member\":4,\"owner\":{\"id\":45}}}");
        ScreenShareControllerTest.idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);
        assertFalse(controller.multiMode);
    }
}

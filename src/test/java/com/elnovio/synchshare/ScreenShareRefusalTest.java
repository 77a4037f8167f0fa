package com.elnovio.synchshare;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
}

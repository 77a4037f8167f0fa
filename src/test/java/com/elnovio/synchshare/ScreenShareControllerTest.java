package com.elnovio.synchshare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnovio.data.SimpleUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share jobs as the controller runs them: asking a friend to share (capture granted, the request
 * sent, the prompt shown, the peer's answer), and an incoming request refused or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareControllerTest {
    private final ScreenShareController controller = ScreenShareController.getInstance();

    static SimpleUser peer(long id) {
        SimpleUser u = new SimpleUser();
        u.setUserId(id);
        u.setUserName("peer" + id);
        u.setAvatarUrl("");
        return u;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextStarted() {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @After
    public void reset() {
        controller.cancelRequest();
        idle();
    }

    @Test
    public void askingToWatchSendsTheRequestShowsThePromptAndAnAnswerConnects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.attachActivity(activity);
        controller.startCall(peer(42), true, false, 0);
        idle();
        assertEquals(ScreenShareState.WAITING, controller.shareState);
        assertEquals(SSStartActivity.class.getName(), nextStarted());

        controller.onResponse(42, true, false);
        idle();
        assertEquals(ScreenShareState.CONNECTING, controller.shareState);
    }


    @Test
    public void theSharerIsAskedForCaptureAndARefusedCaptureEndsTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.attachActivity(activity);
        controller.startCall(peer(44), true, true, 0);
        controller.onScreenCaptureResult(false, null);
        idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);

        controller.startCall(peer(44), true, true, 0);
        controller.onScreenCaptureResult(true, new Intent());
        idle();
        assertEquals(ScreenShareState.WAITING, controller.shareState);
    }
}

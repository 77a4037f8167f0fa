package com.elnovio.synchshare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnovio.data.SimpleUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching a share: an accepted request that connects opens the player, and hanging up ends the
 * share and closes the player.
 */
@RunWith(RobolectricTestRunner.class)
public class SSPlayJobTest {

    @Test
    public void aConnectedShareOpensThePlayerAndHangingUpClosesIt() {
        ScreenShareController controller = ScreenShareController.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.attachActivity(activity);
        SimpleUser peer = new SimpleUser();
        peer.setUserId(46);
        peer.setUserName("peer46");
        peer.setAvatarUrl("");
        controller.startCall(peer, true, false, 0);
        controller.onResponse(46, true, false);
        controller.onConnected(46, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ScreenShareState.CONNECTED, controller.shareState);

        Application app = RuntimeEnvironment.getApplication();
        Intent play = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (SSPlayActivity.class.getName().equals(next.getComponent().getClassName())) play = next;
        }
        assertNotNull(play);
        ActivityController<SSPlayActivity> player = Robolectric.buildActivity(SSPlayActivity.class, play).setup();

        controller.hangUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);
        assertTrue(player.get().isFinishing());
    }
}

package com.elnovio.synchshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.lover.R;
import com.elnovio.synchwall.toolkit.ToolKitActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.call2.LiveControlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An accepted share once it connects: the watcher gets the player and the sharer the floating
 * control panel (toolkit, hang-up); hanging up on either side ends the share.
 */
@RunWith(RobolectricTestRunner.class)
public class SSConnectedShareTest {
    private final ScreenShareController controller = ScreenShareController.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Asks peer id to share (share=false) or shares to it (share=true), and it answers and connects. */
    static void connect(long id, boolean share) {
        ScreenShareController controller = ScreenShareController.getInstance();
        controller.attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        SimpleUser peer = new SimpleUser();
        peer.setUserId(id);
        peer.setUserName("peer" + id);
        peer.setAvatarUrl("");
        controller.startCall(peer, true, share, 0);
        if (share) controller.onScreenCaptureResult(true, new Intent());
        controller.onResponse(id, true, false);
        controller.onConnected(id, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ScreenShareState.CONNECTED, controller.shareState);
    }

    /** The window of this kind that the app added over other apps, or null. */
    static <T extends View> T floating(Class<T> type) {
        WindowManager wm = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        T found = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) found = type.cast(v);
        }
        return found;
    }

    @Test
    public void theWatcherGetsThePlayerAndHangingUpClosesIt() {
        connect(46, false);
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

    @Test
    public void theSharerGetsThePanelWhoseToolkitOpensAndHangUpEnds() {
        connect(48, true);
        LiveControlView panel = floating(LiveControlView.class);
        assertNotNull(panel);

        while (shadowOf(app).getNextStartedActivity() != null) { }
        panel.findViewById(R.id.ss_panel_toolkit).performClick();
        assertEquals(ToolKitActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        panel.findViewById(R.id.ss_panel_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);
    }
}

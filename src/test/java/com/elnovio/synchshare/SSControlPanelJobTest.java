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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.call2.LiveControlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sharer's control panel: once the share connects it floats over other apps, its toolkit button
 * opens the toolkit, and its hang-up ends the share.
 */
@RunWith(RobolectricTestRunner.class)
public class SSControlPanelJobTest {

    @Test
    public void aConnectedSharerGetsThePanelWhoseToolkitOpensAndHangUpEnds() {
        ScreenShareController controller = ScreenShareController.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.attachActivity(activity);
        SimpleUser peer = new SimpleUser();
        peer.setUserId(48);
        peer.setUserName("peer48");
        peer.setAvatarUrl("");
        controller.startCall(peer, true, true, 0);
        controller.onScreenCaptureResult(true, new Intent());
        controller.onResponse(48, true, false);
        controller.onConnected(48, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ScreenShareState.CONNECTED, controller.shareState);

        WindowManager wm = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        LiveControlView panel = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) if (v instanceof LiveControlView) panel = (LiveControlView) v;
        assertNotNull(panel);

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        panel.findViewById(R.id.ss_panel_toolkit).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ToolKitActivity2.class.getName(), next.getComponent().getClassName());

        panel.findViewById(R.id.ss_panel_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenShareState.IDLE, controller.shareState);
    }
}

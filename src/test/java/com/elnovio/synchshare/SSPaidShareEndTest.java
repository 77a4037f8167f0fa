package com.elnovio.synchshare;

import android.os.Looper;

import com.elnovio.synchwall.SSCompeteActivityTest;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.call2.SynchChargeManager;
import popup.ComplaintPopup;

import static com.elnovio.synchshare.SSConnectedShareTest.connect;
import static com.elnovio.synchshare.SSConnectedShareTest.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A paid share that the other side ends leaves the complaint popup (stopCall(0)) once the share is reset. */
@RunWith(RobolectricTestRunner.class)
public class SSPaidShareEndTest {

    @Test
    public void aPaidShareThatThePeerEndsLeavesTheComplaintPopup() {
        SSCompeteActivityTest.chatServicesBindable();
        SynchChargeManager.getInstance().startCallWithoutUser("h50", new SSWallRuleModel(), false, false);
        connect(50, false);
        ScreenShareController.getInstance().onEndCall(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().shareState);
        assertNotNull(floating(ComplaintPopup.class));
    }
}

package com.elnovio.synchshare;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import source.CallEventListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The screen-share peer: the host (the sharer, or the watcher who asks to watch) offers on connect,
 * the other answers, and the SDP and ICE that each side hands to the signalling bring both up; a
 * closed source is no longer ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSSourceControllerTest {

    static class Side implements CallEventListener {
        SSSourceController source;
        Side other;
        final CountDownLatch connected = new CountDownLatch(1);
        final List<Boolean> offers = new ArrayList<>();
        volatile boolean error;

        @Override
        public void onLocalSdp(SessionDescription sdp, int rtcType, long userId, boolean isOffer, boolean isExchange) {
            offers.add(isOffer);
            other.source.setRemoteDescription(sdp, isOffer, rtcType);
        }

        @Override
        public void onLocalCandidate(IceCandidate candidate, int rtcType, long userId, boolean isExchange) {
            other.source.addCandidate(candidate, rtcType);
        }

        @Override
        public void onConnected(long userId, boolean isExchange, boolean videoInDouble) {
            connected.countDown();
        }

        @Override
        public void onAudioLevel(double level) {
        }

        @Override
        public void onSourceError(long userId, boolean showError, boolean isRetry) {
            error = true;
        }
    }

    @Test
    public void theHostOffersTheOtherAnswersAndBothConnect() throws Exception {
        // the sharer hosts when it shares to a user; the watcher hosts when it asks to watch (it has no track of its own)
        for (boolean sharerHosts : new boolean[]{true, false}) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Side sharer = new Side();
            Side watcher = new Side();
            sharer.other = watcher;
            watcher.other = sharer;
            sharer.source = new SSSourceController(activity, true, sharerHosts, 2L, false, sharer);
            watcher.source = new SSSourceController(activity, false, !sharerHosts, 1L, false, watcher);

            watcher.source.connect(false, false);
            sharer.source.connect(true, false);

            assertTrue(sharer.connected.await(10, TimeUnit.SECONDS));
            assertTrue(watcher.connected.await(10, TimeUnit.SECONDS));
            assertEquals(sharerHosts, sharer.offers.get(0));
            assertEquals(!sharerHosts, watcher.offers.get(0));
            assertFalse(sharer.error || watcher.error);
            assertTrue(watcher.source.isReady());

            watcher.source.close(1);
            assertFalse(watcher.source.isReady());
        }
    }
}

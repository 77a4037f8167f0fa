package com.elnovio.im.videocall;

import android.app.Application;

import app.rtc.base.SessionPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The peer connection of a 1:1 voice call: the caller's offer, the callee's answer and both sides'
 * candidates, passed as the call signalling passes them, bring the call up; a forced relay with no
 * TURN server fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeerConnectionClientTest {

    static class Side implements PeerConnectionClient.PeerConnectionEvents {
        PeerConnectionClient client;
        Side other;
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        final List<SessionDescription> sent = new ArrayList<>();
        String error;

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            sent.add(sdp);
            other.client.setRemoteDescription(sdp);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            other.client.addRemoteIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onIceConnected() {
        }

        @Override
        public void onIceDisconnected() {
        }

        @Override
        public void onConnected() {
            connected.countDown();
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onError(String description) {
            error = description;
            failed.countDown();
        }

        @Override
        public void onStatusChanged(int rttMs, int bandwidthKbps) {
        }
    }

    private static PeerConnectionClient.PeerConnectionParams params() {
        return new PeerConnectionClient.PeerConnectionParams(false, false, false, 640, 480, 26, 800, "VP8", false, false,
                16, "OPUS", false, false, false, false, false, false, false, false, false,
                new app.rtc.base.CinemaRoomHelper.VideoCaptureParams(true, -1, -1, "raw", false, -1));
    }

    private static Side side(boolean caller, int frelay, List<PeerConnection.IceServer> servers) {
        Side s = new Side();
        s.client = new PeerConnectionClient(RuntimeEnvironment.getApplication(), null, params(), s);
        s.client.setFactoryOptions(new PeerConnectionFactory.Options());
        s.client.createPeerConnection(null, null, null, new SessionPayload(servers, caller, null, null));
        s.client.initPeerConnection(false, 1, caller ? 1 : 2, "", 42, frelay, "");
        return s;
    }

    private static List<PeerConnection.IceServer> stunAndTurn() {
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        servers.add(new PeerConnection.IceServer("stun:127.0.0.1:3478", "u", "p", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        servers.add(new PeerConnection.IceServer("turn:127.0.0.1:3478", "u", "p", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        return servers;
    }

    @Test
    public void offerAnswerAndCandidatesConnectTheCall() throws Exception {
        Side caller = side(true, 0, stunAndTurn());
        Side callee = side(false, 0, stunAndTurn());
        caller.other = callee;
        callee.other = caller;
        caller.client.createOffer();
        assertTrue(caller.connected.await(5, TimeUnit.SECONDS));
        assertTrue(callee.connected.await(5, TimeUnit.SECONDS));
        assertEquals(SessionDescription.Type.OFFER, caller.sent.get(0).type);
        assertEquals(SessionDescription.Type.ANSWER, callee.sent.get(0).type);
        assertTrue(caller.sent.get(0).description.contains("opus/48000"));
        caller.client.close();
        callee.client.close();
    }

    @Test
    public void forcedRelayWithoutTurnServerFails() throws Exception {
        List<PeerConnection.IceServer> stunOnly = new ArrayList<>();
        stunOnly.add(new PeerConnection.IceServer("stun:127.0.0.1:3478", "", "", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        Side caller = side(true, 1, stunOnly);
        Side callee = side(false, 0, stunAndTurn());
        caller.other = callee;
        callee.other = caller;
        caller.client.createOffer();
        assertTrue(caller.failed.await(5, TimeUnit.SECONDS));
        assertTrue(caller.error.contains("ICE"));
        caller.client.close();
        callee.client.close();
    }
}

package app.rtc.base;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sync.SendWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A room's peer (one per member, on the room's shared factory): once the room's signalling has
 * passed its SDP and candidates it reports the connection, and carries text and binary messages
 * to the other member, counting the binary bytes in the send window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CinemaRoomHelperTest {

    static class Member implements CinemaRoomHelper.PeerConnectionEvents {
        CinemaRoomHelper helper;
        Member other;
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch text = new CountDownLatch(1);
        final CountDownLatch binary = new CountDownLatch(1);
        String received;
        byte[] bytes;

        @Override public void onPeerReady() {}
        @Override public void onPeerClosed() {}
        @Override public void onLocalDescription(SessionDescription sdp) { other.helper.setRemoteDescription(sdp); }
        @Override public void onPeerFailed(String description) {}
        @Override public void onDataReceived(byte[] data) { bytes = data; binary.countDown(); }
        @Override public MediaStreamTrack getLocalAudioTrack() { return null; }
        @Override public MediaStreamTrack getLocalVideoTrack() { return null; }
        @Override public void onRemoteMuteChanged(boolean enabled) {}
        @Override public void onConnectionError(String description) {}
        @Override public void onIceCandidate(IceCandidate candidate) { other.helper.addIceCandidate(candidate); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        @Override public void onSignalingMessage(String message) { received = message; text.countDown(); }
        @Override public void onChannelError(String errorDescription) {}
        @Override public void onStatsError(String connectionUuid) { connected.countDown(); }
    }

    private static Member member(PeerConnectionFactory factory, ExecutorService executor, boolean offers) {
        Member m = new Member();
        CinemaRoomHelper.PeerConnectionParams params = new CinemaRoomHelper.PeerConnectionParams(false, false, false,
                0, 0, 20, 800, "VP8", true, false, 12, "OPUS", false, false, false, false, false, false, false, false,
                false, new CinemaRoomHelper.VideoCaptureParams(true, -1, -1, "raw", false, -1));
        m.helper = new CinemaRoomHelper(RuntimeEnvironment.getApplication(), factory, params, m, executor, false);
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        servers.add(new PeerConnection.IceServer("turn:127.0.0.1:3478", "u", "p", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        m.helper.configure(false, "default", offers ? 1 : 2, "", 7, 0, "turn:127.0.0.1:3478");
        m.helper.createPeerConnection(new ArrayList<>(), new SignalingListener.SdpBundle(servers, offers, null, null), new MediaConstraints());
        return m;
    }

    @Test
    public void membersConnectAndExchangeTextAndBinary() throws Exception {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Member a = member(factory, executor, true);
        Member b = member(factory, executor, false);
        a.other = b;
        b.other = a;
        a.helper.createOffer();
        assertTrue(a.connected.await(5, TimeUnit.SECONDS));
        assertTrue(b.connected.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);

        assertTrue(a.helper.sendText("{\"cmd\":\"play\"}", true));
        assertTrue(b.text.await(5, TimeUnit.SECONDS));
        assertEquals("{\"cmd\":\"play\"}", b.received);

        SendWindow window = new SendWindow();
        assertTrue(b.helper.sendBinary(new byte[]{9, 8, 7}, window));
        assertTrue(a.binary.await(5, TimeUnit.SECONDS));
        assertEquals(3, a.bytes.length);
        assertEquals(3, window.pendingBytes);

        a.helper.close();
        Thread.sleep(200);
        assertFalse(a.helper.sendRaw(new byte[]{1}));
        b.helper.close();
        executor.shutdown();
    }
}

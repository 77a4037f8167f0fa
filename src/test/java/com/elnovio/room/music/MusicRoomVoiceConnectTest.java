package com.elnovio.room.music;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

import app.rtc.base.CinemaRoomHelper;
import app.rtc.base.SignalingListener;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two members of a music room reach a connected voice call: the partner asks (104), gets the
 * app's consent (105) and connects a peer of his own through the room's signalling (offer,
 * answer, candidates); the app then marks him connected in its member strip, and the mic toggle
 * mutes the call.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRoomVoiceConnectTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The partner's side of the call: a peer whose descriptions and candidates go out as room signals. */
    static class Partner implements CinemaRoomHelper.PeerConnectionEvents {
        final CountDownLatch connected = new CountDownLatch(1);
        RoomMember socket;
        JSONObject call;
        long roomId;

        void signal(int signalType, String content) {
            JSONObject c = new JSONObject(call);
            c.put("signal_type", signalType);
            c.put("content", content);
            JSONObject frame = new JSONObject();
            frame.put("type", 5091);
            frame.put("b_type", 1);
            frame.put("room_id", roomId);
            frame.put("send_to", call.getLongValue("receiver_id"));
            frame.put("message_type", 7017);
            frame.put("content", c);
            socket.send(frame.toJSONString());
        }

        @Override public void onLocalDescription(SessionDescription sdp) { signal(100, sdp.description); }
        @Override public void onIceCandidate(IceCandidate c) {
            JSONObject j = new JSONObject();
            j.put("sdp", c.sdp);
            j.put("sdpMid", c.sdpMid);
            j.put("sdpMLineIndex", c.sdpMLineIndex);
            signal(102, j.toJSONString());
        }
        @Override public void onStatsError(String connectionUuid) { connected.countDown(); }
        @Override public void onPeerReady() {}
        @Override public void onPeerClosed() {}
        @Override public void onPeerFailed(String description) {}
        @Override public void onDataReceived(byte[] data) {}
        @Override public MediaStreamTrack getLocalAudioTrack() { return null; }
        @Override public MediaStreamTrack getLocalVideoTrack() { return null; }
        @Override public void onRemoteMuteChanged(boolean enabled) {}
        @Override public void onConnectionError(String description) {}
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        @Override public void onSignalingMessage(String message) {}
        @Override public void onChannelError(String connectionUuid) {}
    }

    private static boolean partnerMarkedConnected(RecyclerView strip) {
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 200);
        int shown = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.x4).getVisibility() == View.VISIBLE) shown++;
        }
        return shown == 1;
    }

    @Test
    public void twoMembersReachAConnectedCallAndTheMicMutes() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000092", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000091");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        MusicChatPrivateActivity room = Robolectric.buildActivity(MusicChatPrivateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicChatPrivateActivity.class)
                        .putExtra("type", 1).putExtra("target_id", partner.id)).setup().get();
        RecyclerView strip = room.findViewById(R.id.A4);
        assertTrue(idleUntil(() -> room.roomId > 0 && strip.getAdapter().getItemCount() == 1));

        Partner p = new Partner();
        p.socket = RoomMember.enter(server, partner.id, 1, room.roomId);
        p.roomId = room.roomId;
        assertNotNull(p.socket.next(5022));
        p.call = new JSONObject();
        p.call.put("type", 9071);
        p.call.put("message_type", 7017);
        p.call.put("business_type", 1);
        p.call.put("sender_id", partner.id);
        p.call.put("receiver_id", me.id);
        p.signal(104, null);
        JSONObject consent = p.socket.next(5093).getJSONObject("content");
        assertEquals(105, consent.getIntValue("signal_type"));
        assertEquals(1, consent.getIntValue("is_agree"));
        p.call.put("uuid", consent.getString("uuid"));

        // the partner connects as the asking side does: he offers once the consent is in
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CinemaRoomHelper peer = new CinemaRoomHelper(RuntimeEnvironment.getApplication(),
                PeerConnectionFactory.builder().createPeerConnectionFactory(),
                new CinemaRoomHelper.PeerConnectionParams(false, false, false, 0, 0, 20, 800, "VP8", true, false, 12,
                        "OPUS", false, false, false, false, false, false, false, false, false,
                        new CinemaRoomHelper.VideoCaptureParams(true, -1, -1, "raw", false, -1)),
                p, executor, false);
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        servers.add(new PeerConnection.IceServer("turn:127.0.0.1:3478", "u", "p", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        peer.configure(false, "default", 1, consent.getString("uuid"), me.id, 0, "turn:127.0.0.1:3478");
        peer.createPeerConnection(new ArrayList<>(), new SignalingListener.SdpBundle(servers, true, null, null), new MediaConstraints());
        peer.createOffer();
        for (int i = 0; i < 20 && p.connected.getCount() > 0; i++) {
            JSONObject frame = p.socket.next(5093);
            if (frame == null) continue;
            JSONObject c = frame.getJSONObject("content");
            if (c.getIntValue("signal_type") == 101) {
                peer.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, c.getString("content")));
            } else if (c.getIntValue("signal_type") == 102) {
                JSONObject j = JSON.parseObject(c.getString("content"));
                peer.addIceCandidate(new IceCandidate(j.getString("sdpMid"), j.getIntValue("sdpMLineIndex"), j.getString("sdp")));
            }
        }
        assertEquals(0, p.connected.getCount());
        assertTrue(idleUntil(() -> partnerMarkedConnected(strip)));

        room.findViewById(R.id.t3).performClick();
        assertEquals(room.getString(R.string.x1), ((android.widget.TextView) room.findViewById(R.id.w3)).getText().toString());
        peer.close();
        p.socket.closeBlocking();
        executor.shutdown();
    }
}

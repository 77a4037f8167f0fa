package com.elnovio.room.music;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music room's voice call through the call manager: a member who asks for the call (104) gets
 * the app's consent (105), and his offer (100) is answered (101).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRoomCallTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void signal(RoomMember from, long roomId, JSONObject call) {
        JSONObject frame = new JSONObject();
        frame.put("type", 5091);
        frame.put("b_type", 1);
        frame.put("room_id", roomId);
        frame.put("send_to", call.getLongValue("receiver_id"));
        frame.put("message_type", call.getIntValue("message_type"));
        frame.put("content", call);
        from.send(frame.toJSONString());
    }

    @Test
    public void aMemberWhoAsksIsAnsweredAndHisOfferGetsAnAnswer() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000082", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000081");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        MusicChatPrivateActivity room = Robolectric.buildActivity(MusicChatPrivateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicChatPrivateActivity.class)
                        .putExtra("type", 1).putExtra("target_id", partner.id)).setup().get();
        RecyclerView strip = room.findViewById(R.id.A4);
        assertTrue(idleUntil(() -> room.roomId > 0 && strip.getAdapter().getItemCount() == 1));
        RoomMember other = RoomMember.enter(server, partner.id, 1, room.roomId);
        assertNotNull(other.next(5022));

        JSONObject ask = new JSONObject();
        ask.put("type", 9071);
        ask.put("signal_type", 104);
        ask.put("message_type", 7017);
        ask.put("business_type", 1);
        ask.put("sender_id", partner.id);
        ask.put("receiver_id", me.id);
        ask.put("uuid", "call-1");
        signal(other, room.roomId, ask);
        JSONObject consent = other.next(5093).getJSONObject("content");
        assertEquals(105, consent.getIntValue("signal_type"));
        assertEquals(1, consent.getIntValue("is_agree"));
        assertEquals(me.id, consent.getLongValue("sender_id"));

        JSONObject offer = new JSONObject(ask);
        offer.put("signal_type", 100);
        offer.put("uuid", consent.getString("uuid"));
        offer.put("content", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=ice-ufrag:pa1r\r\na=ice-pwd:partnerpassword0123456789\r\n");
        signal(other, room.roomId, offer);
        JSONObject answer = null;
        for (int i = 0; i < 5 && answer == null; i++) {
            JSONObject frame = other.next(5093);
            if (frame != null && frame.getJSONObject("content").getIntValue("signal_type") == 101) {
                answer = frame.getJSONObject("content");
            }
        }
        assertNotNull(answer);
        assertEquals(partner.id, answer.getLongValue("receiver_id"));
        assertTrue(answer.getString("content").startsWith("v=0"));
        other.closeBlocking();
    }
}

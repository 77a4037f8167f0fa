package com.elnovio.room.playroom;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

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

import java.lang.reflect.Method;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play room's voice among the players the game page reports: the app asks each player with a
 * larger id (104) and, when he agrees (105), offers him the connection (100).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomCallTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static JSONObject nextCall(RoomMember m, int signalType) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            JSONObject frame = m.next(5093);
            if (frame != null && frame.getJSONObject("content").getIntValue("signal_type") == signalType) {
                return frame.getJSONObject("content");
            }
        }
        return null;
    }

    @Test
    public void reportedPlayersAreAskedAndOfferedTheCall() throws Exception {
        Accounts.User me = RoomMember.logIn(server, "13900000041");
        Accounts.User owner = server.state(Accounts.class).create("13900000042", "secret2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        JSONObject game = new JSONObject();
        game.put("id", "1");
        game.put("title", "Gomoku");
        game.put("max_player", 2);
        game.put("play_url", server.httpUrl() + "/games/1.html");
        RoomMember host = new RoomMember(server.wsUrl() + "/room");
        host.send("{\"type\":5001,\"user_id\":" + owner.id + "}");
        JSONObject create = new JSONObject();
        create.put("type", 5011);
        create.put("b_type", 13);
        create.put("mode", 1);
        create.put("user_id", owner.id);
        create.put("content", game.toJSONString());
        host.send(create.toJSONString());
        long roomId = host.next(5012).getJSONObject("room").getLongValue("room_id");
        host.send("{\"type\":5021,\"b_type\":13,\"room_id\":" + roomId + ",\"user_id\":" + owner.id + ",\"inout\":1,\"active\":1}");
        assertNotNull(host.next(5022));

        PlayRoomActivity room = Robolectric.buildActivity(PlayRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayRoomActivity.class).putExtra("room_id", roomId)).setup().get();
        assertNotNull(host.next(5023));
        WebView page = room.findViewById(R.id.ch);
        Object bridge = shadowOf(page).getJavascriptInterface("jsBridgeChannel");
        Method players = bridge.getClass().getMethod("reportPlayers", String.class);
        players.setAccessible(true);
        players.invoke(bridge, "[" + owner.id + "," + me.id + "]");

        JSONObject ask = nextCall(host, 104);
        assertNotNull(ask);
        assertEquals(me.id, ask.getLongValue("sender_id"));
        assertEquals(owner.id, ask.getLongValue("receiver_id"));
        JSONObject agree = new JSONObject(ask);
        agree.put("signal_type", 105);
        agree.put("is_agree", 1);
        agree.put("sender_id", owner.id);
        agree.put("receiver_id", me.id);
        agree.put("uuid", "play-1");
        JSONObject frame = new JSONObject();
        frame.put("type", 5091);
        frame.put("b_type", 13);
        frame.put("room_id", roomId);
        frame.put("send_to", me.id);
        frame.put("message_type", 7017);
        frame.put("content", agree);
        host.send(frame.toJSONString());
        JSONObject offer = nextCall(host, 100);
        assertNotNull(offer);
        assertTrue(offer.getString("content").startsWith("v=0"));
        host.closeBlocking();
    }
}

package com.elnovio.room.playroom;

import android.content.Intent;
import android.os.Looper;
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

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a play room from its invitation (room and wall id): the owner sees the newcomer, the
 * room's game opens in the web view, and the page's bridge reports a score, fetches the ranking
 * and sends game data to the room.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void joiningFromTheInvitationOpensTheGameAndItsBridge() throws Exception {
        Accounts.User owner = server.state(Accounts.class).create("13900000032", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000031");

        String playUrl = server.httpUrl() + "/games/1.html";
        JSONObject game = new JSONObject();
        game.put("id", "1");
        game.put("title", "Gomoku");
        game.put("max_player", 2);
        game.put("play_url", playUrl);
        RoomMember host = new RoomMember(server.wsUrl() + "/room");
        host.send("{\"type\":5001,\"user_id\":" + owner.id + "}");
        JSONObject create = new JSONObject();
        create.put("type", 5011);
        create.put("b_type", 13);
        create.put("mode", 1);
        create.put("user_id", owner.id);
        create.put("content", game.toJSONString());
        host.send(create.toJSONString());
        JSONObject created = host.next(5012);
        assertNotNull(created);
        long roomId = created.getJSONObject("room").getLongValue("room_id");
        host.send("{\"type\":5021,\"b_type\":13,\"room_id\":" + roomId + ",\"user_id\":" + owner.id + ",\"inout\":1,\"active\":1}");
        assertNotNull(host.next(5022));

        Intent invitation = new Intent(RuntimeEnvironment.getApplication(), PlayRoomActivity.class)
                .putExtra("room_id", roomId).putExtra("wall_id", "7");
        PlayRoomActivity room = Robolectric.buildActivity(PlayRoomActivity.class, invitation).setup().get();
        JSONObject arrived = host.next(5023);
        assertNotNull(arrived);
        assertEquals(me.id, arrived.getJSONObject("user").getLongValue("id"));
        WebView page = room.findViewById(R.id.ch);
        assertTrue(idleUntil(() -> playUrl.equals(shadowOf(page).getLastLoadedUrl())));

        Object bridge = shadowOf(page).getJavascriptInterface("jsBridgeChannel");
        Method report = bridge.getClass().getMethod("reportGameRank", String.class);
        report.setAccessible(true);
        report.invoke(bridge, "{\"gid\":1,\"score\":42}");
        Method rank = bridge.getClass().getMethod("fetchGameRank", int.class);
        rank.setAccessible(true);
        assertTrue(idleUntil(() -> {
            try {
                rank.invoke(bridge, 1);
                for (int i = 0; i < 20; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(25);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            String js = shadowOf(page).getLastEvaluatedJavascript();
            return js != null && js.contains("onGameRank(") && js.contains("\"score\":42");
        }));

        Method data = bridge.getClass().getMethod("reportGameData", String.class);
        data.setAccessible(true);
        data.invoke(bridge, "{\"move\":[3,4]}");
        JSONObject relayed = host.next(10153);
        assertNotNull(relayed);
        assertEquals("{\"move\":[3,4]}", relayed.getString("data"));
        host.closeBlocking();
    }
}

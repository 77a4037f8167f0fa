package com.elnovio.room.cinema;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Synchronised playback through the room screen: the movie another member puts on plays here, and
 * his pause stops it and is answered with this side's position.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomPauseTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static JSONObject next(CinemaRoomJoinTest.Member m, int type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject o = m.inbox.poll(50, TimeUnit.MILLISECONDS);
            if (o != null && o.getIntValue("type") == type) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void remotePauseStopsThePlayerAndIsAnswered() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User viewer = accounts.create("13900000051", "secret1");
        Accounts.User friend = accounts.create("13900000052", "secret2");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000051", "secret1", ok -> loggedIn[0] = ok);
        assertTrue(until(() -> loggedIn[0]));

        long room = 90201;
        CinemaRoomJoinTest.Member inside = new CinemaRoomJoinTest.Member(server.wsUrl() + "/room");
        inside.send("{\"type\":5001,\"user_id\":" + friend.id + "}");
        inside.send("{\"type\":5021,\"b_type\":1,\"room_id\":" + room + ",\"user_id\":" + friend.id + ",\"inout\":1,\"active\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", room);
        CinemaPrivateActivity activity = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup().get();
        assertNotNull(next(inside, 5023));

        JSONObject movie = new JSONObject();
        movie.put("name", "Harbour lights");
        movie.put("url", server.httpUrl() + "/v/harbour.mp4");
        movie.put("r_id", "dlna");
        movie.put("user_id", friend.id);
        JSONObject put = new JSONObject();
        put.put("type", 5071);
        put.put("b_type", 1);
        put.put("room_id", room);
        put.put("content", movie.toJSONString());
        inside.send(put.toJSONString());
        CinemaPlayerLayout player = activity.findViewById(R.id.F3);
        assertTrue(until(player::isPlaying));
        assertEquals(server.httpUrl() + "/v/harbour.mp4", player.getVideoUrl());

        inside.send("{\"type\":10031,\"b_type\":1,\"room_id\":" + room + ",\"send_to\":0,\"progress\":0,\"plan_clock\":"
                + System.currentTimeMillis() + ",\"user_id\":" + friend.id + "}");
        JSONObject answer = next(inside, 10043);
        assertNotNull(answer);
        assertEquals(viewer.id, answer.getJSONObject("user").getLongValue("id"));
        assertFalse(player.isPlaying());
        inside.closeBlocking();
    }
}

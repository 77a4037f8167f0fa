package com.elnovio.room.cinema;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import signaling.SignalingClient;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a cinema room joins it: a member already inside sees the newcomer arrive. */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomJoinTest {
    private static StubServer server;

    static final class Member extends WebSocketClient {
        final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

        Member(String url) throws Exception {
            super(new URI(url));
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String text) { inbox.add(JSON.parseObject(text)); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void openingTheRoomJoinsIt() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User viewer = accounts.create("13900000001", "secret1");
        Accounts.User host = accounts.create("13900000002", "secret2");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000001", "secret1", ok -> loggedIn[0] = ok);
        idleUntil(() -> loggedIn[0]);
        assertTrue(loggedIn[0]);

        long room = 90001;
        Member inside = new Member(server.wsUrl() + "/room");
        inside.send("{\"type\":5001,\"user_id\":" + host.id + "}");
        inside.send("{\"type\":5021,\"b_type\":1,\"room_id\":" + room + ",\"user_id\":" + host.id + ",\"inout\":1,\"active\":1}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", room);
        Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup();

        JSONObject arrived = null;
        for (int i = 0; i < 400 && arrived == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject m = inside.inbox.poll(50, TimeUnit.MILLISECONDS);
            if (m != null && m.getIntValue("type") == 5023) {
                arrived = m;
            }
        }
        assertNotNull(arrived);
        assertEquals(viewer.id, arrived.getJSONObject("user").getLongValue("id"));
        assertEquals(1, arrived.getIntValue("inout"));
        inside.closeBlocking();
    }

    @Test
    public void failedClockRoundWaitsBeforeItsRetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", 90002L);
        CinemaPrivateActivity activity = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup().get();
        List<Long> asked = new ArrayList<>();
        activity.cinemaApi = new SignalingClient(activity) {
            @Override public void syncTime(int bType, long roomId) { asked.add(roomId); }
        };
        // three clock answers far apart: the round fails
        for (long lag : new long[]{1000, 3000, 5000}) {
            activity.onHeartbeat(System.currentTimeMillis() + lag);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(1, asked.size());
    }
}

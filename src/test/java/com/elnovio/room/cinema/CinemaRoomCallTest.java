package com.elnovio.room.cinema;

import android.Manifest;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice among room members: the newcomer asks each member for a call, and a member's request is answered. */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomCallTest {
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

        /** The next call signal of the given kind that reaches this member, or null. */
        JSONObject signal(int kind) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                JSONObject m = inbox.poll(50, TimeUnit.MILLISECONDS);
                if (m != null && m.getIntValue("type") == 5093 && m.getJSONObject("content").getIntValue("signal_type") == kind) {
                    return m.getJSONObject("content");
                }
            }
            return null;
        }

        void call(long room, long self, long to, int kind, int agree) {
            send("{\"type\":5091,\"b_type\":1,\"room_id\":" + room + ",\"send_to\":" + to + ",\"message_type\":7017,\"content\":"
                    + "{\"type\":9071,\"business_type\":1,\"signal_type\":" + kind + ",\"is_agree\":" + agree
                    + ",\"sender_id\":" + self + ",\"receiver_id\":" + to + "}}");
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void membersCallEachOtherOnJoining() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User viewer = accounts.create("13900000001", "secret1");
        Accounts.User host = accounts.create("13900000002", "secret2");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000001", "secret1", ok -> loggedIn[0] = ok);
        for (int i = 0; i < 100 && !loggedIn[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(loggedIn[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        long room = 90001;
        Member inside = new Member(server.wsUrl() + "/room");
        inside.send("{\"type\":5001,\"user_id\":" + host.id + "}");
        inside.send("{\"type\":5021,\"b_type\":1,\"room_id\":" + room + ",\"user_id\":" + host.id + ",\"inout\":1,\"active\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", room);
        Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup();

        // the newcomer asks the member inside for a call; the member agrees and gets the offer
        JSONObject request = inside.signal(104);
        assertNotNull(request);
        assertEquals(viewer.id, request.getLongValue("sender_id"));
        inside.call(room, host.id, viewer.id, 105, 1);
        JSONObject offer = inside.signal(100);
        assertNotNull(offer);
        assertTrue(offer.getString("content").length() > 0);

        // a member's own request is answered with consent
        inside.call(room, host.id, viewer.id, 104, 0);
        JSONObject answer = inside.signal(105);
        assertNotNull(answer);
        assertEquals(1, answer.getIntValue("is_agree"));
        assertEquals(host.id, answer.getLongValue("receiver_id"));
        inside.closeBlocking();
    }
}

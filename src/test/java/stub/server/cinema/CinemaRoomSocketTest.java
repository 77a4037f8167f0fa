package stub.server.cinema;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The watch-together room as two members see it: one room id per pair, joining, relayed sync commands, the room's movie. */
public class CinemaRoomSocketTest {
    private StubServer server;
    private Accounts.User alice;
    private Accounts.User bob;
    private String aliceSession;
    private String bobSession;

    /** A room WebSocket client that queues what it receives. */
    static final class Member extends WebSocketClient {
        final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

        Member(String url) throws Exception {
            super(new URI(url));
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        JSONObject next(int type) throws InterruptedException {
            while (true) {
                JSONObject m = inbox.poll(5, TimeUnit.SECONDS);
                if (m == null || m.getIntValue("type") == type) {
                    return m;
                }
            }
        }

        void say(Object... keyValues) {
            JSONObject m = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                m.put((String) keyValues[i], keyValues[i + 1]);
            }
            send(m.toJSONString());
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String text) { inbox.add(JSON.parseObject(text)); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        Accounts a = server.state(Accounts.class);
        alice = a.create("13800000001", "pw");
        bob = a.create("13800000002", "pw");
        aliceSession = a.openSession(alice);
        bobSession = a.openSession(bob);
    }

    @After
    public void stop() {
        server.stop();
    }

    private long roomFor(String session, long target) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl()
                + "/api/room/generate_cinema_room?type=1&target_id=" + target).openConnection();
        c.setRequestProperty("Cookie", stub.server.core.Routes.COOKIE + "=" + session);
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(0, answer.getIntValue("code"));
            return answer.getJSONObject("result").getLongValue("room_id");
        }
    }

    private Member enter(Accounts.User u, long roomId) throws Exception {
        Member m = new Member(server.wsUrl() + Routes.ROOM_SOCKET);
        m.say("type", 5001, "user_id", u.id, "term_type", 2, "session", "s");
        assertEquals(0, m.next(5002).getIntValue("code"));
        m.say("type", 5021, "b_type", 1, "room_id", roomId, "user_id", u.id, "inout", 1, "active", 1);
        assertEquals(roomId, m.next(5022).getJSONObject("room").getLongValue("room_id"));
        return m;
    }

    @Test
    public void pairMeetsInOneRoomAndPlayCommandsReachTheOther() throws Exception {
        long room = roomFor(aliceSession, bob.id);
        assertEquals(room, roomFor(bobSession, alice.id));

        Member a = enter(alice, room);
        Member b = enter(bob, room);
        JSONObject joined = a.next(5023);
        assertEquals(bob.id, joined.getJSONObject("user").getLongValue("id"));
        assertEquals(1, joined.getIntValue("inout"));

        a.say("type", 10011, "b_type", 1, "room_id", room, "send_to", 0, "progress", 42000, "plan_clock", 123, "user_id", alice.id);
        assertEquals(10012, a.next(10012).getIntValue("type"));
        JSONObject order = b.next(10013);
        assertEquals(42000, order.getLongValue("progress"));
        assertEquals(123, order.getLongValue("plan_clock"));
        assertEquals(alice.id, order.getJSONObject("user").getLongValue("id"));

        a.say("type", 5071, "b_type", 1, "room_id", room, "content", "{\"name\":\"m\",\"url\":\"http://x/m.mp4\"}");
        assertEquals("{\"name\":\"m\",\"url\":\"http://x/m.mp4\"}", b.next(5073).getString("content"));
        assertTrue(a.next(5073) != null);
        b.say("type", 5031, "b_type", 1, "room_id", room);
        JSONObject info = b.next(5032).getJSONObject("room");
        assertEquals(2, info.getIntValue("total_member"));
        assertTrue(info.getString("content").contains("m.mp4"));
        a.closeBlocking();
        b.closeBlocking();
    }

    @Test
    public void onlyOwnerOrHostRemovesAndAnUnknownUserIsRefused() throws Exception {
        long room = roomFor(aliceSession, bob.id);
        Member a = enter(alice, room);
        Member b = enter(bob, room);
        b.say("type", 5041, "b_type", 1, "room_id", room, "user_id", alice.id);
        assertEquals(1003, b.next(5042).getIntValue("code"));
        a.say("type", 5041, "b_type", 1, "room_id", room, "user_id", bob.id);
        assertEquals(0, a.next(5042).getIntValue("code"));
        assertEquals(bob.id, b.next(5043).getJSONObject("user").getLongValue("id"));

        Member stranger = new Member(server.wsUrl() + Routes.ROOM_SOCKET);
        stranger.say("type", 5031, "b_type", 1, "room_id", room);
        assertEquals(1001, stranger.next(5032).getIntValue("code"));
        assertNull(stranger.inbox.poll(200, TimeUnit.MILLISECONDS));
        a.closeBlocking();
        b.closeBlocking();
        stranger.closeBlocking();
    }
}

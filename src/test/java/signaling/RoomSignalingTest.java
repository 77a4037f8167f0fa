package signaling;

import android.app.Application;

import app.cinema.CinemaCallback;

import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Two members in a music room (or workbench) over the room WebSocket as the app's SignalingClient
 * speaks it: login, room info, join, the other's arrival, chat, a whiteboard element, a gift and
 * leaving reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomSignalingTest {

    private StubServer server;
    private Accounts.User alice;
    private Accounts.User bob;

    /** Records each callback as "name" with its values. */
    static final class Member implements CinemaCallback {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        SignalingClient client;

        private void add(Object... e) { events.add(e); }

        Object[] next(String name) throws InterruptedException {
            while (true) {
                Object[] e = events.poll(30, TimeUnit.SECONDS);
                if (e == null || e[0].equals(name)) {
                    return e;
                }
            }
        }

        @Override public void setSpeakerOn(boolean online) { add("online", online); }
        @Override public void onHangUp() { add("login"); }
        @Override public void onRoomCreated(int code, int bType, ChatRoomModel room) { add("created", room); }
        @Override public void onJoinInOut(int code, int bType, ChatRoomModel room) { add("joined", room); }
        @Override public void onRoomInfoGot(int code, int bType, ChatRoomModel room) { add("info", room); }
        @Override public void onHeartbeat(long clock) { add("clock", clock); }
        @Override public void onRoomUpdate(int code, int event, int bType, long id) { add("update", event); }
        @Override public void onRoomAck(int event, int bType, int code, long id) { add("ack", event, id); }
        @Override public void onMemberMessage(int event, int bType, RoomMemberModel user, String content) { add("message", event, user, content); }
        @Override public void onMemberChanged(int event, int bType, long clock, RoomMemberModel user, HashMap params) { add("command", event, user, params); }
        @Override public void onMemberInOut(int bType, RoomMemberModel user, long host, boolean in, boolean active) { add("inout", user, in); }
        @Override public void onMemberKicked(int bType, RoomMemberModel user) { add("kicked", user); }
        @Override public void onHostChanged(int bType, long host) { add("host", host); }
        @Override public void onPermissionChanged(int bType, int permission) { add("permission", permission); }
        @Override public void onRoomMessage(int bType, String content) { add("room", content); }
        @Override public void onVideoCall(int bType, RoomMemberModel user, MsgVideoCall msg) { add("call", user, msg); }
        @Override public void onAudioToggled(int bType) { add("audio"); }
        @Override public void onGiftReceived(int bType, RoomMemberModel sender, GiftDataModel gift) { add("gift", sender, gift); }
        @Override public void onGiftSent(int bType, int code, RoomMemberModel sender, GiftDataModel gift) { add("giftSent", code); }
    }

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        ChatConfig.ROOM_CHAT_DOMAIN = server.wsUrl() + "/room";
        Accounts a = server.state(Accounts.class);
        alice = a.create("13700000001", "pw");
        bob = a.create("13700000002", "pw");
    }

    @After
    public void stop() {
        server.stop();
    }

    private Member enter(Accounts.User u, long room) throws Exception {
        Member m = new Member();
        m.client = new SignalingClient(m);
        m.client.connect();
        assertEquals(true, m.next("online")[1]);
        m.client.login(u.id, "session");
        assertNotNull(m.next("login"));
        m.client.getRoomInfo(1, room);
        assertNotNull(m.next("info"));
        m.client.joinRoom(1, u.id, room, true);
        ChatRoomModel joined = (ChatRoomModel) m.next("joined")[1];
        assertEquals(room, joined.getId());
        return m;
    }

    @Test
    public void membersMeetChatDrawGiveAndLeave() throws Exception {
        long room = 700123;
        Member a = enter(alice, room);
        Member b = enter(bob, room);
        Object[] arrived = a.next("inout");
        assertEquals(bob.id, ((RoomMemberModel) arrived[1]).getUserId());
        assertEquals(true, arrived[2]);

        HashMap<String, Object> chat = new HashMap<>();
        chat.put("id", 5L);
        chat.put("content", "hello");
        b.client.sendCommand(11011, 1, room, 0L, chat);
        Object[] said = a.next("message");
        assertEquals(11013, said[1]);
        assertEquals("hello", said[3]);
        assertEquals(5L, b.next("ack")[2]);

        HashMap<String, Object> draw = new HashMap<>();
        draw.put("element_data", "{\"toolType\":\"pen\",\"points\":[0.1,0.2]}");
        draw.put("canvas_size", new int[]{400, 800});
        a.client.sendCommand(10241, 1, room, 0L, draw);
        Object[] drawn = b.next("command");
        assertEquals(10243, drawn[1]);
        assertTrue(String.valueOf(((Map) drawn[3]).get("element_data")).contains("pen"));

        GiftDataModel gift = new GiftDataModel();
        a.client.sendGift(1, room, 0L, gift);
        assertEquals(0, a.next("giftSent")[1]);
        assertEquals(alice.id, ((RoomMemberModel) b.next("gift")[1]).getUserId());

        b.client.leaveRoom(1, bob.id, room);
        Object[] left = a.next("inout");
        assertEquals(false, left[2]);
        a.client.leaveRoom(1, alice.id, room);
    }
}

package com.elnovio.room.cinema;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.RoomMemberModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cinema.CinemaCallback;
import signaling.SignalingClient;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Two members enter one cinema room the way the room screen does (connect, login, room info,
 * join) and a play command of one reaches the other as the order the room screen acts on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CinemaRoomSyncTest {
    private StubServer server;

    /** Follows the room screen's steps and queues what arrives. */
    static final class Member implements CinemaCallback {
        final long userId;
        final long roomId;
        final SignalingClient client;
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        Member(long userId, long roomId) {
            this.userId = userId;
            this.roomId = roomId;
            this.client = new SignalingClient(this);
        }

        Object[] next(String name) throws InterruptedException {
            while (true) {
                Object[] e = events.poll(30, TimeUnit.SECONDS);
                if (e == null || name.equals(e[0])) {
                    return e;
                }
            }
        }

        @Override public void setSpeakerOn(boolean on) { if (on) client.login(userId, "s" + userId); }
        @Override public void onHangUp() { client.getRoomInfo(1, roomId); }
        @Override public void onRoomInfoGot(int code, int bType, ChatRoomModel room) { client.joinRoom(1, userId, roomId, true); }
        @Override public void onJoinInOut(int code, int bType, ChatRoomModel room) { events.add(new Object[]{"joined", room}); }
        @Override public void onMemberChanged(int event, int bType, long clock, RoomMemberModel user, HashMap params) {
            events.add(new Object[]{"command", event, user, params});
        }
        @Override public void onMemberInOut(int bType, RoomMemberModel user, long host, boolean in, boolean active) {
            events.add(new Object[]{"inout", user, in});
        }
        @Override public void onRoomMessage(int bType, String content) { events.add(new Object[]{"movie", content}); }
        @Override public void onRoomCreated(int code, int bType, ChatRoomModel room) { }
        @Override public void onHeartbeat(long clock) { }
        @Override public void onRoomUpdate(int code, int event, int bType, long id) { }
        @Override public void onRoomAck(int event, int bType, int code, long id) { }
        @Override public void onMemberMessage(int event, int bType, RoomMemberModel user, String content) { }
        @Override public void onMemberKicked(int bType, RoomMemberModel user) { }
        @Override public void onHostChanged(int bType, long host) { }
        @Override public void onPermissionChanged(int bType, int permission) { }
        @Override public void onVideoCall(int bType, RoomMemberModel user, MsgVideoCall msg) { }
        @Override public void onAudioToggled(int bType) { }
        @Override public void onGiftReceived(int bType, RoomMemberModel sender, GiftDataModel gift) { }
        @Override public void onGiftSent(int bType, int code, RoomMemberModel sender, GiftDataModel gift) { }
    }

    @Before
    public void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void playCommandOfOneMemberIsTheOtherMembersOrder() throws Exception {
        Member alice = new Member(501, 90001);
        Member bob = new Member(502, 90001);
        alice.client.connect();
        assertNotNull(alice.next("joined"));
        bob.client.connect();
        assertNotNull(bob.next("joined"));
        assertEquals(502, ((RoomMemberModel) alice.next("inout")[1]).getUserId());

        HashMap<String, Object> play = new HashMap<>();
        play.put("plan_clock", 1234L);
        play.put("user_id", 501L);
        play.put("progress", 60000L);
        alice.client.sendCommand(10011, 1, 90001, 0, play);

        Object[] got = bob.next("command");
        assertEquals(10013, got[1]);
        assertEquals(501, ((RoomMemberModel) got[2]).getUserId());
        CinemaOrderModel order = JSON.parseObject(JSON.toJSONString(got[3]), CinemaOrderModel.class);
        assertEquals(10013, order.getType());
        assertEquals(60000, order.getProgress());
        assertEquals(1234, order.getPlanClock());

        HashMap<String, Object> movie = new HashMap<>();
        movie.put("content", "{\"name\":\"m\",\"url\":\"http://h/m.mp4\"}");
        alice.client.sendCommand(5071, 1, 90001, 0, movie);
        assertEquals("{\"name\":\"m\",\"url\":\"http://h/m.mp4\"}", bob.next("movie")[1]);
        alice.client.leaveRoom(1, 501, 90001);
        bob.client.leaveRoom(1, 502, 90001);
    }
}

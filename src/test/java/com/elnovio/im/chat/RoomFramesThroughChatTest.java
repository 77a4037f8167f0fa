package com.elnovio.im.chat;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Room frames over the chat connection reach the room's other members: a join, and a call signal to one member. */
@RunWith(RobolectricTestRunner.class)
public class RoomFramesThroughChatTest extends ChatServerJob {

    @Test
    public void aMembersJoinAndSignalReachTheAppInTheRoom() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000041", "secret-1");
        Accounts.User other = accounts.create("13900000042", "secret-2");
        Accounts.User third = accounts.create("13900000043", "secret-3");
        logInApp("13900000041", "secret-1");

        long roomId = 7700;
        List<Long> online = new CopyOnWriteArrayList<>();
        List<Integer> signals = new CopyOnWriteArrayList<>();
        ChatRoomManager.getInstance().addListener(roomId, new ChatRoomListener() {
            @Override
            public void onJoinInOut(int code, int bType, ChatRoomModel room) {
            }

            @Override
            public void onRoomCreated(int code, int bType, ChatRoomModel room) {
            }

            @Override
            public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
            }

            @Override
            public void onMemberOnlineChanged(int bType, RoomMemberModel member, long time, boolean in, boolean actively) {
                if (in) online.add(member.getUserId());
            }

            @Override
            public void onSignalReceived(int bType, RoomMemberModel member, MsgVideoCall call) {
                signals.add(call.getSignal_type());
            }
        });
        ChatRoomManager.getInstance().joinRoom(1, me.id, roomId, true);
        OtherUser phone = member(other, roomId);
        OtherUser bystander = member(third, 0);
        waitFor(() -> online.contains(other.id));

        JSONObject signal = new JSONObject();
        signal.put("type", 5091);
        signal.put("b_type", 1);
        signal.put("room_id", roomId);
        signal.put("user_id", other.id);
        signal.put("send_to", me.id);
        signal.put("message_type", 7017);
        JSONObject call = new JSONObject();
        call.put("type", 9071);
        call.put("signal_type", 104);
        call.put("sender_id", other.id);
        call.put("receiver_id", me.id);
        signal.put("content", call);
        phone.send(signal.toJSONString());
        waitFor(() -> signals.contains(104));
        assertEquals(1, signals.size());
        assertNull(bystander.next(5091, 500));
        phone.closeBlocking();
        bystander.closeBlocking();
    }

    /** A user on a plain chat connection, logged in and, when roomId is set, in that room. */
    private static OtherUser member(Accounts.User user, long roomId) throws Exception {
        OtherUser phone = phoneOf(server, user, "member");
        if (roomId > 0) {
            JSONObject join = new JSONObject();
            join.put("type", 5021);
            join.put("b_type", 1);
            join.put("room_id", roomId);
            join.put("user_id", user.id);
            join.put("inout", 1);
            join.put("active", 1);
            phone.send(join.toJSONString());
            assertEquals(5022, phone.next(5022).getIntValue("type"));
        }
        return phone;
    }
}

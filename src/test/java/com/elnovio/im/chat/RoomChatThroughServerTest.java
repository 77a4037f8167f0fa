package com.elnovio.im.chat;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.chatroombodys.RoomSlothMsgFactory;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomSlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Room conversations: the app's user and another talk in a chat room; both sides' messages are kept in the room's rows. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatThroughServerTest extends ChatServerJob {

    private static JSONObject roomText(long roomId, long senderId, String text) {
        JSONObject body = new JSONObject();
        body.put("type", 9059);
        body.put("room_id", roomId);
        body.put("message_type", 7001);
        body.put("uuid", UUID.randomUUID().toString());
        body.put("sender_id", senderId);
        body.put("nickname", "Roomie");
        body.put("content", text);
        return body;
    }

    @Test
    public void roomMessagesOfBothSidesAreKeptInTheRoom() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        accounts.create("13900000051", "secret-1");
        Accounts.User other = accounts.create("13900000052", "secret-2");
        logInApp("13900000051", "secret-1");
        OtherUser phone = phoneOf(server, other, "Roomie");
        long roomId = 880;
        phone.send(roomText(roomId, other.id, "anyone here?").toJSONString());
        assertEquals("anyone here?", phone.next(9059).getString("content"));

        RoomSlothMsg mine = RoomSlothMsgFactory.createRoomTextMsg("yes, me", roomId);
        SlothChatManager.getInstance().sendRoomSlothMsg(mine);
        JSONObject heard = phone.next(9059);
        assertNotNull(heard);
        assertEquals("yes, me", heard.getString("content"));
        phone.send(roomText(roomId, other.id, "welcome").toJSONString());

        waitFor(() -> ImDbOpera.getInstance().loadRoomSlothMsgs(roomId, Long.MAX_VALUE, 10).size() == 2);
        List<RoomSlothMsg> rows = ImDbOpera.getInstance().loadRoomSlothMsgs(roomId, Long.MAX_VALUE, 10);
        assertEquals("yes, me", rows.get(0).getContent());
        assertEquals(1, rows.get(0).getIsSend());
        assertEquals("welcome", rows.get(1).getContent());
        assertEquals(0, rows.get(1).getIsSend());
        assertEquals("Roomie", rows.get(1).getTalkerName());
        assertEquals(roomId, rows.get(1).getConversationId());
        RoomConversation room = ManagerConversation.getInstance().getRoomConversation(roomId);
        assertEquals(roomId, room.getConversationId());
        assertEquals("welcome", ((MessageChatBody) rows.get(1).gainBody()).getContent());
        phone.closeBlocking();
    }
}

package com.elnovio.im.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import crypto.AesCrypto;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Troops: the app's user asks to join another user's troop, the owner lets him in, and they talk in the troop chat. */
@RunWith(RobolectricTestRunner.class)
public class TroopThroughServerTest extends ChatServerJob {

    private static JSONObject request(int type, String body) {
        JSONObject frame = new JSONObject();
        frame.put("type", type);
        frame.put("uuid", UUID.randomUUID().toString());
        frame.put("body", body);
        return frame;
    }

    @Test
    public void aJoinedMemberTalksInTheTroopChat() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000071", "secret-1");
        Accounts.User owner = accounts.create("13900000072", "secret-2");
        logInApp("13900000071", "secret-1");
        OtherUser phone = phoneOf(server, owner, "Owner");
        String key = com.ivideo.security.SecurityUtils.getBaseKey();
        phone.send(request(9041, "{\"troop_name\":\"Hikers\",\"troop_type\":2,\"friends\":[]}").toJSONString());
        JSONObject created = phone.next(9041);
        long troopId = JSON.parseObject(AesCrypto.decrypt(created.getString("body"), key)).getLongValue("troop_id");

        int[] asked = {-1};
        ImUtils.addTroop(troopId, "Hikers", "", (ok, result) -> asked[0] = ok ? 1 : 0);
        JSONObject wants = phone.next(8011);
        assertNotNull(wants);
        waitFor(() -> asked[0] == 1);
        phone.send(request(9047, "{\"requester_user_id\":" + me.id + ",\"troop_id\":" + troopId + ",\"troop_name\":\"Hikers\"}").toJSONString());
        assertEquals(0, phone.next(9047).getIntValue("error"));
        waitFor(() -> ManagerContact.troops.containsKey(troopId));
        Conversation troopChat = ManagerConversation.getInstance().getConversation(troopId);
        assertEquals(1, troopChat.getIsTroop());
        assertEquals("Hikers", troopChat.getConvName());

        JSONObject body = new JSONObject();
        body.put("type", 9059);
        body.put("message_type", 7001);
        body.put("uuid", UUID.randomUUID().toString());
        body.put("sender_id", owner.id);
        body.put("receiver_id", troopId);
        body.put("is_troop", 1);
        body.put("nickname", "Owner");
        body.put("content", "welcome aboard");
        JSONObject frame = new JSONObject();
        frame.put("type", 9059);
        frame.put("uuid", body.getString("uuid"));
        frame.put("receiver_id", troopId);
        frame.put("is_troop", 1);
        frame.put("message_type", 7001);
        frame.put("body", AesCrypto.encrypt(body.toJSONString(), key));
        phone.send(frame.toJSONString());
        assertEquals(0, phone.next(9060).getIntValue("error"));
        waitFor(() -> {
            List<SlothMsg> msgs = ImDbOpera.getInstance().loadSlothMsgs(troopId, Long.MAX_VALUE, 10);
            return msgs.size() == 1 && "welcome aboard".equals(msgs.get(0).getContent());
        });

        SlothMsg reply = SlothMsgFactory.createSendTextSlothMsg(troopId, "thanks", 0);
        SlothChatManager.getInstance().sendSlothMsg(reply);
        JSONObject heard = phone.next(9059);
        assertEquals(me.id, heard.getLongValue("sender_id"));
        assertEquals("thanks", JSON.parseObject(AesCrypto.decrypt(heard.getString("body"), key)).getString("content"));
        waitFor(() -> reply.getMsgStatus() == 1);
        phone.closeBlocking();
    }
}

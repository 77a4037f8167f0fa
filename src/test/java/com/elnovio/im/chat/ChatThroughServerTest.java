package com.elnovio.im.chat;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.service.CoreService;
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
import static org.junit.Assert.assertTrue;

/** Two users chat through the chat server: the app's user through CoreService, the other on a plain connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughServerTest extends ChatServerJob {

    @Test
    public void textReachesTheOtherUserAndHisReplyIsStored() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000001", "secret-1");
        Accounts.User other = accounts.create("13900000002", "secret-2");

        logInApp("13900000001", "secret-1");
        assertEquals(me.id, SlothChat.getInstance().getUserId());
        OtherUser phone = phoneOf(server, other, "other");

        SlothMsg sent = SlothMsgFactory.createSendTextSlothMsg(other.id, "hello there", 0);
        assertTrue(SlothChatManager.getInstance().sendSlothMsg(sent));
        JSONObject arrived = phone.next(9059);
        assertNotNull(arrived);
        assertEquals(me.id, arrived.getLongValue("sender_id"));
        String key = com.ivideo.security.SecurityUtils.getBaseKey();
        JSONObject body = JSON.parseObject(AesCrypto.decrypt(arrived.getString("body"), key));
        assertEquals("hello there", body.getString("content"));
        waitFor(() -> sent.getMsgStatus() == 1);

        body.put("sender_id", other.id);
        body.put("receiver_id", me.id);
        body.put("content", "hi back");
        body.put("nickname", "other");
        JSONObject reply = new JSONObject();
        reply.put("type", 9059);
        reply.put("uuid", UUID.randomUUID().toString());
        reply.put("receiver_id", me.id);
        reply.put("message_type", body.getIntValue("message_type"));
        reply.put("body", AesCrypto.encrypt(body.toJSONString(), key));
        phone.send(reply.toJSONString());
        assertEquals(0, phone.next(9060).getIntValue("error"));

        waitFor(() -> {
            List<SlothMsg> msgs = ImDbOpera.getInstance().loadSlothMsgs(other.id, Long.MAX_VALUE, 10);
            return !msgs.isEmpty() && "hi back".equals(msgs.get(msgs.size() - 1).getContent());
        });
        phone.closeBlocking();
    }
}

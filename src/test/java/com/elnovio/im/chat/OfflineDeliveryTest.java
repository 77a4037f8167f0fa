package com.elnovio.im.chat;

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

/** A message sent while the app's user is away is kept by the server and arrives when his app logs in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDeliveryTest extends ChatServerJob {

    @Test
    public void messagesKeptWhileAwayAreStoredAfterLogin() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000031", "secret-1");
        Accounts.User other = accounts.create("13900000032", "secret-2");

        OtherUser phone = phoneOf(server, other, "Away friend");
        JSONObject body = new JSONObject();
        body.put("type", 9059);
        body.put("message_type", 7001);
        body.put("uuid", UUID.randomUUID().toString());
        body.put("sender_id", other.id);
        body.put("receiver_id", me.id);
        body.put("nickname", "Away friend");
        body.put("content", "while you were out");
        JSONObject frame = new JSONObject();
        frame.put("type", 9059);
        frame.put("uuid", body.getString("uuid"));
        frame.put("receiver_id", me.id);
        frame.put("message_type", 7001);
        frame.put("body", AesCrypto.encrypt(body.toJSONString(), com.ivideo.security.SecurityUtils.getBaseKey()));
        phone.send(frame.toJSONString());
        assertEquals(0, phone.next(9060).getIntValue("error"));

        logInApp("13900000031", "secret-1");

        waitFor(() -> {
            List<SlothMsg> msgs = ImDbOpera.getInstance().loadSlothMsgs(other.id, Long.MAX_VALUE, 10);
            Conversation stored = ManagerConversation.getInstance().getConversation(other.id);
            return msgs.size() == 1 && "while you were out".equals(msgs.get(0).getContent())
                    && stored != null && stored.getUnReadCount() > 0;
        });
        Conversation conversation = ManagerConversation.getInstance().getConversation(other.id);
        assertEquals("Away friend", conversation.getConvName());
        assertEquals(1, conversation.getUnReadCount());
        phone.closeBlocking();
    }
}

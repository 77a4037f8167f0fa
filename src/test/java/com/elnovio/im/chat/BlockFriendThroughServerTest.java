package com.elnovio.im.chat;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.sendbodys.get.RequestAddFriSend;
import com.elnovio.webview.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stub.server.core.Accounts;

import static com.elnovio.im.chat.BlockThroughServerTest.blocked;
import static com.elnovio.im.chat.BlockThroughServerTest.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Blocking a friend (9058): both users lose the friendship, the blocker keeps the other in his black list as a stranger. */
@RunWith(RobolectricTestRunner.class)
public class BlockFriendThroughServerTest extends ChatServerJob {

    @Test
    public void blockingAFriendEndsTheFriendshipOnBothSides() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000013", "secret-1");
        Accounts.User other = accounts.create("13900000014", "secret-2");
        logInApp("13900000013", "secret-1");
        OtherUser phone = phoneOf(server, other, "buddy");
        RequestAddFriSend ask = new RequestAddFriSend();
        ask.setFriend_id(other.id);
        assertTrue(SlothChatManager.getInstance().sendSlothGet(new SlothGet(ask), new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet get) {
            }

            @Override
            public void onSyncGetMsgSendFailed(int failCode) {
            }
        }));
        assertTrue(phone.next(8003) != null);
        JSONObject agree = new JSONObject();
        agree.put("type", 9007);
        agree.put("uuid", UUID.randomUUID().toString());
        agree.put("body", "{\"send_request_user_id\":" + me.id + ",\"add_to_friend_group_id\":0}");
        phone.send(agree.toJSONString());
        waitFor(() -> ManagerContact.allFriends.containsKey(other.id));

        new ApiRequest("api/room/add_stranger_block").addParam("block_id", other.id).send(1);
        waitFor(() -> !ManagerContact.allFriends.containsKey(other.id) && blocked().size() == 1);
        assertEquals(AbsContact.TYPE_STRANGER, ImDbOpera.getInstance().loadOneContact(other.id).getType().intValue());
        assertEquals(me.id, body(phone.next(9010)).getLongValue("friend_id"));
        phone.closeBlocking();
    }
}

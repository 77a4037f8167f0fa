package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImAddFriendAndTroopActivity;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import crypto.AesCrypto;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Friends: the app's user finds the other user, asks him with a friend group chosen; he agrees; the chat opens. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestThroughServerTest extends ChatServerJob {

    @Test
    public void searchAskAndAgreeMakeFriendsWithAChat() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000021", "secret-1");
        Accounts.User other = accounts.create("13900000022", "secret-2");
        logInApp("13900000021", "secret-1");
        OtherUser phone = phoneOf(server, other, "Other");

        ImAddFriendAndTroopActivity screen = Robolectric.buildActivity(ImAddFriendAndTroopActivity.class).setup().get();
        screen.getSearchEditText().setText(String.valueOf(other.id));
        screen.findViewById(R.id.search_button).performClick();
        ListView results = screen.findViewById(R.id.y);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.getAdapter().getView(0, null, results).findViewById(R.id.im_af_add).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, 100, new Intent().putExtra("type", 1).putExtra("groupId", 1L));

        JSONObject asked = phone.next(8003);
        assertNotNull(asked);
        String key = com.ivideo.security.SecurityUtils.getBaseKey();
        assertEquals(me.id, JSON.parseObject(AesCrypto.decrypt(asked.getString("body"), key)).getLongValue("request_user_id"));
        JSONObject agree = new JSONObject();
        agree.put("type", 9007);
        agree.put("uuid", UUID.randomUUID().toString());
        agree.put("body", "{\"send_request_user_id\":" + me.id + ",\"add_to_friend_group_id\":0}");
        phone.send(agree.toJSONString());
        assertEquals(0, phone.next(9007).getIntValue("error"));

        waitFor(() -> ManagerContact.allFriends.containsKey(other.id));
        assertEquals("Other", ManagerContact.allFriends.get(other.id).getNickname());
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent().putExtra("receiverId", other.id)).setup().get();
        assertFalse(chat.isFinishing());
        phone.closeBlocking();
    }
}

package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Friends: another user asks the app's user, who agrees on the requests tab with a group chosen; the chat opens. */
@RunWith(RobolectricTestRunner.class)
public class FriendAcceptThroughServerTest extends ChatServerJob {

    @Test
    public void anAgreedRequestMakesAFriendWithAChat() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000061", "secret-1");
        Accounts.User other = accounts.create("13900000062", "secret-2");
        logInApp("13900000061", "secret-1");
        OtherUser phone = phoneOf(server, other, "Asker");
        JSONObject ask = new JSONObject();
        ask.put("type", 9005);
        ask.put("uuid", UUID.randomUUID().toString());
        ask.put("body", "{\"friend_id\":" + me.id + ",\"add_to_group_id\":0}");
        phone.send(ask.toJSONString());
        assertEquals(0, phone.next(9005).getIntValue("error"));

        ImFriendListActivity screen = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent().putExtra("initPager", 2)).setup().get();
        ListView requests = screen.findViewById(R.id.z);
        waitFor(() -> requests.getAdapter().getCount() == 1);
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.Fa).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        long group = ManagerContact.allFrendGroups.keySet().iterator().next();
        shadowOf(screen).receiveResult(chooser, 100, new Intent().putExtra("type", 2).putExtra("groupId", group));

        JSONObject agreed = phone.next(8007);
        assertNotNull(agreed);
        waitFor(() -> ImDbOpera.getInstance().getContact(other.id) != null);
        assertEquals("Asker", ImDbOpera.getInstance().getContact(other.id).getNickname());
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent().putExtra("receiverId", other.id)).setup().get();
        assertFalse(chat.isFinishing());
        phone.closeBlocking();
    }
}

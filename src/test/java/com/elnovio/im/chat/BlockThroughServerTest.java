package com.elnovio.im.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.BlockStranger;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.setting.BlackUserListActivity;
import com.elnovio.webview.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import crypto.AesCrypto;
import stub.server.account.AccountState;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's user blocks another user through the chat server, his messages are refused, the black list screen unblocks him. */
@RunWith(RobolectricTestRunner.class)
public class BlockThroughServerTest extends ChatServerJob {

    @Test
    public void blockedUsersMessagesAreRefusedUntilUnblocked() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000011", "secret-1");
        Accounts.User other = accounts.create("13900000012", "secret-2");
        other.json.put("nickname", "pest");
        logInApp("13900000011", "secret-1");
        OtherUser phone = phoneOf(server, other, "pest");

        new ApiRequest("api/room/add_stranger_block").addParam("block_id", other.id).send(1);
        waitFor(() -> blocked().size() == 1);
        assertEquals(other.id, blocked().get(0).getUserId());
        assertEquals("pest", blocked().get(0).getNickname());

        assertEquals(8035, send(phone, other, me, "let me in").getIntValue("error"));

        BlackUserListActivity screen = Robolectric.buildActivity(BlackUserListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.n);
        shadowOf(list).populateItems();
        assertEquals(screen.getString(R.string.account_row_unblock), ((TextView) unblockButton(list)).getText().toString());
        unblockButton(list).performClick();
        waitFor(() -> blocked().isEmpty());

        assertEquals(0, send(phone, other, me, "thanks").getIntValue("error"));
        waitFor(() -> {
            List<SlothMsg> msgs = ImDbOpera.getInstance().loadSlothMsgs(other.id, Long.MAX_VALUE, 10);
            return !msgs.isEmpty() && "thanks".equals(msgs.get(msgs.size() - 1).getContent());
        });
        for (SlothMsg m : ImDbOpera.getInstance().loadSlothMsgs(other.id, Long.MAX_VALUE, 10)) {
            assertTrue(!"let me in".equals(m.getContent()));
        }
        phone.closeBlocking();
    }

    @Test
    public void twoQuickUnblocksTakeTheTwoTappedUsersOffTheList() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000021", "secret-1");
        logInApp("13900000021", "secret-1");
        List<BlockStranger> strangers = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Accounts.User other = accounts.create("1390000002" + (2 + i), "secret-2");
            server.state(AccountState.class).strangersOf(me.id).add(other.id);
            BlockStranger stranger = new BlockStranger();
            stranger.setUserId(other.id);
            stranger.setNickname("pest" + i);
            strangers.add(stranger);
        }
        ImDbOpera.getInstance().insertAllBlockStrangers(strangers);

        BlackUserListActivity screen = Robolectric.buildActivity(BlackUserListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.n);
        shadowOf(list).populateItems();
        assertEquals(List.of("pest0", "pest1", "pest2"), names(list));
        // The server answers the first tap, and the second tap comes before the screen hears it.
        List<Long> onServer = server.state(AccountState.class).strangersOf(me.id);
        list.getChildAt(1).findViewById(R.id.p1).performClick();
        for (int i = 0; i < 100 && onServer.size() == 3; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        list.getChildAt(2).findViewById(R.id.p1).performClick();
        waitFor(() -> blocked().size() == 1);
        shadowOf(list).populateItems();
        assertEquals(List.of("pest2"), names(list));
    }

    static List<String> names(ViewGroup list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.s1);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static List<BlockStranger> blocked() {
        return ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20);
    }

    /** The other user's phone sends a text to the app's user; returns the server's ack. */
    static JSONObject send(OtherUser phone, Accounts.User from, Accounts.User to, String text) throws Exception {
        JSONObject body = new JSONObject();
        body.put("content", text);
        return send(phone, from, to, 7001, body);
    }

    /** The other user's phone sends a message of a kind (the body holds its own fields) to the app's user; returns the server's ack. */
    static JSONObject send(OtherUser phone, Accounts.User from, Accounts.User to, int kind, JSONObject body) throws Exception {
        body.put("message_type", kind);
        body.put("sender_id", from.id);
        body.put("receiver_id", to.id);
        body.put("nickname", "pest");
        JSONObject frame = new JSONObject();
        frame.put("type", 9059);
        frame.put("uuid", body.containsKey("uuid") ? body.getString("uuid") : UUID.randomUUID().toString());
        frame.put("receiver_id", to.id);
        frame.put("message_type", kind);
        frame.put("body", AesCrypto.encrypt(body.toJSONString(), com.ivideo.security.SecurityUtils.getBaseKey()));
        phone.send(frame.toJSONString());
        return phone.next(9060);
    }

    static JSONObject body(JSONObject frame) {
        return JSON.parseObject(AesCrypto.decrypt(frame.getString("body"), com.ivideo.security.SecurityUtils.getBaseKey()));
    }

    static View unblockButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i).findViewById(R.id.p1);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no row with an unblock button");
    }
}

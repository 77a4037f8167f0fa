package com.elnovio.im.chat;

import com.elnovio.webview.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.core.Accounts;

import static com.elnovio.im.chat.BlockThroughServerTest.blocked;
import static com.elnovio.im.chat.BlockThroughServerTest.body;
import static org.junit.Assert.assertEquals;

/** Blocking a friend (9058): both users lose the friendship, the blocker keeps the other in his black list as a stranger. */
@RunWith(RobolectricTestRunner.class)
public class BlockFriendThroughServerTest extends ChatServerJob {

    @Test
    public void blockingAFriendEndsTheFriendshipOnBothSides() throws Exception {
        OtherUser phone = befriended("13900000013", "13900000014");
        Accounts.User me = user("13900000013");
        Accounts.User other = user("13900000014");

        new ApiRequest("api/room/add_stranger_block").addParam("block_id", other.id).send(1);
        waitFor(() -> !ManagerContact.allFriends.containsKey(other.id) && blocked().size() == 1);
        assertEquals(AbsContact.TYPE_STRANGER, ImDbOpera.getInstance().loadOneContact(other.id).getType().intValue());
        assertEquals(me.id, body(phone.next(9010)).getLongValue("friend_id"));
        phone.closeBlocking();
    }
}

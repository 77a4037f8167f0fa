package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.service.ChatFrames;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.room.playroom.GameSelectActivity;
import com.elnovio.room.playroom.PlayRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game picked from the chat (the chat-order card's game action): a play room of it opens, and the partner gets its card (7023). */
@RunWith(RobolectricTestRunner.class)
public class ChatGameInviteTest extends ChatServerJob {

    @Test
    public void thePickedGamesRoomOpensAndItsCardReachesThePartner() throws Exception {
        OtherUser phone = writtenToBy("13900000091", "13900000092");
        ImChatActivity chat = chatWith("13900000092");
        chat.startGameSelect();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).clearNextStartedActivities();
        GameSelectActivity select = Robolectric.buildActivity(GameSelectActivity.class, pick.intent).setup().get();
        ListView games = select.findViewById(R.id.game_select_list);
        assertTrue(RoomMember.idleUntil(() -> games.getAdapter().getCount() > 0));
        shadowOf(games).performItemClick(0);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertTrue(RoomMember.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        Intent room = shadowOf(chat).getNextStartedActivity();
        assertEquals(PlayRoomActivity.class.getName(), room.getComponent().getClassName());
        JSONObject card = phone.next(ChatFrames.SIGNAL, 60000);
        assertNotNull(card);
        JSONObject body = BlockThroughServerTest.body(card);
        assertEquals(7023, body.getIntValue("message_type"));
        assertEquals(104, body.getIntValue("signal_type"));
        assertEquals(room.getLongExtra("room_id", 0), body.getLongValue("multiRoomId"));
        phone.closeBlocking();
    }
}

package com.elnovio.im.chat;

import android.view.View;

import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.room.playroom.GameSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game order with an anchor, paid and confirmed: the chat's order card shows it from the backend, and its action picks a game. */
@RunWith(RobolectricTestRunner.class)
public class ChatOrderCardTest extends ChatServerJob {

    @Test
    public void theConfirmedGameOrderShowsOnTheOrderCardAndItsActionOpensTheGamePicker() throws Exception {
        ImChatActivity chat = orderInService("13900000095", "13900000096", 3);
        assertTrue(RoomMember.idleUntil(() -> chat.anchorCardBanner2.getVisibility() == View.VISIBLE && chat.anchorCardBanner2.findViewById(R.id.O8) != null));
        View play = chat.anchorCardBanner2.findViewById(R.id.O8);
        assertEquals(chat.getString(R.string.Gj), ((android.widget.TextView) play).getText().toString());
        play.performClick();
        assertTrue(RoomMember.idleUntil(() -> shadowOf(chat).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GameSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
    }
}

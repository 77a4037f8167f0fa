package com.elnovio.im.chat;

import android.app.Activity;
import android.view.View;

import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.room.playroom.GameSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.chat.anchor.AnchorChatAdapter;
import stub.server.core.Accounts;
import stub.server.share.ShareState;
import stub.server.start.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game order with an anchor, paid and confirmed: the chat's order card shows it from the backend, and its action picks a game. */
@RunWith(RobolectricTestRunner.class)
public class ChatOrderCardTest extends ChatServerJob {

    @Test
    public void theConfirmedGameOrderShowsOnTheOrderCardAndItsActionOpensTheGamePicker() throws Exception {
        writtenToBy("13900000095", "13900000096");
        Accounts.User me = user("13900000095"), anchor = user("13900000096");
        anchor.json.put("anchor_type", 1);
        server.state(Wallet.class).add(me.id, 30);
        ShareState st = server.state(ShareState.class);
        new AnchorChatAdapter(Robolectric.buildActivity(Activity.class).setup().get(), anchor.id, new ArrayList(), null, null)
                .payChatOrder(anchor.id, anchor.id, 3, 30, 30, null);
        assertTrue(RoomMember.idleUntil(() -> !st.orders.isEmpty()));
        long order = st.orders.keySet().iterator().next();
        HttpURLConnection confirm = (HttpURLConnection) new URL(server.httpUrl() + "/api/account/modify_chat_order?type=1&order=" + order).openConnection();
        confirm.setRequestProperty("Cookie", "session=" + server.state(Accounts.class).openSession(anchor));
        assertEquals(200, confirm.getResponseCode());
        confirm.getInputStream().readAllBytes();

        ImChatActivity chat = chatWith("13900000096");
        assertTrue(RoomMember.idleUntil(() -> chat.anchorCardBanner2.getVisibility() == View.VISIBLE && chat.anchorCardBanner2.findViewById(R.id.O8) != null));
        View play = chat.anchorCardBanner2.findViewById(R.id.O8);
        assertEquals(chat.getString(R.string.Gj), ((android.widget.TextView) play).getText().toString());
        play.performClick();
        assertTrue(RoomMember.idleUntil(() -> shadowOf(chat).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GameSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
    }
}

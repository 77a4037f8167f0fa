package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnovio.im.activity.ImSearchActivity;
import com.elnovio.interact.InteractUserActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.core.Accounts;

/** Search finds a friend, also once his page was opened (which writes his card into the store). */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchTest extends ChatServerJob {

    @Test
    public void searchFindsAFriendWhosePageWasOpened() throws Exception {
        befriended("13900000073", "13900000074");
        Accounts.User other = user("13900000074");

        Robolectric.buildActivity(InteractUserActivity.class, new Intent().putExtra("user_id", other.id)).setup();
        String nickname = other.json.getString("nickname");
        waitFor(() -> nickname.equals(ImDbOpera.getInstance().getContact(other.id).getNickname()));

        ImSearchActivity search = Robolectric.buildActivity(ImSearchActivity.class).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText(nickname);
        search.findViewById(R.id.search_button).performClick();
        ListView results = search.findViewById(R.id.Na);
        waitFor(() -> results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount() == 1);
    }
}

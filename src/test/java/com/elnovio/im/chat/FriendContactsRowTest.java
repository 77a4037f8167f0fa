package com.elnovio.im.chat;

import android.widget.ListView;

import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A friend shows as a row of the contacts tab (the A-Z sidebar stands beside the list). */
@RunWith(RobolectricTestRunner.class)
public class FriendContactsRowTest extends ChatServerJob {

    @Test
    public void theContactsTabShowsTheFriendsRow() throws Exception {
        befriended("13900000071", "13900000072");

        ImFriendListActivity screen = Robolectric.buildActivity(ImFriendListActivity.class).setup().visible().get();
        ListView contacts = screen.findViewById(R.id.im_contact_person);
        waitFor(() -> contacts.getAdapter().getCount() == 1 && contacts.getChildCount() == 1);
    }
}

package com.elnovio.im.chat;

import androidx.fragment.app.Fragment;

import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.table.Contact;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import app.dialog.InputDialog;
import app.friendlist.FriendListFragment;

/** Groups tab: a friend's remark whose answer comes after the user has left the screen is kept, and the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class FriendRemarkTest extends ChatServerJob {

    @Test
    public void aRemarkAnsweredAfterTheScreenClosedIsKept() throws Exception {
        befriended("13900000083", "13900000084");
        Contact buddy = ManagerContact.allFriends.get(user("13900000084").id);
        ActivityController<ImFriendListActivity> screen = Robolectric.buildActivity(ImFriendListActivity.class).setup().visible();
        Method remark = FriendListFragment.class.getDeclaredMethod("handleContactAction", Contact.class, int.class);
        remark.setAccessible(true);
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendListFragment) remark.invoke(f, buddy, 1);
        }
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.setText("Pal");
        synchronized (ImDbOpera.getInstance()) { // the answer's write waits until the user has left the screen
            input.findViewById(R.id.n5).performClick();
            screen.pause().stop().destroy();
        }
        waitFor(() -> "Pal".equals(ImDbOpera.getInstance().loadOneContact(buddy.getUserId()).getRemark()));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }
}

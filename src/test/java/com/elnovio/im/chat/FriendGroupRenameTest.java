package com.elnovio.im.chat;

import androidx.fragment.app.Fragment;

import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.InputDialog;
import app.friendlist.FriendListFragment;

/** Groups tab: a friend group renamed with spaces around the name takes the name as checked, without them. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupRenameTest extends ChatServerJob {

    @Test
    public void aRenamedGroupTakesTheCheckedName() throws Exception {
        loggedInWith("13900000081", "13900000082", "buddy");
        waitFor(() -> !ManagerContact.allFrendGroups.isEmpty());
        ImFriendListActivity screen = Robolectric.buildActivity(ImFriendListActivity.class).setup().visible().get();
        FriendGroup group = ManagerContact.allFrendGroups.values().iterator().next();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendListFragment) ((FriendListFragment) f).handleGroupAction(group, 0);
        }
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        rename.setText(" Pals ");
        rename.findViewById(R.id.n5).performClick();
        waitFor(() -> "Pals".equals(group.getGroupName()));
    }
}

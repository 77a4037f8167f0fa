package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.im.activity.ImChooseMemActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import member.MemberListFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** The member chooser turned with the phone: the friend ticked on its friends tab is handed back. */
@RunWith(RobolectricTestRunner.class)
public class MemberChooserTest extends ChatServerJob {

    @Test
    public void aFriendTickedAfterRecreationIsHandedBack() throws Exception {
        befriended("13900000085", "13900000086");
        long buddy = user("13900000086").id;
        ActivityController<ImChooseMemActivity> screen = Robolectric.buildActivity(ImChooseMemActivity.class,
                new Intent().putExtra("needContact", true).putExtra("needGroup", true)).setup().visible();
        screen.recreate();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            ListView list = f instanceof MemberListFragment ? (ListView) f.getView() : null;
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getItemIdAtPosition(i) == buddy) {
                    list.getAdapter().getView(i, null, list).performClick();
                }
            }
        }
        screen.get().findViewById(R.id.right_text_button).performClick();
        assertArrayEquals(new long[]{buddy}, shadowOf(screen.get()).getResultIntent().getLongArrayExtra("data_1"));
    }
}

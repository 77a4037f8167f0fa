package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.interact.InteractPublishActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Publishing to chosen friends: the publish screen's friend picker lists the friends, and the post goes to the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class PublishToFriendsTest extends ChatServerJob {

    @Test
    public void aPostGoesToTheFriendChosen() throws Exception {
        OtherUser phone = FriendPickFromFlutterTest.friendsLoggedIn("13900000091", "13900000092");
        long pal = server.state(Accounts.class).byPhone.get("13900000092").id;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InteractPublishActivity.class)
                .putExtra("is_publish", false).putExtra("group_id", -1L);
        InteractPublishActivity publish = Robolectric.buildActivity(InteractPublishActivity.class, open).setup().get();
        ((EditText) publish.findViewById(R.id.Ah)).setText("For my friend");
        publish.findViewById(R.id.Gh).performClick();

        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        ImFriChooseActivity chooser = FriendPickFromFlutterTest.chooser();
        ListView friends = chooser.findViewById(R.id.Jc);
        friends.getAdapter().getView(0, null, friends).performClick();
        chooser.findViewById(R.id.right_text_button).performClick();
        shadowOf(publish).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(String.format(publish.getString(R.string.lf), 1), ((TextView) publish.findViewById(R.id.Hh)).getText().toString());

        publish.findViewById(R.id.right_text_button).performClick();
        waitFor(() -> {
            for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("broadcast_action_circle_changed_ivideo".equals(b.getAction()) && String.valueOf(pal).equals(b.getStringExtra("group_id"))) {
                    return true;
                }
            }
            return false;
        });
        phone.closeBlocking();
    }
}

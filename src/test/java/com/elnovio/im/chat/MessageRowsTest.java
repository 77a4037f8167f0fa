package com.elnovio.im.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's rows show the message's own views: a text row its text, none of the other kinds' placeholders. */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest extends ChatServerJob {

    @Test
    public void textRowsShowOnlyTheirText() throws Exception {
        OtherUser phone = writtenToBy("13900000021", "13900000022");
        ImChatActivity chat = chatWith("13900000022");
        ((TextView) chat.findViewById(R.id.im_chat_input)).setText("from me");
        chat.findViewById(R.id.im_chat_send).performClick();
        ListView list = chat.findViewById(R.id.im_chat_messages);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("from me", BlockThroughServerTest.body(phone.next(9059)).getString("content"));
        shadowOf(list).populateItems();
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.Tr);
            if (text == null) {
                continue;
            }
            rows++;
            assertTrue(text.isShown());
            assertTrue(text.getText().toString().startsWith("from "));
            for (int id : new int[]{R.id.ne, R.id.Ea, R.id.y9, R.id.le, R.id.ke, R.id.Ya, R.id.zc, R.id.C9, R.id.Ua, R.id.s2, R.id.w2, R.id.hs}) {
                assertTrue(row.getResources().getResourceEntryName(id), !row.findViewById(id).isShown());
            }
        }
        assertEquals(2, rows);
        phone.closeBlocking();
    }
}

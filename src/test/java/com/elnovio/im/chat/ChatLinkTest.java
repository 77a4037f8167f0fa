package com.elnovio.im.chat;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat text holding a web address: the address is a link, and a tap on it opens the in-app browser there. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinkTest extends ChatServerJob {

    @Test
    public void aTapOnTheAddressOpensTheBrowser() throws Exception {
        OtherUser phone = writtenToBy("13900000071", "13900000072");
        Accounts accounts = server.state(Accounts.class);
        BlockThroughServerTest.send(phone, accounts.byPhone.get("13900000072"), accounts.byPhone.get("13900000071"), "see http://example.test/page");
        ImChatActivity chat = chatWith("13900000072");
        ListView list = chat.findViewById(R.id.im_chat_messages);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        TextView text = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.Tr);
            if (t != null && t.getText().toString().contains("http")) {
                text = t;
            }
        }
        assertNotNull(text);
        Spanned shown = (Spanned) text.getText();
        int at = shown.toString().indexOf("http") + 3;
        ClickableSpan[] tapped = shown.getSpans(at, at, ClickableSpan.class);
        assertTrue(tapped.length > 0);
        tapped[0].onClick(text);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://example.test/page", opened.getStringExtra("url"));
        phone.closeBlocking();
    }
}

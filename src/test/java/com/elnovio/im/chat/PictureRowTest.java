package com.elnovio.im.chat;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture that the other user sends shows in the chat: its row binds with the picture's view (the row threw before). */
@RunWith(RobolectricTestRunner.class)
public class PictureRowTest extends ChatServerJob {

    @Test
    public void receivedPictureRowShowsIt() throws Exception {
        OtherUser phone = writtenToBy("13900000023", "13900000024");
        ImChatActivity chat = chatWith("13900000024");
        // the chat cache loads after the chat opened, as when the login's load comes late: the chat still gets the picture
        ManagerConversation.getInstance().init();
        JSONObject picture = new JSONObject();
        picture.put("remote_url", server.httpUrl() + "/avatar/" + user("13900000024").id + ".png");
        picture.put("width", 320);
        picture.put("height", 240);
        assertEquals(0, BlockThroughServerTest.send(phone, user("13900000024"), user("13900000023"), 7003, picture).getIntValue("error"));
        ListView list = chat.findViewById(R.id.im_chat_messages);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View image = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.yc);
        assertTrue(image instanceof WebImageView);
        assertTrue(image.isShown());
        phone.closeBlocking();
    }
}

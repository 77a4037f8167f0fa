package com.elnovio.im.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.videoplayer.newexoplayer.ExoPlayerActivity;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.host.TolerantReceiverShadow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the other side sends reaches the open chat: a recall takes the message out, a video plays on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TolerantReceiverShadow.class) // the recall and its notice come as a burst of ordered broadcasts, as on the device
public class ReceivedMessagesTest extends ChatServerJob {

    @Test
    public void aRecallAndAVideoReachTheOpenChat() throws Exception {
        OtherUser phone = writtenToBy("13900000081", "13900000082");
        ImChatActivity chat = chatWith("13900000082");
        ListView list = chat.findViewById(R.id.im_chat_messages);
        String sent = UUID.randomUUID().toString();
        JSONObject text = new JSONObject();
        text.put("content", "oops");
        text.put("uuid", sent);
        BlockThroughServerTest.send(phone, user("13900000082"), user("13900000081"), MessageType.TEXT, text);
        waitFor(() -> shown(list, sent));
        JSONObject recall = new JSONObject();
        recall.put("recall_uuid", sent);
        recall.put("recall_time", System.currentTimeMillis());
        BlockThroughServerTest.send(phone, user("13900000082"), user("13900000081"), MessageType.RECALL, recall);
        waitFor(() -> !shown(list, sent));

        JSONObject video = new JSONObject();
        video.put("remote_url", server.httpUrl() + "/v/clip.mp4");
        video.put("length", 3);
        BlockThroughServerTest.send(phone, user("13900000082"), user("13900000081"), MessageType.VIDEO, video);
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        View title = list.getChildAt(2).findViewById(R.id.C9);
        title.performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.httpUrl() + "/v/clip.mp4", started.getStringExtra("videoPath"));
        phone.closeBlocking();
    }

    private static boolean shown(ListView list, String uuid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uuid.equals(((SlothMsg) list.getAdapter().getItem(i)).getMsgUniqueId())) {
                return true;
            }
        }
        return false;
    }
}

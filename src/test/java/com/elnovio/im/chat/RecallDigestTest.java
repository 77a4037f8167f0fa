package com.elnovio.im.chat;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message recalled by its sender: the conversation's digest, which the conversation list shows, is the notice's words. */
@RunWith(RobolectricTestRunner.class)
public class RecallDigestTest extends ChatServerJob {

    @Test
    public void theDigestIsTheNotice() throws Exception {
        OtherUser phone = writtenToBy("13900000073", "13900000074");
        String sent = BlockThroughServerTest.send(phone, user("13900000074"), user("13900000073"), "oops").getString("uuid");
        JSONObject recall = new JSONObject();
        recall.put("recall_uuid", sent);
        recall.put("recall_time", System.currentTimeMillis());
        BlockThroughServerTest.send(phone, user("13900000074"), user("13900000073"), MessageType.RECALL, recall);
        String notice = RuntimeEnvironment.getApplication().getString(R.string.im_recall_peer);
        waitFor(() -> notice.equals(ManagerConversation.getInstance().getConversation(user("13900000074").id).getDigest()));
        phone.closeBlocking();
    }
}

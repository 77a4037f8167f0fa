/*
 * Database-pool task for a video message. It inserts the message, then updates and stores its
 * conversation. If gainNeedReceiveCoin returns true, it calls expireCoinMessages with the
 * message's time.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;

class SaveVideoMsgTask implements Runnable {
    final SendVideoMsgTask sendTask;

    SaveVideoMsgTask(SendVideoMsgTask sendVideoMsgTask) {
        this.sendTask = sendVideoMsgTask;
    }

    @Override
    public void run() {
        // SendVideoMsgTask has already added the message to the in-memory conversation; this line
        // writes it to the database.
        ImDbOpera.getInstance().insertSlothMsg(sendTask.callback.msg);
        Conversation updatedConversation = ManagerConversation.getInstance().updateConversationInfo(this.sendTask.callback.listener.activity.conversation, this.sendTask.callback.msg, true);
        if (updatedConversation != null) {
            ImDbOpera.getInstance().updateConv(updatedConversation);
        }
        if (this.sendTask.callback.msg.gainNeedReceiveCoin()) {
            this.sendTask.callback.listener.activity.expireCoinMessages(this.sendTask.callback.msg.getMsgTime());
        }
    }
}

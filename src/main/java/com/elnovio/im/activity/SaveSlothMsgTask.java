/*
 * Stores a new message and its conversation update in the database, then hands off to
 * SendSlothMsgTask on the UI thread, which does the actual send.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;

import util.UiUtils;

class SaveSlothMsgTask implements Runnable {
    final ImChatActivity activity;
    final SlothMsg msg;
    /**
     * A separate message whose coin flag and time decide whether coin messages are expired after
     * the send; it can be a different object from msg.
     */
    final SlothMsg coinMsg;

    SaveSlothMsgTask(ImChatActivity imChatActivity, SlothMsg slothMsg, SlothMsg slothMsg2) {
        this.activity = imChatActivity;
        this.msg = slothMsg;
        this.coinMsg = slothMsg2;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().insertSlothMsg(msg);
        Conversation updatedConversation = ManagerConversation.getInstance().updateConversationInfo(activity.conversation, msg, true);
        if (updatedConversation != null) {
            ImDbOpera.getInstance().updateConv(updatedConversation);
        }
        UiUtils.runOnUi(new SendSlothMsgTask(this));
    }
}

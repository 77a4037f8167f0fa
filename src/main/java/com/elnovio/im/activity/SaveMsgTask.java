/*
 * Background task that inserts a message into the database and updates the activity's conversation
 * from it. It saves that conversation when one is returned, then posts ScrollToBottomTask to the
 * UI thread.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;

import util.UiUtils;

class SaveMsgTask implements Runnable {
    final RecallMsgCallback callback;
    final SlothMsg msg;

    SaveMsgTask(RecallMsgCallback recallMsgCallback, SlothMsg slothMsg) {
        this.callback = recallMsgCallback;
        this.msg = slothMsg;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().insertSlothMsg(this.msg);
        Conversation updatedConversation = ManagerConversation.getInstance().updateConversationInfo(this.callback.activity.conversation, this.msg, true);
        // A null result means no conversation row is written.
        if (updatedConversation != null) {
            ImDbOpera.getInstance().updateConv(updatedConversation);
        }
        UiUtils.runOnUi(new ScrollToBottomTask(this));
    }
}

/*
 * UI-thread step that runs after SaveSlothMsgTask has stored the message. It adds the message to
 * the conversation manager, sends it and reloads the list at the last row. It then clears the
 * input box and the draft, and expires coin messages when the coin message asks for it.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;

class SendSlothMsgTask implements Runnable {
    final SaveSlothMsgTask saveTask;

    SendSlothMsgTask(SaveSlothMsgTask saveSlothMsgTask) {
        this.saveTask = saveSlothMsgTask;
    }

    @Override
    public void run() {
        ManagerConversation.getInstance().addSlothMsg(saveTask.msg);
        SlothChatManager.getInstance().sendSlothMsg(saveTask.msg);
        saveTask.activity.messageAdapter.reloadAndSelect(true,saveTask.activity.topicMode, saveTask.activity.messageList.getCount() - 1);
        saveTask.activity.inputEditText.setText("");
        saveTask.activity.conversation.setDraft("");
        if (saveTask.coinMsg.gainNeedReceiveCoin()) {
            saveTask.activity.expireCoinMessages(saveTask.coinMsg.getMsgTime());
        }
    }
}

/*
 * After a message is saved, reloads the message list and selects the row one before the callback's
 * stored position.
 */
package com.elnovio.im.activity;

class ScrollToBottomTask implements Runnable {
    final SaveMsgTask saveTask;

    ScrollToBottomTask(SaveMsgTask saveMsgTask) {
        this.saveTask = saveMsgTask;
    }

    @Override
    public void run() {
        this.saveTask.callback.activity.messageAdapter.reloadMessages(true);
        this.saveTask.callback.activity.messageList.setSelection(this.saveTask.callback.position - 1);
    }
}

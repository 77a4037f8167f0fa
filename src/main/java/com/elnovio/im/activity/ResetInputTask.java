/*
 * UI-thread task that turns reply mode off by calling setReplyMode with false, null and false.
 */
package com.elnovio.im.activity;

class ResetInputTask implements Runnable {
    final RecallMsgCallback callback;

    ResetInputTask(RecallMsgCallback recallMsgCallback) {
        this.callback = recallMsgCallback;
    }

    @Override
    public void run() {
        this.callback.activity.setReplyMode(false, null, false);
    }
}

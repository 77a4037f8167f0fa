/*
 * Database-pool task that saves the failed state UploadKeyCallback set on its message to the
 * stored message row.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateFailedKeyMsgTask implements Runnable {
    final UploadKeyCallback callback;

    UpdateFailedKeyMsgTask(UploadKeyCallback newKeyCallback) {
        this.callback = newKeyCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(callback.msg);
    }
}

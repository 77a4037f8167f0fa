/*
 * Database-pool task that saves the message ApplyUploadedFileTask marked failed after it received
 * a null or empty key.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateUploadedMsgTask implements Runnable {
    final ApplyUploadedFileTask applyTask;

    UpdateUploadedMsgTask(ApplyUploadedFileTask newKeyCallback) {
        this.applyTask = newKeyCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(applyTask.callback.msg);
    }
}

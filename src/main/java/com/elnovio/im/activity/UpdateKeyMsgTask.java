/*
 * Database-pool task that stores the failed state ApplyUploadKeyTask set when the key came back
 * null or empty.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateKeyMsgTask implements Runnable {
    final ApplyUploadKeyTask applyTask;

    UpdateKeyMsgTask(ApplyUploadKeyTask applyTask) {
        this.applyTask = applyTask;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(applyTask.callback.msg);
    }
}

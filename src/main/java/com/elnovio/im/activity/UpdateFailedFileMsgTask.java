/*
 * Database-pool task that writes the file message's current state, which UploadFileCallback set to
 * failed, back to its stored row.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateFailedFileMsgTask implements Runnable {
    final UploadFileCallback callback;

    UpdateFailedFileMsgTask(UploadFileCallback uploadFileCallback) {
        this.callback = uploadFileCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(callback.msg);
    }
}

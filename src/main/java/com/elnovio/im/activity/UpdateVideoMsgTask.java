/*
 * Database-pool task that saves the video message after VideoCoverUploadCallback has set its body
 * content to the uploaded cover address.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateVideoMsgTask implements Runnable {
    final VideoCoverUploadCallback coverTask;

    UpdateVideoMsgTask(VideoCoverUploadCallback videoCoverUploadCallback) {
        this.coverTask = videoCoverUploadCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(this.coverTask.sendTask.callback.msg);
    }
}

/*
 * Runs on the database pool after ImageUploadCallback marks an image message failed, writing that
 * message back through updateSlothMsg.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

/**
 * 保存上传失败的图片消息
 */
class UpdateImageMsgTask implements Runnable {
    final ImageUploadCallback callback;

    UpdateImageMsgTask(ImageUploadCallback imageUploadCallback) {
        this.callback = imageUploadCallback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateSlothMsg(this.callback.msg);
    }
}

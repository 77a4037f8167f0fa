/*
 * UI-thread task that passes the upload reply text to sendImageMsg together with the pending image
 * message.
 */
package com.elnovio.im.activity;

class ImageUploadSuccessTask implements Runnable {
    final ImageUploadCallback callback;
    final String url;

    ImageUploadSuccessTask(ImageUploadCallback imageUploadCallback, String str) {
        this.callback = imageUploadCallback;
        this.url = str;
    }

    @Override
    public void run() {
        this.callback.activity.sendImageMsg(this.url, callback.msg);
    }
}

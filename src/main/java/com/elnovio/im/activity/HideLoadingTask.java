/*
 * UI-thread task posted after a failed image upload; it refreshes the activity's message list so
 * that the failed state shows.
 */
package com.elnovio.im.activity;

class HideLoadingTask implements Runnable {
    final ImageUploadCallback callback;

    HideLoadingTask(ImageUploadCallback imageUploadCallback) {
        this.callback = imageUploadCallback;
    }

    @Override
    public void run() {
        callback.activity.messageAdapter.refreshUi();
    }
}

package com.elnovio.im.activity;

/**
 * Stores the downloaded text on the activity and requests the media permissions.
 */
class ApplyLoadedRunnable implements Runnable {
    final DownloadProgressCallback callback;

    ApplyLoadedRunnable(DownloadProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // This runs on the UI thread once the download reports current equal to total.
        callback.activity.draftText2 = callback.text;
        callback.activity.requestMediaPermissions();
    }
}

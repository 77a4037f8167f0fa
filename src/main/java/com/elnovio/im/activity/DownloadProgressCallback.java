/*
 * Tracks a download. When the reported current size reaches the total, it hands the stored text to
 * ApplyLoadedRunnable on the UI thread; failures show a toast after the base handling.
 */
package com.elnovio.im.activity;

import download.DownloadProgressListener;

import com.elnovio.lover.R;

import util.UiUtils;

/**
 * Download listener; when the download completes, hands the text back to the activity.
 */
class DownloadProgressCallback extends DownloadProgressListener {
    final ImChatActivity activity;
    final String text;

    DownloadProgressCallback(ImChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onFailure(int errCode, String errInfo) {
        super.onFailure(errCode, errInfo);
        UiUtils.showToast(R.string.F5);
    }

    @Override
    public void onLoading(long total, long current) {
        super.onLoading(total, current);
        // Equal sizes count as done, so a report of 0 of 0 also triggers completion.
        if (total == current) {
            UiUtils.runOnUiThread(new ApplyLoadedRunnable(this));
        }
    }
}

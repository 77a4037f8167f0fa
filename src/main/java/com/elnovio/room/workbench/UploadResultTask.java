/*
 * Checks the uploaded url. A non-empty value moves on to UploadedFileTask on the UI thread, while
 * a null or empty one shows the Ml toast.
 */
package com.elnovio.room.workbench;

import com.elnovio.lover.R;

import util.UiUtils;

class UploadResultTask implements Runnable {

    final UploadCallback callback;
    final String url;

    UploadResultTask(UploadCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        if (url != null && url.length() > 0) {
            UiUtils.runOnUi(new UploadedFileTask(this));
        } else {
            UiUtils.showToast(R.string.Ml);
        }
    }

}

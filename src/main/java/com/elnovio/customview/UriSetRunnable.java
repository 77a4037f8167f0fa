/*
 * Displays the bitmap decoded by UriLoadTask on the main thread, unless the view's currentUrl
 * changed while decoding, in which case the bitmap is discarded.
 */
package com.elnovio.customview;

import android.graphics.Bitmap;

class UriSetRunnable implements Runnable {
    final UriLoadTask task;
    final Bitmap bitmap;

    UriSetRunnable(UriLoadTask loadTask, Bitmap bit) {
        task = loadTask;
        bitmap = bit;
    }

    @Override
    public void run() {
        if (!task.url.equals(this.task.imageView.currentUrl)) {
            return;
        }
        task.imageView.setImageBitmap(bitmap);
    }
}

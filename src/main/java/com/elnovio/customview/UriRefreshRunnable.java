/*
 * Shows a freshly decoded bitmap on the main thread, but drops it if the view has since been
 * pointed at a different URL.
 */
package com.elnovio.customview;

import android.graphics.Bitmap;

class UriRefreshRunnable implements Runnable {
    final UriRefreshTask task;
    final Bitmap bitmap;

    UriRefreshRunnable(UriRefreshTask refreshTask, Bitmap bit) {
        task = refreshTask;
        bitmap = bit;
    }

    @Override
    public void run() {
        if (!task.url.equals(task.imageView.currentUrl)) {
            return;
        }
        task.imageView.setImageBitmap(bitmap);
    }
}

/*
 * Applies a downloaded bitmap on the main thread. When the callback's radius is positive, it first
 * rounds the corners by that many pixels, then passes the bitmap through the view's own
 * setImageBitmap transforms.
 */
package com.elnovio.customview;

import android.graphics.Bitmap;

import util.UiUtils;

class UrlSetRunnable implements Runnable {
    final UrlLoadCallback callback;
    final Bitmap bitmap;

    UrlSetRunnable(UrlLoadCallback urlLoadCallback, Bitmap bit) {
        callback = urlLoadCallback;
        bitmap = bit;
    }

    @Override
    public void run() {
        if (callback.radius > 0) {
            callback.imageView.setImageBitmap(UiUtils.roundCorners(bitmap, callback.radius));
            return;
        }

        callback.imageView.setImageBitmap(bitmap);
    }
}

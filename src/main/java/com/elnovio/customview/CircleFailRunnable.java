/*
 * Runs on the main thread after the last avatar download of a group failed, caching the combined
 * image under the joined URL and showing it.
 */
package com.elnovio.customview;

import android.graphics.Bitmap;

class CircleFailRunnable implements Runnable {
    final CircleAvatarCallback callback;
    final Bitmap bitmap;

    CircleFailRunnable(CircleAvatarCallback circleAvatarCallback, Bitmap bit) {
        callback = circleAvatarCallback;
        bitmap = bit;
    }

    @Override
    public void run() {
        callback.imageView.cacheBitmap(callback.url, bitmap);
        callback.imageView.setImageBitmap(bitmap);
    }
}

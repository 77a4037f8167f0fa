/*
 * Decodes a local image on a background thread, bounded by the view's maxBitmapSize and told
 * whether the view is wider than tall. It caches the result under its URL string and then posts a
 * UriSetRunnable to show it. A null decode ends the task quietly, and any exception is only
 * logged.
 */
package com.elnovio.customview;

import logging.Logger;

import android.graphics.Bitmap;
import android.net.Uri;

import util.UiUtils;

class UriLoadTask implements Runnable {
    final WebImageView imageView;
    final String url;
    final Uri uri;

    UriLoadTask(WebImageView webImageView, String imageUrl, Uri imageUri) {
        imageView = webImageView;
        url = imageUrl;
        uri = imageUri;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = UiUtils.decodeUriBitmap(url, imageView.maxBitmapSize, imageView.getWidth() > imageView.getHeight());
            if (bitmap != null) {
                imageView.cacheBitmap(url, bitmap);
                Runnable action = new UriSetRunnable(this, bitmap);
                UiUtils.runOnMain(action);
            }
        } catch (Exception e) {
            Logger.log("Error: get bitmap from uri(%s) failed in WebImageView", uri);
        }
    }
}

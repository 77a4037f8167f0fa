/*
 * Background work behind setImageURIWithRefresh. It decodes the local image bounded by
 * maxBitmapSize and the view's orientation, and caches it under the URL string whose old entry was
 * removed beforehand. It then posts a UriRefreshRunnable to display it. A null result stops
 * quietly, and any exception is logged.
 */
package com.elnovio.customview;

import logging.Logger;

import android.graphics.Bitmap;
import android.net.Uri;

import util.UiUtils;

class UriRefreshTask implements Runnable {
    final WebImageView imageView;
    final String url;
    final Uri uri;

    UriRefreshTask(WebImageView webImageView, String imageUrl, Uri imageUri) {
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
                Runnable action = new UriRefreshRunnable(this, bitmap);
                UiUtils.runOnMain(action);
            }
        } catch (Exception e) {
            Logger.log("Error: Get bitmap from uri(%s) failed in WebImageView", uri);
        }
    }
}

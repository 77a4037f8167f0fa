/*
 * Handles the outcome of one network image request started by loadUrl. On success it caches the
 * bitmap and posts a UrlSetRunnable to show it with the requested corner radius. On failure it
 * logs the message.
 */
package com.elnovio.customview;

import download.DownloadProgressListener;

import logging.Logger;

import android.graphics.Bitmap;

import util.UiUtils;

class UrlLoadCallback extends DownloadProgressListener {
    final WebImageView imageView;
    final String url;
    final int radius;

    UrlLoadCallback(WebImageView webImageView, String imageUrl, int roundPx) {
        imageView = webImageView;
        url = imageUrl;
        radius = roundPx;
    }

    @Override
    public void onFailure(int i, String msg) {
        super.onFailure(i, msg);
        Logger.log("imageUrl = %s error %s", url, msg);
        // Clearing pendingRequest means the next loadUrl has nothing to cancel.
        imageView.pendingRequest = null;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        super.onSuccess(bitmap);

        // A result for a URL the view no longer shows is dropped without caching, and
        // pendingRequest is left alone because loadUrl has already replaced it with the newer
        // request.
        if (!url.equals(imageView.currentUrl)) {
            return;
        }
        imageView.cacheBitmap(url, bitmap);
        Runnable action = new UrlSetRunnable(this, bitmap);
        UiUtils.runOnMain(action);
        imageView.pendingRequest = null;
    }
}

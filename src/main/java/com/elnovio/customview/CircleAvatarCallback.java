/*
 * Takes the outcome of one avatar download out of several started together. Each success goes into
 * its slot of a shared bitmap array, and every outcome, success or failure, is counted in a shared
 * AtomicInteger. The callback whose count reaches the total combines the array into one image
 * using the view's maxBitmapSize and two colour resources. If the view's currentUrl still equals
 * the joined URL string this callback was made for, it hands the image to the main thread through
 * CircleSetRunnable or CircleFailRunnable, which cache and show it.
 */
package com.elnovio.customview;

import download.DownloadProgressListener;

import logging.Logger;

import android.graphics.Bitmap;

import com.elnovio.lover.R;

import java.util.concurrent.atomic.AtomicInteger;

import util.UiUtils;

class CircleAvatarCallback extends DownloadProgressListener {
    final Bitmap[] bitmaps;
    final int index;
    final WebImageView imageView;
    final AtomicInteger doneCount;
    final int total;
    final String url;

    CircleAvatarCallback(WebImageView iView, Bitmap[] btMap, int i, AtomicInteger doneCnt, int cnt, String imageUrls) {
        imageView = iView;
        bitmaps = btMap;
        index = i;
        doneCount = doneCnt;
        total = cnt;
        url = imageUrls;
    }

    @Override
    public void onFailure(int i, String msg) {
        super.onFailure(i, msg);
        // Failures count toward the total as well, so the combined image is still built when some
        // slots stayed empty. The atomic increment lets callbacks on different threads count
        // without losing updates.
        if (doneCount.incrementAndGet() >= total) {
            if (url.equals(imageView.currentUrl)) {
                Bitmap bitmap = UiUtils.combineBitmaps(bitmaps, imageView.maxBitmapSize,
                        imageView.getResources().getColor(R.color.B),
                        imageView.getResources().getColor(R.color.p));
                UiUtils.runOnMain(new CircleFailRunnable(this, bitmap));
            } else {
                Logger.log("circle url is not same,return old = %s urls = %s",
                        imageView.currentUrl, url);
            }
        }
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        super.onSuccess(bitmap);
        // The slot is written before the increment, so the callback that later brings the count to
        // total sees this bitmap in the array.
        bitmaps[index] = bitmap;
        if (doneCount.incrementAndGet() >= total) {
            if (url.equals(imageView.currentUrl)) {
                final Bitmap bitmap1 = UiUtils.combineBitmaps(bitmaps,
                        imageView.maxBitmapSize, imageView.getResources().getColor(R.color.B),
                        imageView.getResources().getColor(R.color.p));

                UiUtils.runOnMain(new CircleSetRunnable(this, bitmap1));
            } else {
                Logger.log("circle url is not same,return old = %s urls = %s",
                        imageView.currentUrl, url);
            }
        }
    }
}

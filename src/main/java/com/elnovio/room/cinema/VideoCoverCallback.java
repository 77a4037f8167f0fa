/*
 * Receives the outcome of capturing the combined four-frame cover from getVideoFourCover. On
 * success, it uploads the image file under its own file name on the UI thread and hands the result
 * to CoverUploadCallback. On failure, it reports onComplete(false) unless no callback was given.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import com.cyranor.video.utils.VideoInfoUtils;

import app.util.ImageUploader;
import util.UiUtils;

class VideoCoverCallback implements VideoInfoUtils.OnVideoCover {

    final MoviePublishActivity activity;
    final String coverPath;
    final MoviePublishActivity.CompleteCallback callback;

    VideoCoverCallback(MoviePublishActivity activity, String coverPath, MoviePublishActivity.CompleteCallback callback) {
        this.activity = activity;
        this.coverPath = coverPath;
        this.callback = callback;
    }

    @Override
    public void videoCoverResult(boolean result) {
        Logger.log("otter,-----获取四合一截图result: " + result);
        if (result) {
            UiUtils.runOnUi(() -> ImageUploader.uploadImage(coverPath, new java.io.File(coverPath).getName(), 0, false, new CoverUploadCallback(VideoCoverCallback.this, coverPath, callback)));
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }
}

/*
 * Receives the result of uploading a cut cover image through CosUploader and then submits the
 * movie record through the activity held by its TranscodedUploadCallback parent. Code 1 passes the
 * returned cover URL on; any other code still submits the record, with a single space as the cover
 * URL.
 */
package com.elnovio.room.cinema;

import cos.CosUploader;

class CosCoverCallback implements CosUploader.UploadCallback {

    final TranscodedUploadCallback parent;
    final String videoPath;
    final String playUrl;
    final String title;
    final String intro;

    CosCoverCallback(TranscodedUploadCallback parent, String videoPath, String playUrl, String title, String intro) {
        this.parent = parent;
        this.videoPath = videoPath;
        this.playUrl = playUrl;
        this.title = title;
        this.intro = intro;
    }

    @Override
    public void onProgress(long totalLength, long readLength) {
    }

    @Override
    public void onResult(int code, Object object) {
        if (code == 1) {
            String coverUrl = (String) object;
            parent.activity.submitMovieInfo(videoPath, coverUrl, playUrl, title, intro);
        } else {
            parent.activity.submitMovieInfo(videoPath, " ", playUrl, title, intro);
        }
    }
}

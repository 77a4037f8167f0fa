/*
 * Turns the picture audit request's outcome into the final CompleteCallback answer of the cover
 * chain. A finished request reports true and a failed one reports false, both delivered on the UI
 * thread. When no callback was given, both outcomes are ignored.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import com.elnovio.webview.ApiRequest;

import util.UiUtils;

class PictureAuditCallback implements ApiRequest.RequestCallback {

    final CoverUploadCallback coverUpload;
    final MoviePublishActivity.CompleteCallback callback;

    PictureAuditCallback(CoverUploadCallback coverUpload, MoviePublishActivity.CompleteCallback callback) {
        this.coverUpload = coverUpload;
        this.callback = callback;
    }

    @Override
    public void requestFailed(ApiRequest request, int code, String msg) {
        UiUtils.runOnUi(() -> {
            if (callback != null) {
                Logger.log("otter......鉴黄结束，code!=0，不可用使用cos code: " + code);
                callback.onComplete(false);
            }
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        UiUtils.runOnUi(() -> {
            if (callback != null) {
                Logger.log("otter......鉴黄结束，code==0，可用使用cos");
                callback.onComplete(true);
            }
        });
    }
}

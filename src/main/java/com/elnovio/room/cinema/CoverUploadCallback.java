/*
 * Handles the result of uploading the combined four-frame cover made for the audit chain. It
 * deletes the local cover file, then on success sends the returned URL to the activity's picture
 * audit on the UI thread, with a PictureAuditCallback that carries the same CompleteCallback
 * onward. Every other outcome ends the chain with onComplete(false).
 */
package com.elnovio.room.cinema;

import logging.Logger;

import com.elnovio.webview.SessionHelper;

import java.io.File;

import app.util.FileUtils;
import app.util.StringUtils;
import util.UiUtils;

class CoverUploadCallback implements SessionHelper.ResultCallback {

    final VideoCoverCallback parent;
    final String coverPath;
    final MoviePublishActivity.CompleteCallback callback;

    CoverUploadCallback(VideoCoverCallback parent, String coverPath, MoviePublishActivity.CompleteCallback callback) {
        this.parent = parent;
        this.coverPath = coverPath;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result, Object object) {
        try {
            // The local cover is deleted before the result is checked, so it is removed whether
            // the upload succeeded or not.
            FileUtils.deleteFile(new File(coverPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            Logger.logFormat("otter, --------上传图片后回成功的回调: %s", object);
            if (object != null) {
                try {
                    String coverUrl = object.toString();
                    if (StringUtils.isNotEmpty(coverUrl)) {
                        UiUtils.runOnUi(() -> parent.activity.auditPicture(coverUrl, new PictureAuditCallback(CoverUploadCallback.this, callback)));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (callback != null) {
            callback.onComplete(false);
        }
        Logger.log("otter ,上传图片失败...");
    }
}

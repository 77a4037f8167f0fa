/*
 * Receives the outcome of a bitmap upload and, when it succeeded with a non-null result, uses the
 * result's string form as the image URL for CallSecurityUtil.sendSecurityAudit, together with the
 * user, target and type captured at construction. The audit response becomes a pass or fail for
 * the stored CheckResultListener, always delivered on the UI thread.
 */
package com.elnovio.im.videocall;

import logging.Logger;

import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import util.UiUtils;

class BitmapUploadCallback implements SessionHelper.ResultCallback {
    /**
     * These four values are fixed per upload, so a new callback is built for every bitmap sent for
     * checking.
     */
    final long uid;
    final long tolid;
    final int type;
    final CallSecurityUtil.CheckResultListener listener;

    BitmapUploadCallback(long uid, long tolid, int type, CallSecurityUtil.CheckResultListener listener) {
        this.uid = uid;
        this.tolid = tolid;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // A failed upload or a null result returns silently, so the listener hears nothing for
        // that frame.
        if (success  && result != null) {
            String url = result.toString();
            Logger.log("sloth.....\u4e0a\u4f20bitmap\u56fe\u7247\u9274\u9ec4...uploadBitmapCheck...url: " + url);
            CallSecurityUtil.sendSecurityAudit(
                    url, uid, tolid, type,
                    new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFailed(ApiRequest request, int code, String msg) {
                            // Only error code 3000 is reported as a failed check; any other
                            // failure code, or a null listener, leaves the listener uncalled.
                            if (code == 3000 && listener != null) {
                                UiUtils.runOnUiThread(() -> {
                                    Logger.log("sloth.....\u56fe\u7247\u68c0\u6d4b\u4e0d\u5408\u89c4");
                                    listener.onCheckResult(false);
                                });
                            }
                        }

                        @Override
                        public void requestFinished(ApiRequest request4) {
                            // Any finished request counts as a pass; the response body is not
                            // read.
                            if (listener != null) {
                                UiUtils.runOnUiThread(()->{
                                    Logger.log("sloth.....\u56fe\u7247\u68c0\u6d4b\u5408\u89c4");
                                    listener.onCheckResult(true);
                                });
                            }
                        }
                    }
            );
        }
    }
}

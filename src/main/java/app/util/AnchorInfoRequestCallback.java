/*
 * Carries one fetchAnchorInfo request's context to its network outcome. A failure is reported to
 * the listener as false on the UI thread; a response goes to AnchorInfoSuccessTask on the UI
 * thread, which reads these package-private fields directly.
 */
package app.util;

import util.UiUtils;

import com.elnovio.webview.ApiRequest;

/**
 * AnchorInfo 请求回调
 */
class AnchorInfoRequestCallback implements ApiRequest.RequestCallback {

    final long anchorId;
    final AnchorInfoCache.AnchorInfoListener listener;
    /**
     * allowStale and isStale together record whether fetchAnchorInfo has already reported an
     * expired stored copy.
     */
    final boolean allowStale;
    final boolean isStale;

    AnchorInfoRequestCallback(long anchorId, AnchorInfoCache.AnchorInfoListener listener, boolean allowLocal, boolean isLocal) {
        this.anchorId = anchorId;
        this.listener = listener;
        this.allowStale = allowLocal;
        this.isStale = isLocal;
    }

    @Override
    public void requestFailed(ApiRequest request, int status, String error) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        });
    }

    @Override
    public void requestFinished(final ApiRequest request) {
        UiUtils.runOnUiThread(new AnchorInfoSuccessTask(this, request));
    }
}

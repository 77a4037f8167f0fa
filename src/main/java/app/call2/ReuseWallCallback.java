/*
 * Handles the reply to the reuse-wall request. Error id 1114 reloads the wall detail on the
 * calling thread. Any other error, and any success, is posted to the UI thread as a failure or
 * success task, and those tasks read the manager and anchor flag kept here.
 */
package app.call2;

import com.elnovio.webview.ApiRequest;

import util.UiUtils;

class ReuseWallCallback implements ApiRequest.RequestCallback {
    final SynchChargeManager manager;
    final boolean isAnchor;

    ReuseWallCallback(SynchChargeManager manager, boolean isAnchor) {
        this.manager = manager;
        this.isAnchor = isAnchor;
    }

    @Override
    public void requestFailed(ApiRequest request, int id, String error) {
        // 已经在墙上
        if (id == 1114) {
            manager.loadWallDetail();
            return;
        }
        UiUtils.runOnUiThread(new ReuseWallFailureTask(this));
    }

    @Override
    public void requestFinished(ApiRequest request) {
        UiUtils.runOnUiThread(new ReuseWallSuccessTask(this, request));
    }
}

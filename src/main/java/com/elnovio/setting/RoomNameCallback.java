/*
 * Completion handler for the rename request. It holds the activity and the requested name, and
 * hands each outcome to the UI thread as RenameFailureTask or RenameSuccessTask.
 */
package com.elnovio.setting;

import com.elnovio.webview.ApiRequest;

import util.UiUtils;

class RoomNameCallback implements ApiRequest.RequestCallback {
    final CinemaSettingActivity activity;
    final String name;

    RoomNameCallback(CinemaSettingActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
        UiUtils.runOnUiThread(new RenameFailureTask(this));
    }

    @Override
    public void requestFinished(ApiRequest request) {
        UiUtils.runOnUiThread(new RenameSuccessTask(this));
    }

}

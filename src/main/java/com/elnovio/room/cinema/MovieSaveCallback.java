/*
 * Reports the outcome of the movie record request sent by TranscodedUploadCallback as a toast: Pl
 * when it finishes, Ml when it fails.
 */
package com.elnovio.room.cinema;

import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import util.UiUtils;

class MovieSaveCallback implements ApiRequest.RequestCallback {

    final TranscodedUploadCallback parent;

    MovieSaveCallback(TranscodedUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void requestFailed(ApiRequest request, int code, String msg) {
        UiUtils.showToastRes(R.string.Ml);
    }

    @Override
    public void requestFinished(ApiRequest request) {
        UiUtils.showToastRes(R.string.Pl);
    }
}

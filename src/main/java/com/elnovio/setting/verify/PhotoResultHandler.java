/*
 * Upload callback for one side of the ID card. On success it posts a PhotoPathSetter with the
 * returned object to the UI thread. On failure it shows a toast. The side is fixed at
 * construction.
 */
package com.elnovio.setting.verify;

import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import util.UiUtils;

class PhotoResultHandler implements SessionHelper.ResultCallback {
    final RealNameCertificationActivity activity;
    final boolean isFront;

    PhotoResultHandler(RealNameCertificationActivity activity, boolean isFront) {
        this.activity = activity;
        this.isFront = isFront;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (success) {
            UiUtils.runOnUiThread(new PhotoPathSetter(this, obj));
        } else {
            UiUtils.showToast(R.string.Ol, 0);
        }
    }
}

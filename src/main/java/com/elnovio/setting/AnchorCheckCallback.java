/*
 * Fetches whether the user background may be changed and applies the answer to
 * EditUserBackgroundActivity. The decoded AnchorInfoCheckModel is stored on the activity, and the
 * canModify flag set here later decides whether a tap on the picked slot does anything. A failed
 * request and an undecodable result are handled the same way: editing stays off and an error toast
 * is shown.
 */
package com.elnovio.setting;

import com.elnovio.lover.R;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import util.UiUtils;

class AnchorCheckCallback implements ApiRequest.RequestCallback {
    final EditUserBackgroundActivity owner;

    AnchorCheckCallback(EditUserBackgroundActivity owner) {
        this.owner = owner;
    }

    @Override
    public void requestFailed(ApiRequest apiRequest, int code, String msg) {
        UiUtils.runOnUiThread(() -> {
            owner.canModify = false;
            UiUtils.showToast(R.string.Wl);
        });
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        // The model is decoded with SecurityUtils.getBaseOneKey() and stored before any UI work is
        // posted, so the posted lambdas read it from the activity.
        owner.anchorInfo = (AnchorInfoCheckModel) apiRequest.decodeResult(SecurityUtils.getBaseOneKey());
        if (owner.anchorInfo != null) {
            UiUtils.runOnUiThread(() -> {
                // Type code 4 is the same value that submitBackgroundUrl sends as "type" when
                // submitting a new background.
                if (owner.anchorInfo.canModifyInfo(4)) {
                    owner.canModify = true;
                    owner.statusText.setText(R.string.hm);
                    // When editing is allowed, bg_status 1 replaces the status text and shows
                    // new_bg in the picked slot, and status 3 only swaps the text. Any other value
                    // keeps the text set just above.
                    if (owner.anchorInfo.getBg_status() == 1) {
                        owner.statusText.setText(R.string.gm);
                        owner.pickedBackground.setImageUrl(owner.anchorInfo.getNew_bg());
                    } else if(owner.anchorInfo.getBg_status() == 3) {
                        owner.statusText.setText(R.string.Yl);
                    }
                } else {
                    owner.canModify = false;
                    owner.statusText.setText(owner.anchorInfo.gainNextModifyDays(4) + owner.getString(R.string.Zl));
                }
            });
        } else {
            UiUtils.runOnUiThread(() -> {
                owner.canModify = false;
                UiUtils.showToast(R.string.Wl);
            });
        }
    }
}

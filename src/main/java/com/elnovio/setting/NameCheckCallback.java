/*
 * Applies the nickname check response to EditUserNameActivity on the UI thread. When editing is
 * allowed, the input gets focus, and nickname_status 1 or 3 shows new_nickname after a matching
 * label. When it is not allowed, the input is locked, the number of days to wait is shown, and a
 * positive nickname price reveals the paid unlock option. A failed request and an undecodable
 * result both lock the input and show an error toast.
 */
package com.elnovio.setting;

import android.view.View;

import com.elnovio.lover.R;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import util.UiUtils;

class NameCheckCallback implements ApiRequest.RequestCallback {
    final EditUserNameActivity owner;

    NameCheckCallback(EditUserNameActivity owner) {
        this.owner = owner;
    }

    @Override
    public void requestFailed(ApiRequest apiRequest, int code, String msg) {
        UiUtils.runOnUiThread(() -> {
            owner.nameInput.setFocusable(false);
            owner.nameInput.setFocusableInTouchMode(false);
            UiUtils.showToast(R.string.Wl);
        });
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        // Stored on the activity before UI work is posted. The activity's click handler, which
        // presets the RechargeDialog2 amount, and resetNameStatus also read this model.
        owner.anchorInfo = (AnchorInfoCheckModel) apiRequest.decodeResult(SecurityUtils.getBaseOneKey());
        if (owner.anchorInfo != null) {
            UiUtils.runOnUiThread(() -> {
                if (owner.anchorInfo.canModifyInfo(1)) {
                    // Both focusable flags are restored, so the field accepts touch focus again
                    // after an earlier lock.
                    owner.nameInput.setFocusableInTouchMode(true);
                    owner.nameInput.setFocusable(true);
                    owner.nameInput.requestFocus();

                    if (owner.anchorInfo.getNickname_status() == 1) {
                        owner.statusText.setText(owner.getString(R.string.wm) + ": " + owner.anchorInfo.getNew_nickname());
                    } else if (owner.anchorInfo.getNickname_status() == 3) {
                        owner.statusText.setText(owner.getString(R.string.Yl) + ": " + owner.anchorInfo.getNew_nickname());
                    }
                } else {
                    owner.nameInput.setFocusable(false);
                    owner.nameInput.setFocusableInTouchMode(false);
                    owner.statusText.setText(owner.anchorInfo.gainNextModifyDays(1) + owner.getString(R.string.Zl));
                    // A zero or negative price leaves the paid option hidden.
                    if (owner.anchorInfo.getNickname_price() > 0) {
                        owner.priceText.setText(owner.anchorInfo.getNickname_price() + owner.getString(R.string.am));
                        owner.changeNameLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            UiUtils.runOnUiThread(() -> {
                owner.nameInput.setFocusable(false);
                owner.nameInput.setFocusableInTouchMode(false);
                UiUtils.showToast(R.string.Wl);
            });
        }
    }
}

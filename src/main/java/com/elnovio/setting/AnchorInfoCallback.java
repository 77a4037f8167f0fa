/*
 * Reacts to the result of the anchor-info check that EditUserSignActivity sends from onCreate. It
 * stores the parsed model in the activity's anchorInfo field. It then uses the activity's
 * signEditText and hintView to lock or unlock editing and to set the hint, so those views must be
 * bound before the request goes out. Every view change is posted through UiUtils.runOnUiThread. A
 * failed request and a null model end the same way: the field is locked and the same failure toast
 * is shown.
 */
package com.elnovio.setting;

import logging.Logger;

import com.elnovio.lover.R;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import util.UiUtils;

/**
 * Holds the activity it reports to and writes straight into its package-private fields.
 */
class AnchorInfoCallback implements ApiRequest.RequestCallback {
    final EditUserSignActivity activity;

    AnchorInfoCallback(EditUserSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestFailed(ApiRequest request, int errno, String message) {
        UiUtils.runOnUiThread(() -> {
            activity.signEditText.setFocusable(false);
            activity.signEditText.setFocusableInTouchMode(false);
            UiUtils.showToast(R.string.anchor_info_check_failed);
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        // The model is decoded with the key from SecurityUtils; a null result sends control to the
        // else branch at the end, the same as a failed request.
        activity.anchorInfo = (AnchorInfoCheckModel) request.parseModel(SecurityUtils.getBaseOneKey());
        if (activity.anchorInfo != null) {
            Logger.log("sloth  getAnchorInfoCheck  checkModel: " + activity.anchorInfo.getUser_id() +
                    " status: " + activity.anchorInfo.getNew_headicon());
            UiUtils.runOnUiThread(() -> {
                // canModifyInfo(3) alone decides between the editable branch and the locked
                // branch.
                if (activity.anchorInfo.canModifyInfo(3)) {
                    // Both focus flags are restored before requestFocus, because the failure paths
                    // cleared them and a view that is not focusable cannot take focus.
                    activity.signEditText.setFocusableInTouchMode(true);
                    activity.signEditText.setFocusable(true);
                    activity.signEditText.requestFocus();
                    // An intro status of 1 (under review) is checked before 3 (refused). Both branches
                    // show getNew_intro after their own prefix; any other status leaves the hint
                    // unchanged.
                    if (activity.anchorInfo.getIntro_status() == 1) {
                        activity.hintView.setText(activity.getString(R.string.intro_status_prefix) + ": " + activity.anchorInfo.getNew_intro());
                    } else if (activity.anchorInfo.getIntro_status() == 3) {
                        activity.hintView.setText(activity.getString(R.string.nickname_status_prefix) + ": " + activity.anchorInfo.getNew_intro());
                    }
                } else {
                    // In the locked branch the field cannot take focus, so the keyboard cannot
                    // open on it.
                    activity.signEditText.setFocusable(false);
                    activity.signEditText.setFocusableInTouchMode(false);
                    // The hint is the day count followed by a suffix; for example, a count of 5
                    // gives "5" followed by the suffix string.
                    activity.hintView.setText(activity.anchorInfo.gainNextModifyDays(3) + activity.getString(R.string.next_modify_days_suffix));
                }
            });
        } else {
            UiUtils.runOnUiThread(() -> {
                activity.signEditText.setFocusable(false);
                activity.signEditText.setFocusableInTouchMode(false);
                UiUtils.showToast(R.string.anchor_info_check_failed);
            });
        }
    }
}

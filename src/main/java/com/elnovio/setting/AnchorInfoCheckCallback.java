/*
 * Handles the reply to the avatar edit check that EditUserAvatarActivity starts, writing the
 * decoded model and the edit state straight into that activity's package-private fields and views.
 * A failed request and a reply that decodes to null end the same way, with canModify false and one
 * toast. Otherwise the model decides whether the avatar may change now or, if not, how many days
 * remain and whether an early reset can be bought.
 */
package com.elnovio.setting;

import android.view.View;

import com.elnovio.lover.R;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import util.UiUtils;

class AnchorInfoCheckCallback implements ApiRequest.RequestCallback {
    final EditUserAvatarActivity activity;

    AnchorInfoCheckCallback(EditUserAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestFailed(ApiRequest httpRequest, int httpCode, String errorMsg) {
        UiUtils.runOnUiThread(() -> {
            activity.canModify = false;
            UiUtils.showToast(R.string.Wl);
        });
    }

    @Override
    public void requestFinished(ApiRequest httpRequest) {
        activity.checkModel = (AnchorInfoCheckModel) httpRequest.decodeResult(SecurityUtils.getBaseOneKey());
        if (activity.checkModel != null) {
            UiUtils.runOnUiThread(() -> {
                // Type code 2 is the same one the activity sends with its modify and reset
                // requests; a headicon status of 1 or 3 replaces the default text, and 1 also
                // previews the pending new head icon.
                if (activity.checkModel.canModifyInfo(2)) {
                    activity.canModify = true;
                    activity.modifyStatusText.setText(R.string.bm);
                    if (activity.checkModel.getHeadicon_status() == 1) {
                        activity.modifyStatusText.setText(R.string.Xl);
                        activity.modifiedAvatarImage.setImageUrl(activity.checkModel.getNew_headicon());
                    } else if (activity.checkModel.getHeadicon_status() == 3) {
                        activity.modifyStatusText.setText(R.string.Yl);
                    }
                } else {
                    activity.canModify = false;
                    // Day count followed by a suffix, e.g. a count of 5 gives "5" and then that
                    // string; a positive price such as 30 is built the same way and only then is
                    // the price row, hidden since onCreate, made visible.
                    activity.modifyStatusText.setText(activity.checkModel.gainNextModifyDays(2)
                            + activity.getString(R.string.Zl));
                    if (activity.checkModel.getAvatar_price() > 0) {
                        activity.priceText.setText(activity.checkModel.getAvatar_price()
                                + activity.getString(R.string.am));
                        activity.priceLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            UiUtils.runOnUiThread(() -> {
                activity.canModify = false;
                UiUtils.showToast(R.string.Wl);
            });
        }
    }
}

/*
 * Confirm handler for the recharge dialog on the avatar screen: a non-positive price shows a
 * toast, and resetAnchorStatus is then called in every case.
 */
package com.elnovio.setting;

import com.elnovio.lover.R;

import app.dialog.RechargeDialog2;

import app.util.ToastUtils;

class ResetAvatarListener implements RechargeDialog2.OnConfirmListener {
    final EditUserAvatarActivity activity;

    ResetAvatarListener(EditUserAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int price) {
        if (price <= 0) {
            ToastUtils.show(R.string.Al);
        }
        activity.resetAnchorStatus();
    }
}

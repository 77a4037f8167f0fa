/*
 * Handles confirmation from RechargeDialog2 by calling EditUserNameActivity.resetNameStatus. An
 * amount of zero or less also shows a toast first.
 */
package com.elnovio.setting;

import com.elnovio.lover.R;

import app.dialog.RechargeDialog2;
import app.util.ToastUtils;

class NameChangeConfirmListener implements RechargeDialog2.OnConfirmListener {
    final EditUserNameActivity activity;

    NameChangeConfirmListener(EditUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int amount) {
        if (amount <= 0) {
            ToastUtils.show(R.string.Al);
        }
        activity.resetNameStatus();
    }
}

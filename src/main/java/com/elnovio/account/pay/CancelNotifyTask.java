/*
 * Runs on the UI thread for the status the pay task routes here. It shows the alipay_pay_canceled
 * text as a toast and passes the same text to onError when a callback is set.
 */
package com.elnovio.account.pay;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class CancelNotifyTask implements Runnable {
    final AlipayPayTask payTask;

    CancelNotifyTask(AlipayPayTask alipayPayTask) {
        payTask = alipayPayTask;
    }

    @Override
    public void run() {
        ToastUtils.showToast(payTask.activity.getResources().getString(R.string.alipay_pay_canceled));
        if (payTask.callback != null) {
            payTask.callback.onError(payTask.activity.getResources().getString(R.string.alipay_pay_canceled));
        }
    }
}

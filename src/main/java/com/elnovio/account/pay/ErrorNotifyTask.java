/*
 * UI-thread counterpart of CancelNotifyTask for the "5000" status. It shows alipay_pay_error as a
 * toast and passes the same text to onError when a callback is set.
 */
package com.elnovio.account.pay;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class ErrorNotifyTask implements Runnable {
    final AlipayPayTask payTask;

    ErrorNotifyTask(AlipayPayTask alipayPayTask) {
        payTask = alipayPayTask;
    }

    @Override
    public void run() {
        ToastUtils.showToast(payTask.activity.getResources().getString(R.string.alipay_pay_error));
        if (payTask.callback != null) {
            payTask.callback.onError(payTask.activity.getResources().getString(R.string.alipay_pay_error));
        }
    }
}

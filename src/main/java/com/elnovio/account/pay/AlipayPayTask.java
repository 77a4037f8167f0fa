/*
 * Runs one Alipay payment on a worker thread and turns its outcome into PayHelper.PayCallback
 * calls and toasts. payV2 receives the model's trade info. A "9000" status starts a server check
 * of the order through PayHelper.checkOrderInfo, and only an order state of 2 counts as paid.
 * Statuses "5000" and "6001" go to ErrorNotifyTask and CancelNotifyTask, which run on the UI
 * thread. Those tasks read this task's activity and callback fields, which is why the fields are
 * package-visible. Every other status is passed straight to onError.
 */
package com.elnovio.account.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elnovio.account.model.AlipayModel;
import com.elnovio.account.model.OrderCheckInfoModel;
import com.elnovio.account.model.PayResult;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import java.util.Map;

import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

/**
 * 支付宝支付任务
 */
class AlipayPayTask implements Runnable {
    final Activity activity;
    final AlipayModel model;
    /**
     * May be null; every call through it, here and in the two notify tasks, is null-checked first.
     */
    final PayHelper.PayCallback callback;

    AlipayPayTask(Activity activity, AlipayModel model, PayHelper.PayCallback callback) {
        this.activity = activity;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the Alipay flow returns, which is why this runs on the thread started
        // by PayHelper.payWithAlipay.
        Map<String, String> result = alipay.payV2(model.getTradeInfo(), true);
        PayResult payResult = new PayResult(result);

        VideoLog.info("调用支付宝返回： %s", payResult.toString());
        // A "9000" status alone does not mark the payment done; the order is confirmed with the
        // server first.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            PayHelper.checkOrderInfo(model.getId(), new ApiRequest.RequestCallback() {
                @Override
                public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onFailure is reached only from here, when the order check request
                            // itself fails rather than returning a state.
                            ToastUtils.showToast(activity.getResources().getString(R.string.order_check_failed));
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) request.getResult();
                    if (orderInfo == null) {
                        VideoLog.error("api/account/check_order_info result is null");
                        if (callback != null) {
                            callback.onError("订单为空");
                        }
                        return;
                    }

                    // Only state 2 is acted on; any other state returns with no callback and no
                    // toast. onSuccess runs on the request's callback thread, and only then is the
                    // toast posted to the UI thread.
                    if (orderInfo.getState() == 2) {
                        // 付款成功
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 成功支付
                                ToastUtils.showToast(activity.getResources().getString(R.string.pay_success));
                            }
                        });
                    }
                }
            });
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            switch (payResult.getResultStatus()) {
                // These two statuses end here: the notify task reports them on the UI thread, and
                // the onError call below is skipped.
                case "5000":
                    UiUtils.runOnUiThread(new ErrorNotifyTask(this));
                    return;
                case "6001":
                    UiUtils.runOnUiThread(new CancelNotifyTask(this));
                    return;
                default:
                    break;
            }

            // Any other non-"9000" status is passed raw as the message; for example, a status of
            // "4000" reaches the callback as the text "4000".
            if (callback != null) {
                callback.onError(payResult.getResultStatus());
            }
        }
    }
}

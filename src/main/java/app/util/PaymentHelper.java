/*
 * Starts VIP purchases paid through Alipay or WeChat. Each start method asks the server to create
 * a business order through ApiRequest and then hands the returned model to PayHelper. Alipay
 * results come back through a PayHelper callback. WeChat results come back as a broadcast: when
 * the order returns, the static orderId and payReceiver are set and the receiver is registered
 * before payWithWeChat is called. Outcomes are reported through AppConfig.notifyBuyVipResult with
 * 1 after success, 3 after failure and 2 on the remaining error paths.
 */
package app.util;

import util.UiUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.ReceiverRegistry;
import com.elnovio.account.model.AlipayModel;
import com.elnovio.account.model.OrderCheckInfoModel;
import com.elnovio.account.model.WeChatModel;
import com.elnovio.account.pay.PayHelper;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

public abstract class PaymentHelper {

    /**
     * Set by the static flow; each PayReceiver unregisters itself after handling a broadcast.
     * A second WeChat payment started before the first broadcast overwrites it.
     */
    public static PayReceiver payReceiver;
    /**
     * Holds the order id of the latest WeChat order. PayReceiver reads it when the broadcast
     * reports 0, and each new WeChat order overwrites it.
     */
    public static String orderId;

    public static void startAlipayPayment(final Activity activity, int vipCardId, int vcoin) {
        // Both start methods send the same order request except for the type value (2 here, 4 for
        // WeChat) and the model class it is parsed into.
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        request.addParam("type", 2);
        request.addParam("order_type", 7);
        request.addParam("content_id", vipCardId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setModelClass(AlipayModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                AlipayModel model = (AlipayModel) request.getModel();
                // A null model ends the flow without any notification, and requestFailed below is
                // empty, so a failed order request reports nothing either.
                if (model == null) {
                    return;
                }

                PayHelper.payWithAlipay(activity, model, new PayHelper.PayCallback() {

                    @Override
                    public void onFailure() {
                        // 支付失败
                        AppConfig.notifyBuyVipResult(3);
                    }

                    @Override
                    public void onError(String error) {
                        // Only onError posts to the UI thread, because it shows a toast. onFailure
                        // and onSuccess notify from whatever thread PayHelper calls them on.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(activity, activity.getResources().getString(R.string.fd));
                                AppConfig.notifyBuyVipResult(2);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        //  支付成功
                        AppConfig.notifyBuyVipResult(1);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {

            }
        }).execute(1);
    }

    public static void startWeChatPayment(final Activity activity, int vipCardId, int vcoin) {
        ApiRequest request = new ApiRequest("api/account/generate_business_order");
        request.addParam("type", 4);
        request.addParam("order_type", 7);
        request.addParam("content_id", vipCardId);
        request.addParam("client", 2);
        request.addParam("vcoin", vcoin);
        request.setModelClass(WeChatModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                WeChatModel model = (WeChatModel) request.getModel();
                if (model != null) {
                    // orderId must be set and the receiver registered before payWithWeChat is
                    // called, because the result broadcast is handled by this receiver and reads
                    // orderId.
                    orderId = model.getId();
                    payReceiver = new PayReceiver(activity);
                    ReceiverRegistry.getInstance().register(payReceiver);
                    PayHelper.payWithWeChat(activity, model);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                // A failed WeChat order request shows a toast but sends no notifyBuyVipResult.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(activity.getResources().getString(R.string.we));
                    }
                });
            }
        }).execute(1);
    }

    /**
     * Keeps the activity only to read string resources for its toasts.
     */
    static class PayReceiver extends BroadcastReceiver {

        Activity activity;

        public PayReceiver(Activity activity) {
            this.activity = activity;
        }

        /**
         * Handles one broadcast and then unregisters itself, whatever the result.
         * Codes other than 0, -1 and -2 notify nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra defaults to -1 and is handled like the -1 code.
            int result = intent.getIntExtra("result", -1);
            switch (result) {
                case 0:
                    // If orderId is empty, code 0 reports nothing and the receiver just
                    // unregisters.
                    if (StringUtils.isNotEmpty(orderId)) {
                        // Code 0 is not reported directly, because the server-side order state
                        // decides the outcome. State 2 notifies 1, state 1 notifies 3, and any
                        // other state notifies nothing.
                        PayHelper.checkOrderInfo(orderId, new ApiRequest.RequestCallback() {

                            @Override
                            public void requestFinished(ApiRequest request) {
                                final OrderCheckInfoModel model = (OrderCheckInfoModel) request.getModel();
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (model.getState() == 2) {
                                            // 查询支付成功
                                            ToastUtils.show(activity.getResources().getString(R.string.id));
                                            AppConfig.notifyBuyVipResult(1);
                                        } else if (model.getState() == 1) {
                                            // 查询支付失败
                                            ToastUtils.show(activity.getResources().getString(R.string.jd));
                                            AppConfig.notifyBuyVipResult(3);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                                // If the order check itself fails, it is reported as a failure
                                // (3).
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(activity.getResources().getString(R.string.p1));
                                        AppConfig.notifyBuyVipResult(3);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.show(activity.getResources().getString(R.string.fd));
                    AppConfig.notifyBuyVipResult(2);
                    break;
                case -2:
                    ToastUtils.show(activity.getResources().getString(R.string.ed));
                    AppConfig.notifyBuyVipResult(2);
                    break;
                default:
                    break;
            }

            // 解除注册广播
            ReceiverRegistry.getInstance().unregister(this);
        }
    }
}

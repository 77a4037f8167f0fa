/*
 * Starts WeChat and Alipay payments on new background threads and wraps the server order check
 * used after Alipay returns. The WeChat path sends a PayReq built from the model and takes no
 * callback. payWithAlipay instead hands its callback to AlipayPayTask, which calls checkOrderInfo
 * on a "9000" result. The application's chat key holds the WeChat app id once it is registered, so
 * registration and the client support check only happen while that key is empty.
 */
package com.elnovio.account.pay;

import android.app.Activity;

import com.elnovio.account.model.AlipayModel;
import com.elnovio.account.model.OrderCheckInfoModel;
import com.elnovio.account.model.WeChatModel;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import app.util.StringUtils;
import app.util.ToastUtils;

/**
 * 支付辅助类
 */
public abstract class PayHelper {
    /**
     * 微信支付
     */
    public static void payWithWeChat(final Activity activity, final WeChatModel model) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The support check and registerApp run only while no key is stored; once the
                // first payment stores the app id, later calls go straight to building the
                // request.
                if (StringUtils.isEmpty(LoverApplication.getInstance().getChatKey())) {
                    IWXAPI weixin = WXAPIFactory.createWXAPI(activity, null);
                    // On an unsupported client the method returns before registering, so the key
                    // stays empty and the check runs again on the next payment.
                    if (weixin.getWXAppSupportAPI() < 570425345) {
                        ToastUtils.showToast(R.string.wechat_pay_not_supported);
                        return;
                    }

                    weixin.registerApp(model.getAppId());
                    LoverApplication.getInstance().setChatKey(model.getAppId());
                }

                PayReq request = new PayReq();
                request.appId = model.getAppId();
                request.partnerId = model.getPartnerId();
                request.prepayId = model.getPrepayId();
                request.packageValue = model.getPackageName();
                request.nonceStr = model.getNoncestr();
                request.timeStamp = model.getTimeStamp();
                request.sign = model.getSign();

                // A fresh API instance is created with the stored key, because the instance above
                // exists only on the call that registered.
                IWXAPI weixin = WXAPIFactory.createWXAPI(activity, LoverApplication.getInstance().getChatKey());
                weixin.sendReq(request);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付
     */
    public static void payWithAlipay(Activity activity, AlipayModel model, PayCallback callback) {
        AlipayPayTask payTask = new AlipayPayTask(activity, model, callback);
        Thread alpayThread = new Thread(payTask);
        alpayThread.start();
    }

    /**
     * 查询订单详情
     */
    public static void checkOrderInfo(String orderId, final ApiRequest.RequestCallback callback) {
        // The caller's callback is used without a null check, so it must not be null. The reply is
        // parsed into OrderCheckInfoModel, which AlipayPayTask reads back through getResult().
        HashMap paramMap = new HashMap();
        paramMap.put("order_id", orderId);
        ApiRequest request = new ApiRequest("api/account/check_order_info", paramMap);
        request.setModelClass(OrderCheckInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest failedRequest, int errorCode, String errorMessage) {
                callback.requestFailed(failedRequest, errorCode, errorMessage);
            }

            @Override
            public void requestFinished(ApiRequest finishedRequest) {
                callback.requestFinished(finishedRequest);
            }
        }).execute();
    }

    /**
     * onFailure means the order check request failed. onError receives a raw status code, a
     * localized message, or a fixed text when the check result is empty.
     */
    public interface PayCallback {
        // 成功支付
        void onSuccess();

        // 订单查询失败
        void onFailure();

        // 支付错误
        void onError(String msg);
    }
}

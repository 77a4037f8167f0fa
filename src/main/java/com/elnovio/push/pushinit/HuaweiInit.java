/*
 * Obtains a Huawei push token in two ways at once and reports it to the listener as a PushBean of
 * type 2. A background thread asks HmsInstanceId for the token using the HWPUSH_APPKEY metadata
 * value. At the same time, MyReceiver listens for "push_tag" broadcasts whose extras carry method
 * "onNewToken" and the token in "msg". Both paths update token, pushBean and newTokenReceived
 * while holding a lock on this instance. Once a broadcast has delivered a non-empty token, the
 * background result is dropped.
 */
package com.elnovio.push.pushinit;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import com.elnovio.push.bean.PushBean;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import listener.PushTokenListener;
import logging.Logger;
import metadata.MetaDataReader;
import app.util.StringUtils;
import app.util.VideoLog;

/**
 * 华为推送
 */
public class HuaweiInit extends PushInit {
    /**
     * 推送 - 绑定 Action 扩展
     */
    public static String pushTagAction = "push_tag";

    /**
     * 敏感信息 - Token
     */
    private String token;
    /**
     * 敏感信息 - APPID
     */
    private String appId;
    /**
     * Whether a token from the onNewToken broadcast has already been reported
     */
    private boolean newTokenReceived;

    /**
     * 广播接收器
     */
    private MyReceiver receiver = new MyReceiver();

    /**
     * 华为推送消息广播接收器
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseBundle bundle = intent.getExtras();
            Logger.log("devlog HuaweiPushInit MyReceiver: " + bundle);
            // Only extras with method "onNewToken" and a non-null "msg" are acted on; any other
            // broadcast on this action is only logged.
            if (bundle != null && bundle.getString("msg") != null
                    && ("onNewToken").equals(bundle.getString("method"))) {
                // 获得 Token
                synchronized (HuaweiInit.this) {
                    // Holding the same lock as the background fetch keeps this write, the flag and
                    // the report from interleaving with it. An empty msg still overwrites token
                    // but reports nothing.
                    token = bundle.getString("msg");
                    if (StringUtils.isNotEmpty(token)) {
                        // The flag is set before the callback, so a background fetch that finishes
                        // later sees it and skips its own report. This path does not check the
                        // flag, so every non-empty token broadcast is reported.
                        newTokenReceived = true;
                        pushBean = new PushBean(2, token);
                        // 回调
                        if (callback != null) {
                            callback.onPushTokenReceived(pushBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * 构造函数
     *
     * @param application 应用实例
     * @param activity    活动实例
     * @param callback    Token 回调函数
     */
    public HuaweiInit(Application application, Activity activity,
                      PushTokenListener callback) {
        super(application, callback);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(pushTagAction);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // getToken blocks, so it runs on a new thread; callbacks from this path arrive on that
        // thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HUAWEI 获取 AppID
                    appId = String.valueOf(MetaDataReader.getValue(application, "HWPUSH_APPKEY"));
                    // HUAWEI 获取 Token
                    String fetched = HmsInstanceId.getInstance(application).getToken(appId, "HCM");
                    Logger.logFormat("devlog HuaweiPushInit appid:  %s  token: %s", appId, fetched);
                    synchronized (HuaweiInit.this) {
                        // If a broadcast already reported a token, the fetched value is discarded,
                        // so the broadcast token stays in token and the listener is not told
                        // twice.
                        if (!newTokenReceived) {
                            token = fetched;
                            if (StringUtils.isNotEmpty(token)) {
                                pushBean = new PushBean(2, token);
                                if (HuaweiInit.this.callback != null) {
                                    HuaweiInit.this.callback.onPushTokenReceived(pushBean);
                                }
                            }
                        }
                    }
                } catch (ApiException e) {
                    // Both catch blocks only log; no callback is made, which leaves the broadcast
                    // as the only remaining source of a token.
                    VideoLog.error("devlog 获取推送token 华为" + e.toString());
                } catch (Exception e) {
                    VideoLog.error("devlog 获取推送token 华为" + e.toString());
                }
            }
        }).start();
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // 销毁 广播接收器
        if (receiver != null) {
            // This must be the activity given to the constructor and be called once, since
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            activity.unregisterReceiver(receiver);
        }
    }
}

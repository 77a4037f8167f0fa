/*
 * Registers with MiPushClient only in the main process, using two metadata strings with spaces
 * removed. It then polls MiPushClient.getRegId on the UI thread until an id appears and reports it
 * to the listener as a PushBean of type 3. Each empty poll waits 200 ms longer than the last, and
 * polling stops once the delay reaches 5000 ms. The polling starts even when registration was
 * skipped in this process.
 */
package com.elnovio.push.pushinit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elnovio.push.bean.PushBean;
import com.xiaomi.mipush.sdk.MiPushClient;

import listener.PushTokenListener;
import metadata.MetaDataReader;
import app.util.ProcessNameUtils;
import app.util.StringUtils;
import util.UiUtils;

/**
 * 小米推送
 */
public class XiaomiInit extends PushInit {
    /**
     * Grows by 200 for each empty poll and is never reset, so an instance runs only one retry
     * series.
     */
    private long retryDelay = 0;
    private Context context;

    /**
     * 构造函数
     *
     * @param application 应用实例
     * @param callback    Token 回调函数
     */
    public XiaomiInit(Application application, PushTokenListener callback) {
        super(application, callback);
        this.context = application;
        // Spaces are stripped from both values before they are passed to registerPush.
        String APP_ID = MetaDataReader.getString(application, "XMPUSH_APPKEY").replace(" ", "");
        String APP_KEY = MetaDataReader.getString(application, "XMPUSH_APPID").replace(" ", "");

        // 仅在主进程注册push服务
        if (shouldInit()) {
            MiPushClient.registerPush(application, APP_KEY, APP_ID);
        }

        UiUtils.post(regIdRetryTask);
    }


    private Runnable regIdRetryTask = new Runnable() {
        @Override
        public void run() {
            regId = MiPushClient.getRegId(context);
            if (StringUtils.isNotEmpty(regId)) {
                pushBean = new PushBean(3, regId);
                // 回调
                if (callback != null) {
                    callback.onPushTokenReceived(pushBean);
                }
            } else if (retryDelay < 5000) {
                // RegId 未就绪时延时重试, 每次多等 200ms, 延时不超过 5s
                retryDelay += 200;
                // Delays run 200, 400 and so on up to 5000 ms, which makes 25 retries after the
                // first try and about 65 s in total before giving up.
                UiUtils.postDelayed(regIdRetryTask, retryDelay);
            }
        }
    };

    /**
     * 判断是否为主进程
     *
     * @return 布尔值
     */
    private boolean shouldInit() {
        String mainProcessName = application.getPackageName();
        String myProcessName = ProcessNameUtils.getProcessName(application);
        // A null package name or any process name other than the package name means registration
        // is skipped.
        if (mainProcessName == null || !mainProcessName.equals(myProcessName)) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }
}

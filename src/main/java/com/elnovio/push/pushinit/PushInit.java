/*
 * Base for the vendor push classes. The constructor stores the application and the token listener,
 * and subclasses fill pushBean or regId and report through callback.
 */
package com.elnovio.push.pushinit;

import android.app.Activity;
import android.app.Application;

import com.elnovio.push.bean.PushBean;

import listener.PushTokenListener;

/**
 * 推送初始化抽象类
 */
abstract public class PushInit {
    protected PushBean pushBean;
    protected String regId;
    protected PushTokenListener callback;
    protected Application application;

    /**
     * 推送初始化
     */
    public PushInit(Application application,
                    PushTokenListener callback) {
        this.application = application;
        // callback may be null; every subclass checks it before reporting.
        this.callback = callback;
    }

    /**
     * 活动销毁后回调
     *
     * @param activity 当前活动实例
     */
    public abstract void onActivityDestroy(Activity activity);

}

/*
 * Starts the OPPO push client only when a_2.l(application) returns true, passing the OPPO_APPKEY
 * and OPPO_APPSECRET metadata strings and a b_2 callback object to a_2.c().n. Of the callback
 * methods, only n acts: with code 0 it wraps registerID in a PushBean of type 6 and hands it to
 * the listener, and otherwise it logs the code. All other callback methods are empty. When a_2.l
 * returns false, no keys are read, nothing is started and only a log line is written.
 */
package com.elnovio.push.pushinit;

import android.app.Activity;
import android.app.Application;

import com.elnovio.push.bean.PushBean;

import java.util.List;

import listener.PushTokenListener;
import logging.Logger;
import metadata.MetaDataReader;
import t4.a_2;
import w4.b_2;

/**
 * OPPO 推送
 */
public class OppoInit extends PushInit {

    /**
     * 构造函数
     *
     * @param application 应用实例
     * @param callback    Token 回调函数
     */
    public OppoInit(Application application,
                    PushTokenListener callback) {

        super(application, callback);

        // When this returns false, the listener never hears from this class.
        if (a_2.l(application)) {
            //oppo push 初始化
            String appKey = MetaDataReader.getString(application, "OPPO_APPKEY");
            String appSecret = MetaDataReader.getString(application, "OPPO_APPSECRET");

            // The listener can only be reached through method n of this callback object; every
            // other method ignores its arguments.
            a_2.c().n(application, appKey, appSecret, new b_2() {
                @Override
                public void a(int code, List list) {

                }

                @Override
                public void b(int code) {

                }

                @Override
                public void c(int code, int status) {

                }

                @Override
                public void d(int code, int status) {

                }

                @Override
                public void e(int code, List list) {

                }

                @Override
                public void f(int code, List list) {

                }

                @Override
                public void g(int code, List list) {

                }

                @Override
                public void h(int code, List list) {

                }

                @Override
                public void i(int code, List list) {

                }

                @Override
                public void j(int code, List list) {

                }

                @Override
                public void k(int code, List list) {

                }

                @Override
                public void l(int code, String result) {

                }

                @Override
                public void m(int code, List list) {

                }

                @Override
                public void n(int code, String registerID) {
                    // Only code 0 counts as success. A non-zero code is logged with its value, the
                    // listener gets nothing, and nothing here tries again.
                    if (code == 0) {
                        Logger.logFormat("devlog, OppoPush init succeed with code: %d, registerId: %s", code, registerID);
                        // 6 is the type this class uses; the Huawei, Xiaomi and vivo classes use
                        // 2, 3 and 5. registerID is passed as is, with no emptiness check.
                        pushBean = new PushBean(6, registerID);
                        //回调
                        if (OppoInit.this.callback != null) {
                            OppoInit.this.callback.onPushTokenReceived(pushBean);
                        }
                    } else {
                        Logger.logFormat("devlog, OppoPush init failed with code: %d", code);
                    }
                }
            });
        } else {
            Logger.log("devlog: OppoPush PushManager.isSupportPush() return FALSE, can not use Oppo Push!");
        }
    }

    /**
     * Nothing to release, since this class registers nothing with an activity.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
    }
}

/*
 * Initializes the vivo PushClient with the privacy statement agreed. If the device is supported,
 * it then turns push on, and when the state callback reports 0 or 1 it queries the registration
 * id. A non-empty id is passed to the listener as a PushBean of type 5. Every other outcome
 * (unsupported device, another state, an empty id or onFail) is only logged and leaves the
 * listener uncalled.
 */
package com.elnovio.push.pushinit;

import android.app.Activity;
import android.app.Application;

import com.elnovio.push.bean.PushBean;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;

import listener.PushTokenListener;
import logging.Logger;
import app.util.StringUtils;

/**
 * VIVO 推送
 */
public class VivoInit extends PushInit {
    /**
     * 构造函数
     *
     * @param application 应用实例
     * @param callback    Token 回调函数
     */
    public VivoInit(Application application, PushTokenListener callback) {
        super(application, callback);
        // An exception from building the config or initializing is printed and swallowed, so the
        // constructor goes on to the support check regardless.
        try {
            PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(application).initialize(pushConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If this returns false, no listener is registered and no token will ever be reported.
        if (PushClient.getInstance(application).isSupport()) {
            PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 0 or 1 leads on to getRegId; any other state is logged with its value
                    // and ends the flow.
                    if (state == 0 || state == 1) {
                        PushClient.getInstance(application).getRegId(new IPushQueryActionListener() {
                            @Override
                            public void onSuccess(String regId) {
                                // An empty id from a successful query is treated like a failure:
                                // it is logged and no bean is built.
                                if (StringUtils.isNotEmpty(regId)) {
                                    Logger.logFormat("devlog: VivoPushInit PushClient.getInstance(mApplication).getRegId(): %s", regId);
                                    // 5 is the type this class uses for its beans.
                                    pushBean = new PushBean(5, regId);
                                    if (VivoInit.this.callback != null) {
                                        VivoInit.this.callback.onPushTokenReceived(pushBean);
                                    }
                                } else {
                                    Logger.log("devlog: VivoPushInit PushClient.getInstance(mApplication).getRegId(): null");
                                }
                            }

                            @Override
                            public void onFail(Integer errorCode) {
                                Logger.log("devlog: VivoPushInit PushClient.getInstance(mApplication).getRegId() onFail: null: " + errorCode);
                            }
                        });
                    } else {
                        Logger.logFormat("devlog: VivoPushInit PushClient.getInstance(mApplication).turnOnPush() failed, code: %d", state);
                    }
                }
            });
        } else {
            Logger.log("devlog: VivoPushInit PushClient.getInstance(mApplication).isSupport() return FALSE, can not use Vivo Push!");
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }
}

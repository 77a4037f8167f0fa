/*
 * Extends the heytap AppPushService only to log. Each override calls the superclass, then writes a
 * line tagged "OppoAppPushService", and onStartCommand returns the superclass result unchanged.
 */
package com.elnovio.push.service;

import logging.Logger;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcssdk.AppPushService;

import x4.a_2;
import x4.e_2;

public class OppoService extends AppPushService {
    @Override
    public void processMessage(Context context, a_2 appMessage) {
        // The message is handled by super first; its toString is logged only afterwards, so it
        // must be non-null.
        super.processMessage(context, appMessage);
        Logger.logFormat("devlog push OppoAppPushService processMessage appMessage: %s", appMessage.toString());
    }

    @Override
    public void processMessage(Context context, e_2 sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Logger.logFormat("devlog push OppoAppPushService processMessage sptDataMessage: %s", sptDataMessage.toString());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("devlog push OppoAppPushService onStartCommand!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("devlog push OppoAppPushService onCreate!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("devlog push OppoAppPushService onDestroy!");
    }

}

/*
 * Extends the heytap PushService only to add logging. Each override calls the superclass and
 * writes a log line. onBind and onStartCommand return the superclass result unchanged, and both
 * processMessage overloads, for a_2 and e_2, log the message's toString after super handles it.
 */
package com.elnovio.push.service;

import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.PushService;

import x4.a_2;
import x4.e_2;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, a_2 appMessage) {
        // appMessage must be non-null here, since toString is called on it directly once super
        // returns.
        super.processMessage(context, appMessage);
        Logger.log("devlog push OppoPushService processMessage appMessage!");
        Logger.logFormat("devlog push OppoPushService processMessage appMessage: %s", appMessage.toString());
    }


    @Override
    public void processMessage(Context context, e_2 sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Logger.log("devlog push OppoPushService processMessage sptDataMessage!");
        Logger.logFormat("devlog push OppoPushService processMessage sptDataMessage: %s", sptDataMessage.toString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("devlog push OppoPushService onBind!");
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log("devlog push OppoPushService onRebind!");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("devlog push OppoPushService onStartCommand!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logged after super.onCreate, as onDestroy logs after super.onDestroy, so each line
        // appears only if the superclass step returned normally.
        Logger.log("devlog push OppoPushService onCreate!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("devlog push OppoPushService onDestroy!");
    }
}

/*
 * Receives vivo push callbacks and only logs them: a clicked notification message via its
 * toString, and a new registration id as is. Neither is passed to VivoInit's listener.
 */
package com.elnovio.push.service;

import logging.Logger;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo 推送消息接收器
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        Logger.logFormat("devlog vivo Push Message: %s", upsNotificationMessage.toString());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.logFormat("devlog vivo Push onReceiveRegId: %s", regId);
    }
}

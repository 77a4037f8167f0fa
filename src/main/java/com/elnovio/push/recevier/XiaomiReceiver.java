/*
 * Receives Xiaomi push callbacks and logs them: arrivals, clicks, pass-through messages, command
 * results and permission requests. A successful "register" result also stores its first command
 * argument in mRegId. arrayToString formats the permission list for logging.
 */
package com.elnovio.push.recevier;

import logging.Logger;

import android.annotation.SuppressLint;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import util.UiUtils;

/**
 * 小米推送 Receiver 接受
 */
public class XiaomiReceiver extends PushMessageReceiver {

    private String mRegId;
    private static final String TAG = "XiaomiPushReceiver";

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        Date date = new Date();
        // hh is the 12-hour clock and the pattern has no AM/PM marker, so 13:05 and 01:05 both
        // print as 01:05.
        String simpleDate = new SimpleDateFormat("MM-dd hh:mm:ss").format(date);
        return simpleDate;
    }

    public String arrayToString(String[] strings) {
        // The result starts with one space and gets a space after each entry, so {"a","b"} gives "
        // a b ". An empty array gives " ", and a null array throws NullPointerException at length.
        String result = " ";
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            result += strings[i] + " ";
        }
        return result;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.logFormat("devlog push onNotificationMessageArrived MiPushMessage: %s", message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.logFormat("devlog push onNotificationMessageClicked MiPushMessage: %s", message.toString());
        UiUtils.post(new Runnable() {
                      @Override
                      public void run() {

                      }
                  }
        );
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.logFormat("devlog push onCommandResult MiPushCommandMessage: %s", message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.log("devlog push onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first argument is taken only when the list exists and is non-empty; otherwise
        // cmdArg1 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // The id is stored only for a "register" command with result code 0, and it may be
            // null if no arguments came with it.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The superclass handles the request first; this only adds a log of the requested
        // permissions.
        super.onRequirePermissions(context, permissions);
        Logger.log("devlog push onRequirePermissions is called. need permission" + arrayToString(permissions));
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.logFormat("devlog push onReceivePassThroughMessage MiPushMessage: %s", message.toString());
    }
}

package com.elnovio.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the call notification's tap: the call is answered inside the app, so the tap only
 * dismisses the notification.
 */
public class NoOpBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

package com.elnovio.lover;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnovio.im.chat.SlothChatManager;

/**
 * Keeps the chat connection alive while the app is in the background: a foreground service on the
 * "chat_service" channel that makes the chat core check its connection whenever it is started.
 */
public class ChatStateService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ChatStateService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ChatStateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification.Builder(this, "chat_service")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.Ie))
                .build();
        startForeground(1001, notification);
        SlothChatManager.getInstance().checkCoreServiceState();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

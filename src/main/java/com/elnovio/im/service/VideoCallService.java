package com.elnovio.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnovio.lover.R;

/**
 * Foreground service that keeps the process alive while a video call or room runs, with an ongoing
 * notification; started with startCall and stopped with stopCall.
 */
public class VideoCallService extends Service {
    static final String CHANNEL = "call_service";
    private static final int NOTIFICATION_ID = 0x7017;

    public static void startCall(Context context) {
        context.startService(new Intent(context, VideoCallService.class));
    }

    public static void stopCall(Context context) {
        context.stopService(new Intent(context, VideoCallService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, ongoing(this, getString(R.string.Zh)));
        return START_NOT_STICKY;
    }

    static Notification ongoing(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(context, CHANNEL).setContentTitle(text).setSmallIcon(R.mipmap.k).setOngoing(true).build();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

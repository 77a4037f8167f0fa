package com.elnovio.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnovio.lover.R;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Foreground service that keeps a voice call or voice room alive: startCall/stopCall for a call;
 * attach/detach for screens that share it, the service stops when the last one detaches.
 */
public class VoiceCallService extends Service {
    private static final int NOTIFICATION_ID = 0x7019;
    private static final Set<Integer> attached = ConcurrentHashMap.newKeySet();

    public static void startCall(Context context) {
        context.startService(new Intent(context, VoiceCallService.class));
    }

    public static void stopCall(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, VoiceCallService.class));
        }
    }

    public static void attach(Context context) {
        attached.add(System.identityHashCode(context));
        startCall(context);
    }

    public static void detach(Context context) {
        attached.remove(System.identityHashCode(context));
        if (attached.isEmpty()) {
            stopCall(context);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, VideoCallService.ongoing(this, getString(R.string.S7)));
        return START_NOT_STICKY;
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

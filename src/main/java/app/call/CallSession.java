/*
 * Holds the state of the single active call in static fields shared by the call UI, plus an
 * ongoing notification that leads back to the call screen. Callers write the fields directly.
 * reset restores defaults and removes the notification, so ending a call through reset also clears
 * what the user sees in the status bar. Charging time is measured from chargeStartTime in
 * wall-clock milliseconds, and the floating call view reads it once per tick.
 */
package app.call;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSWallRuleModel;

public abstract class CallSession {
    /**
     * A fixed id means a repeated showNotification replaces the earlier notification instead of
     * stacking, and cancelNotification removes it.
     */
    private static final int NOTIFICATION_ID_CHAT_CALL = 12665;

    /**
     * Epoch milliseconds when charging began; a value of 0 or less makes getElapsedSeconds return
     * 0.
     */
    public static long chargeStartTime;
    public static boolean chargingActive;
    /**
     * audioReady and videoReady start as true and return to true on reset.
     */
    public static boolean audioReady = true;
    public static boolean videoReady = true;
    public static boolean muted;
    public static boolean speakerOn;
    public static long callId;
    /**
     * Milliseconds of call time already elapsed, which the floating view's chronometer uses as its
     * starting offset.
     */
    public static long startElapsed;
    public static boolean ringing;
    public static SimpleUser peerUser;
    public static SSWallRuleModel wallRule;
    public static String chatRoomId;
    public static Conversation conversation;
    public static boolean videoEnabled;
    public static CallController presenter;
    /**
     * When armed, the floating view ends the call on the first chronometer tick at or after
     * timeoutAt (epoch milliseconds).
     */
    public static boolean timeoutArmed;
    public static long timeoutAt;

    /**
     * chargeStartTime and callId are not cleared here; every other listed field goes back to its
     * default.
     */
    public static void reset() {
        audioReady = true;
        videoReady = true;
        muted = false;
        speakerOn = false;
        conversation = null;
        presenter = null;
        startElapsed = 0;
        ringing = false;
        videoEnabled = false;
        chargingActive = false;
        peerUser = null;
        wallRule = null;
        chatRoomId = null;
        timeoutArmed = false;
        timeoutAt = 0;

        // Runs last, so the ongoing notification disappears together with the cleared state.
        cancelNotification();
    }

    /**
     * Whole seconds since chargeStartTime, rounded down: started 61500 ms ago gives 61, and 999 ms
     * gives 0.
     */
    public static int getElapsedSeconds() {
        if (chargeStartTime <= 0) {
            return 0;
        }
        return (int) Math.floor((System.currentTimeMillis() - chargeStartTime) / 1000.0);
    }

    public static void showNotification() {
        try {
            // The intent opens the call activity with the recover flag set; the activity is looked
            // up at each use through resolveContext.
            Intent startChatIntent = new Intent(resolveContext(), VoiceCallActivity.class);
            // A tap brings back the running call from the fields saved here.
            startChatIntent.putExtra("com.elnovio.im.RECOVER", true);

            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is passed there and no flags before it.
            PendingIntent startChatPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getActivity(resolveContext(), 0, startChatIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(resolveContext(), 0, startChatIntent, 0);
            // Posted on the "audio_chat" channel as ongoing and not auto-cancelled, so it stays in
            // place until cancelNotification runs.
            Notification notification = new Notification.Builder(resolveContext(), "audio_chat")
                    .setAutoCancel(false)
                    .setContentTitle("语音聊天")
                    .setContentText("当前正在语音通话...")
                    .setContentIntent(startChatPendingIntent)
                    .setSmallIcon(
                            R.mipmap.ic_notification
                    )
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .build();
            NotificationManager manager = (NotificationManager) resolveContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure while building or posting is logged and swallowed, so a caller never
            // sees an exception from here.
            manager.notify(NOTIFICATION_ID_CHAT_CALL, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling when nothing is shown has no effect, which is why reset may call this
     * unconditionally.
     */
    public static void cancelNotification() {
        try {
            NotificationManager manager = (NotificationManager) resolveContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID_CHAT_CALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the foreground activity and falls back to the application context when no activity
     * is current.
     */
    private static Context resolveContext() {
        Activity activity = SessionManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        return LoverApplication.getInstance();
    }
}

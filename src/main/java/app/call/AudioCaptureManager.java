/*
 * Keeps a single audio capture running through the AudioCapture service and fans each captured PCM
 * chunk out to listeners registered by call id. startCapture launches the service with the result
 * intent and installs a callback. That callback updates the shared recording flag and last-record
 * timestamp and forwards data or the stop event to every listener. stopCapture only sends the stop
 * action; the flag is cleared when the service reports onStop. canStartCapture and startCapture
 * share one 3-second rule: a capture that has sent no data for 3 s no longer blocks a new start.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.audio.AudioCapture;
import com.elnovio.manager.SessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public abstract class AudioCaptureManager {
    /**
     * Timestamp in epoch milliseconds that isAudioActive compares against; while it stays at its
     * default 0, isAudioActive returns false.
     */
    public static long lastAudioTime;

    /**
     * Maps call id (autoboxed Long) to AudioDataListener; Hashtable synchronizes each single
     * operation, and putting the same id again replaces the earlier listener.
     */
    private static Hashtable listeners = new Hashtable();

    /**
     * True when lastAudioTime lies less than 3000 ms in the past, e.g. a value 2500 ms old gives
     * true and one 3000 ms old gives false.
     */
    public static boolean isAudioActive() {
        long delta = System.currentTimeMillis() - lastAudioTime;
        return delta < 3000;
    }

    /**
     * onAudioData receives each captured chunk with its valid length; onStop is called once the
     * capture service reports that it stopped.
     */
    public interface AudioDataListener {
        void onAudioData(byte[] pcmData, int length);

        void onStop();
    }

    /**
     * Set by the first data chunk rather than by startCapture, so it stays false until audio
     * actually arrives.
     */
    private static boolean recording;
    private static long lastRecordTime;

    public static boolean startCapture(Intent projectionResultData) {
        // Refuses only while data is still flowing: with recording true and the last chunk 1200 ms
        // old this returns false, but at 3500 ms a new start proceeds even though onStop never
        // came.
        if (recording && System.currentTimeMillis() - lastRecordTime < 3000) {
            return false;
        }
        try {
            Context ctx = resolveContext();
            if (ctx == null) {
                return false;
            }
            // startForegroundService lets the service run in the background, and the service must
            // then call startForeground soon after. The result intent travels to it as an extra.
            ctx.startForegroundService(new Intent(ctx, AudioCapture.class)
                    .setAction(AudioCapture.ACTION_START_SYNCH_VOICE)
                    .putExtra(AudioCapture.EXTRA_RESULT_DATA, projectionResultData));
            // A new callback is installed on every successful start and routes service events into
            // the shared state and the listeners.
            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
                @Override
                public void onAudioInfo() {

                }

                @Override
                public void onRecord(byte[] data, int length) {
                    recording = true;
                    lastRecordTime = System.currentTimeMillis();
                    if (listeners == null || listeners.isEmpty()) {
                        return;
                    }
                    // Iterates a copy of the values, so a listener may add or remove listeners
                    // during delivery. An exception from one listener is logged and the rest still
                    // receive the chunk.
                    Collection lx = new ArrayList(listeners.values());
                    for (Object listener : lx) {
                        if (listener != null) {
                            try {
                                ((AudioDataListener) listener).onAudioData(data, length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onStop() {
                    // Clearing both fields lets canStartCapture return true at once instead of
                    // waiting out the 3-second window.
                    recording = false;
                    lastRecordTime = 0;
                    if (listeners == null || listeners.isEmpty()) {
                        return;
                    }
                    Collection lx = listeners.values();
                    for (Object listener : lx) {
                        if (listener != null) {
                            try {
                                ((AudioDataListener) listener).onStop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // False when blocked, when no context exists, or when starting threw.
        return true;
    }

    /**
     * Only asks the service to stop; recording is left as is until the service invokes onStop.
     * Failures are logged and swallowed.
     */
    public static void stopCapture() {
        try {
            Context ctx = resolveContext();
            if (ctx != null) {
                Intent captureIntent = new Intent(ctx, AudioCapture.class)
                        .setAction(AudioCapture.ACTION_STOP);
                ctx.startService(captureIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener must not be null, because Hashtable.put rejects null values with a
     * NullPointerException that is not caught here.
     */
    public static void addListener(long callId, AudioDataListener listener) {
        if (listeners != null) {
            listeners.put(callId, listener);
        }
    }

    public static void removeListener(long callId) {
        try {
            if (listeners != null && listeners.containsKey(callId)) {
                listeners.remove(callId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same condition startCapture checks, so a true result means startCapture will not be blocked
     * by an ongoing capture.
     */
    public static boolean canStartCapture() {
        return !recording || System.currentTimeMillis() - lastRecordTime >= 3000;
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

/*
 * Starts and stops an audio capture service and fans its recorded chunks out to registered
 * listeners. startCapture launches the service with the given result intent as an extra and
 * installs one IAudioRecord callback; that callback keeps the shared recording flag and
 * lastRecordTime current and hands each chunk or stop event to every listener. Listeners live in a
 * static table keyed by a long id, so callers pair addListener with removeListener under the same
 * id. getContext supplies the current activity, or the application when there is none.
 */
package com.elnovio.room.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.audio.AudioCapture;
import com.elnovio.manager.SessionManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class AudioCaptureHub {
    /**
     * Keys are autoboxed Long values; removeListener boxes its id the same way so remove finds the
     * entry put by addListener.
     */
    private static Hashtable listeners = new Hashtable();
    /**
     * Set by the first chunk and cleared by onStop; together with lastRecordTime it decides
     * whether a new start is refused.
     */
    private static boolean recording;
    private static long lastRecordTime;
    public static long lastStartTime;

    public static interface AudioDataListener {
        void onAudioData(byte[] data, int len);
        void onStop();
    }

    private static Context getContext() {
        Activity activity = SessionManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        return LoverApplication.getInstance();
    }

    public static void stopCapture() {
        try {
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, AudioCapture.class).setAction(AudioCapture.ACTION_STOP);
                context.startService(intent);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static boolean wasRecentlyStarted() {
        // With lastStartTime still 0 this is false, since the elapsed time is the whole epoch
        // clock.
        return System.currentTimeMillis() - lastStartTime < 3000L;
    }

    public static boolean canRestart() {
        if (!recording) {
            return true;
        }
        // A stream that has sent no chunk for 3000 ms counts as stalled, so a restart is allowed
        // even while recording is still true.
        return System.currentTimeMillis() - lastRecordTime >= 3000L;
    }

    public static void addListener(long id, AudioDataListener listener) {
        if (listeners != null) {
            listeners.put(id, listener);
        }
    }

    public static boolean startCapture(Intent result) {
        // Example: recording with the last chunk 1200 ms ago returns false; 3500 ms ago it goes on
        // and starts the service again.
        if (recording && System.currentTimeMillis() - lastRecordTime < 3000L) {
            return false;
        }
        try {
            Context context = getContext();
            if (context == null) {
                return false;
            }
            Intent intent = new Intent(context, AudioCapture.class)
                    .setAction(AudioCapture.ACTION_START_SYNCH_VOICE)
                    .putExtra(AudioCapture.EXTRA_RESULT_DATA, result);
            context.startForegroundService(intent);
            AudioCapture.setRecord(new AudioCapture.IAudioRecord() {
                @Override
                public void onAudioInfo() {
                }

                @Override
                public void onRecord(byte[] data, int len) {
                    recording = true;
                    lastRecordTime = System.currentTimeMillis();
                    if (listeners != null && !listeners.isEmpty()) {
                        // Iterating a copy of the values means a listener that adds or removes
                        // itself during the callback does not disturb this loop.
                        Iterator iterator = new ArrayList(listeners.values()).iterator();
                        while (iterator.hasNext()) {
                            AudioDataListener listener = (AudioDataListener) iterator.next();
                            if (listener != null) {
                                // Each listener gets its own try, so one that throws does not stop
                                // later listeners from receiving the chunk.
                                try {
                                    listener.onAudioData(data, len);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStop() {
                    recording = false;
                    // Resetting to 0 makes canRestart and startCapture accept the next start at
                    // once.
                    lastRecordTime = 0;
                    if (listeners != null && !listeners.isEmpty()) {
                        Iterator iterator = new ArrayList(listeners.values()).iterator();
                        while (iterator.hasNext()) {
                            AudioDataListener listener = (AudioDataListener) iterator.next();
                            if (listener != null) {
                                try {
                                    listener.onStop();
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return true;
    }

    public static void removeListener(long id) {
        try {
            if (listeners != null && listeners.containsKey(id)) {
                Long key = id;
                listeners.remove(key);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}

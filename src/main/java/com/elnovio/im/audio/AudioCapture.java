package com.elnovio.im.audio;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;


/**
 * Foreground service that records what other apps play (a MediaProjection, Android 10+) during a
 * screen share, handing 16-bit PCM chunks to the record callback; ACTION_STOP ends it.
 */
public class AudioCapture extends Service {
    public static final String ACTION_START_SYNCH_VOICE = "com.elnovio.im.audio.START_SYNCH_VOICE";
    public static final String ACTION_STOP = "com.elnovio.im.audio.STOP";
    public static final String EXTRA_RESULT_DATA = "result_data";
    private static final int SAMPLE_RATE = 44100;

    public interface IAudioRecord {
        void onAudioInfo();

        void onRecord(byte[] data, int length);

        void onStop();
    }

    private static volatile IAudioRecord record;
    private MediaProjection projection;
    private AudioRecord audioRecord;
    private Thread reader;

    public static void setRecord(IAudioRecord callback) {
        record = callback;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopCapture();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_START_SYNCH_VOICE.equals(intent.getAction())) {
            startForeground(0x7117, new android.app.Notification.Builder(this, "call_service")
                    .setSmallIcon(com.elnovio.lover.R.mipmap.k).setOngoing(true).build());
            Intent data = intent.getParcelableExtra(EXTRA_RESULT_DATA);
            startCapture(data);
        }
        return START_NOT_STICKY;
    }

    private void startCapture(Intent resultData) {
        stopCapture();
        if (resultData == null || android.os.Build.VERSION.SDK_INT < 29) {
            return;
        }
        try {
            MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = mpm.getMediaProjection(Activity.RESULT_OK, resultData);
            AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_IN_STEREO).build();
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(size * 2)
                    .setAudioPlaybackCaptureConfig(AudioPlaybackCaptureHelper.createPlaybackCaptureBuilder(projection)
                            .addMatchingUsage(android.media.AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(android.media.AudioAttributes.USAGE_GAME).build())
                    .build();
            audioRecord.startRecording();
            if (record != null) {
                record.onAudioInfo();
            }
            final AudioRecord running = audioRecord;
            reader = new Thread(() -> {
                byte[] buf = new byte[size];
                while (running.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int n = running.read(buf, 0, buf.length);
                    IAudioRecord cb = record;
                    if (n > 0 && cb != null) {
                        cb.onRecord(buf, n);
                    } else if (n < 0) {
                        break;
                    }
                }
            }, "AudioCapture");
            reader.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopCapture();
        }
    }

    private void stopCapture() {
        if (record != null) {
            record.onStop();
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (Exception ignored) {
            }
            audioRecord = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        reader = null;
    }

    @Override
    public void onDestroy() {
        stopCapture();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

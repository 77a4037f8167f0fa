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
 * screen share, encoding it to AAC (ADTS frames, as AacPlayer plays them) for the record callback; ACTION_STOP ends it.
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
    private android.media.MediaCodec encoder;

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
            android.media.MediaFormat aac = android.media.MediaFormat.createAudioFormat(android.media.MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 2);
            aac.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE, android.media.MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            aac.setInteger(android.media.MediaFormat.KEY_BIT_RATE, 128000);
            encoder = android.media.MediaCodec.createEncoderByType(android.media.MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(aac, null, null, android.media.MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            final android.media.MediaCodec runningEncoder = encoder;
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
                        encode(runningEncoder, buf, n, cb);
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

    /** Feeds one PCM chunk to the encoder and hands on each AAC frame it has ready, with its ADTS header. */
    private static void encode(android.media.MediaCodec codec, byte[] pcm, int length, IAudioRecord cb) {
        try {
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                java.nio.ByteBuffer b = codec.getInputBuffer(in);
                b.clear();
                b.put(pcm, 0, Math.min(length, b.remaining()));
                codec.queueInputBuffer(in, 0, b.position(), System.nanoTime() / 1000, 0);
            }
            android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
            int out;
            while ((out = codec.dequeueOutputBuffer(info, 0)) != android.media.MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out < 0) continue; // the output format or buffers changed
                if (info.size > 0 && (info.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    int len = info.size + 7; // AAC LC, 44.1 kHz (index 4), 2 channels
                    byte[] frame = {(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | (len >> 11)), (byte) ((len >> 3) & 0xFF), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC};
                    frame = java.util.Arrays.copyOf(frame, len);
                    java.nio.ByteBuffer o = codec.getOutputBuffer(out);
                    o.position(info.offset);
                    o.get(frame, 7, info.size);
                    cb.onRecord(frame, len);
                }
                codec.releaseOutputBuffer(out, false);
            }
        } catch (IllegalStateException e) {
            // the encoder was released by stopCapture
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
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (Exception ignored) {
            }
            encoder = null;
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

package com.elnovio.im.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Plays the AAC (ADTS) audio chunks a room relays: MediaCodec decodes them to 16-bit PCM played by
 * PcmAudioTrack. While ignored (the user's own voice playing), chunks are dropped.
 */
public class AacPlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final AacPlayer instance = new AacPlayer();

    private MediaCodec decoder;
    private PcmAudioTrack track;
    private volatile boolean ignore;
    private int volume = 100;

    public static AacPlayer getInstance() {
        return instance;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /** Volume in percent (0-100). */
    public synchronized void changeVolume(int percent) {
        volume = percent;
        if (track != null) {
            track.changeVolume(percent);
        }
    }

    private void start() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 2);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        decoder.configure(format, null, null, 0);
        decoder.start();
        track = new PcmAudioTrack(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track.init();
        track.changeVolume(volume);
    }

    /** Decodes one chunk and plays what comes out. */
    public synchronized void decode(byte[] data, int offset, int length) {
        if (ignore || data == null || length <= 0) {
            return;
        }
        try {
            if (decoder == null) {
                start();
            }
            int in = decoder.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(in);
                buffer.clear();
                buffer.put(data, offset, length);
                decoder.queueInputBuffer(in, 0, length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out;
            while ((out = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
                ByteBuffer pcm = decoder.getOutputBuffer(out);
                byte[] chunk = new byte[info.size];
                pcm.position(info.offset);
                pcm.get(chunk);
                track.playAudioTrack(chunk, 0, chunk.length);
                decoder.releaseOutputBuffer(out, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public synchronized void stop() {
        if (decoder != null) {
            try {
                decoder.stop();
                decoder.release();
            } catch (Exception ignored) {
            }
            decoder = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }
}

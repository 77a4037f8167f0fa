/*
 * Plays raw PCM audio by streaming bytes into an Android AudioTrack. The constructor only records
 * sample rate, channel config and sample format. init builds a music-stream track with the minimum
 * buffer size for those settings and starts it, after which playAudioTrack writes chunks and
 * changeVolume scales output. release stops and frees the track, and init calls it first, so a
 * repeated init replaces the old track.
 */
package com.elnovio.im.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * 播放pcm数据的AudioTrack
 */
public class PcmAudioTrack {
    private int mFrequency;
    private int mChannel;
    private int mSampBit;
    private AudioTrack mAudioTrack;

    public PcmAudioTrack(int mFrequency, int mChannel, int mSampBit) {
        this.mFrequency = mFrequency;
        this.mChannel = mChannel;
        this.mSampBit = mSampBit;
    }

    /**
     * 设置音量
     *
     * @param percent 音量百分比
     */
    public void changeVolume(int percent) {
        if (mAudioTrack != null) {
            // The percentage is mapped to the track's gain scale, so 50 becomes 0.5f and 100
            // becomes 1.0f.
            float volume = percent / 100f;
            mAudioTrack.setVolume(volume);
        }
    }

    /**
     * 获得AudioTrack需要的最小缓冲区大小
     *
     * @return 最小字节数
     */
    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
    }

    /**
     * 初始化PcmAudioTrack
     */
    public void init() {
        if (mAudioTrack != null) release();
        try {
            int minBufferSize = getMinBufferSize();
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency,
                    mChannel, mSampBit, minBufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放pcm数据
     *
     * @param buf 数据源
     * @param off 偏移量
     * @param len 播放长度
     */
    public void playAudioTrack(byte[] buf, int off, int len) {
        // Null or empty buffers are ignored; off and len go to the track unchecked, and write
        // errors are only logged.
        if (buf == null || buf.length == 0) return;
        try {
            mAudioTrack.write(buf, off, len);
        } catch (Exception e) {
            Log.e("PcmAudioTrack", "AudioTrack Exception : " + e.toString());
        }
    }

    /**
     * 释放PcmAudioTrack
     */
    public void release() {
        if (mAudioTrack != null) {
            // Stop and release are guarded separately, so a failing stop still lets release run.
            try {
                mAudioTrack.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video in a chat bubble or an editor preview: setVideoPath(path, loop) prepares it (looping
 * when asked); a tap can toggle play and pause.
 */
public class ImSmartVideoView extends VideoView {

    private boolean loop;

    public ImSmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> mp.setLooping(loop));
    }

    public void setVideoPath(String path, boolean loop) {
        this.loop = loop;
        setVideoPath(path);
    }

    public void setVideo(String path, boolean loop) {
        setVideoPath(path, loop);
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void release() {
        stopPlayback();
    }
}

// Stand-in for the SVGA animation player (renderer: state and callbacks, no frames): a view that "plays" an animation for its length and reports steps and the end.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler main = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private int frame;
    private int loopsDone;
    private boolean animating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!animating || videoItem == null) {
                return;
            }
            frame++;
            if (frame >= videoItem.getFrames()) {
                loopsDone++;
                if (loops > 0 && loopsDone >= loops) {
                    animating = false;
                    if (callback != null) callback.onFinished();
                    return;
                }
                frame = 0;
                if (callback != null) callback.onRepeat();
            }
            double percentage = (frame + 1) / (double) videoItem.getFrames();
            if (callback != null) callback.onStep(frame, percentage);
            main.postDelayed(this, 1000L / Math.max(1, videoItem.getFPS()));
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        stepToFrame(0, true);
    }

    /** Goes to a frame; andPlay starts playing from there. */
    public void stepToFrame(int frame, boolean andPlay) {
        main.removeCallbacks(tick);
        this.frame = frame;
        this.loopsDone = 0;
        this.animating = andPlay && videoItem != null;
        if (animating) {
            main.post(tick);
        }
    }

    public void stopAnimation(boolean clear) {
        main.removeCallbacks(tick);
        boolean was = animating;
        animating = false;
        if (clear) {
            videoItem = null;
        }
        if (was) {
            if (callback != null) callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(false);
    }
}

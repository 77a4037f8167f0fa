package com.elnovio.customview.MusicCut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The music cut strip: the whole track across the view and a window (clip 0) as long as the
 * video span that the user drags along it. Moving the window reports the offset and its start in
 * ms; letting go reports the cut (clip index, start and end in ms).
 */
public class MusicCutClipsView extends ViewGroup {

    public interface OnCutListener {
        void onScrollChanged(long offset, long progress);

        void onCut(int index, long start, long end);
    }

    private long span;
    private long trackLength;
    private long start;
    private float downX;
    private long downStart;
    private OnCutListener listener;

    public MusicCutClipsView(Context context) {
        super(context);
    }

    public MusicCutClipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutListener(OnCutListener listener) {
        this.listener = listener;
    }

    /** Builds the strip for a track of trackLength ms with a window of span ms at its start. */
    public void initClips(long span, long trackLength) {
        removeAllViews();
        this.trackLength = Math.max(1, trackLength);
        this.span = Math.min(span, this.trackLength);
        this.start = 0;
        View track = new View(getContext());
        track.setBackgroundColor(0xffdddddd);
        addView(track);
        View window = new View(getContext());
        window.setBackgroundColor(0x994fc3f7);
        addView(window);
        requestLayout();
        cut();
    }

    public void setClipsLength(long span) {
        this.span = Math.min(span, trackLength);
        this.start = Math.min(start, trackLength - this.span);
        requestLayout();
        cut();
    }

    public void setScrollPosition(int startMs) {
        this.start = Math.max(0, Math.min(startMs, trackLength - span));
        requestLayout();
    }

    private float pxPerMs() {
        return trackLength <= 0 ? 0 : (float) getWidth() / trackLength;
    }

    private void cut() {
        if (listener != null && getChildCount() > 0) {
            listener.onCut(0, start, start + span);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) {
            return;
        }
        int h = b - t;
        getChildAt(0).layout(0, h / 4, r - l, h * 3 / 4);
        int left = Math.round(start * pxPerMs());
        getChildAt(1).layout(left, 0, left + Math.round(span * pxPerMs()), h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2 || pxPerMs() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStart = start;
                return true;
            case MotionEvent.ACTION_MOVE:
                long moved = (long) ((event.getX() - downX) / pxPerMs());
                start = Math.max(0, Math.min(downStart + moved, trackLength - span));
                requestLayout();
                if (listener != null) {
                    listener.onScrollChanged((long) (start * pxPerMs()), start);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cut();
                return true;
            default:
                return false;
        }
    }
}

package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The image viewer's picture: a WebImageView that zooms (pinch, or a double tap between 1x and
 * 2x) and, zoomed in, pans with the finger. Taps and long presses still reach its listeners.
 */
public class TouchImageView extends WebImageView {
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) {
                    return false;
                }
                float limitX = getWidth() * (scale - 1) / 2;
                float limitY = getHeight() * (scale - 1) / 2;
                setTranslationX(Math.max(-limitX, Math.min(limitX, getTranslationX() - dx)));
                setTranslationY(Math.max(-limitY, Math.min(limitY, getTranslationY() - dy)));
                return true;
            }
        });
    }

    private void zoomTo(float value) {
        scale = Math.max(1f, Math.min(MAX_SCALE, value));
        setScaleX(scale);
        setScaleY(scale);
        float limitX = getWidth() * (scale - 1) / 2;
        float limitY = getHeight() * (scale - 1) / 2;
        setTranslationX(Math.max(-limitX, Math.min(limitX, getTranslationX())));
        setTranslationY(Math.max(-limitY, Math.min(limitY, getTranslationY())));
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (scale > 1f && getParent() != null) {
            // zoomed in, the picture pans instead of the pager turning
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event) || handled || scale > 1f;
    }
}

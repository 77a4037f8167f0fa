package com.elnovio.customview.videoEditView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import timeline.OnTimeHandleListener;
import timeline.TimelineListener;

/**
 * The editor's time bar over the whole video (0..max ms) with marker A and, in A-B mode, marker
 * B (-1 while unset); the span between them is highlighted and a line shows the playback
 * position. Dragging a marker moves it; every change of a marker (type 1 for A, 2 for B) is
 * reported, a touch on a marker is reported as a selection, and the end of a drag as finished.
 */
public class VideoEditTimelineView extends View {

    public enum EditMode {
        EDIT_A,
        EDIT_AB
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EditMode editMode = EditMode.EDIT_AB;
    private int max;
    private int timeA;
    private int timeB = -1;
    private int progress;
    private int dragging;
    private TimelineListener timelineListener;
    private OnTimeHandleListener handleListener;

    public VideoEditTimelineView(Context context) {
        this(context, null);
    }

    public VideoEditTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    public void setListener(OnTimeHandleListener listener) {
        this.handleListener = listener;
    }

    public void setEditMode(EditMode mode) {
        this.editMode = mode;
        invalidate();
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    /** A new length: the markers stay inside it; keep false also moves B to the new end. */
    public void updateMax(int max, boolean keep) {
        setMax(max);
        if (timeA > this.max) {
            setTimeA(this.max);
        }
        if (timeB > this.max || (!keep && timeB != -1)) {
            setTimeB(this.max);
        }
    }

    public void updateProgress(int progress, boolean redraw) {
        this.progress = Math.max(0, Math.min(progress, max));
        if (redraw) {
            invalidate();
        }
    }

    public void reset() {
        timeA = 0;
        timeB = -1;
        progress = 0;
        invalidate();
    }

    public int getTimeA() {
        return timeA;
    }

    public int getTimeB() {
        return timeB;
    }

    public void setTimeA(int time) {
        int t = Math.max(0, Math.min(time, max));
        if (t != timeA) {
            timeA = t;
            changed(1, t);
        }
        invalidate();
    }

    public void setTimeB(int time) {
        int t = Math.max(0, Math.min(time, max));
        if (t != timeB) {
            timeB = t;
            changed(2, t);
        }
        invalidate();
    }

    /** Puts B at the end of the video. */
    public void initTimeB() {
        setTimeB(max);
    }

    public void clearTimeB() {
        timeB = -1;
        invalidate();
    }

    private void changed(int type, int time) {
        if (timelineListener != null) {
            timelineListener.onTimeChanged(type, time);
        }
        if (handleListener != null) {
            handleListener.onTimeChanged(type, time);
        }
    }

    private float margin() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    private float xOf(int time) {
        float width = getWidth() - 2 * margin();
        return margin() + (max <= 0 ? 0 : width * time / max);
    }

    private int timeAt(float x) {
        float width = getWidth() - 2 * margin();
        if (width <= 0 || max <= 0) {
            return 0;
        }
        return Math.round(Math.max(0, Math.min(1, (x - margin()) / width)) * max);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (timelineListener != null) {
            timelineListener.onWidthChanged(w, max);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float bar = getHeight() / 4f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(margin(), mid - bar / 2, getWidth() - margin(), mid + bar / 2, paint);
        boolean ab = editMode == EditMode.EDIT_AB && timeB != -1;
        if (ab) {
            paint.setColor(0xff4fc3f7);
            canvas.drawRect(xOf(timeA), mid - bar / 2, xOf(timeB), mid + bar / 2, paint);
        }
        paint.setColor(0xffff5a5f);
        canvas.drawRect(xOf(timeA) - 3, 0, xOf(timeA) + 3, getHeight(), paint);
        if (ab) {
            paint.setColor(0xff43a047);
            canvas.drawRect(xOf(timeB) - 3, 0, xOf(timeB) + 3, getHeight(), paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(xOf(progress) - 1, mid - bar, xOf(progress) + 1, mid + bar, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int time = timeAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean hasB = editMode == EditMode.EDIT_AB && timeB != -1;
                dragging = hasB && Math.abs(event.getX() - xOf(timeB)) < Math.abs(event.getX() - xOf(timeA)) ? 2 : 1;
                if (handleListener != null) {
                    handleListener.onTimeSelected(dragging, dragging == 1 ? timeA : timeB);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setTimeA(timeB != -1 && editMode == EditMode.EDIT_AB ? Math.min(time, timeB) : time);
                } else if (dragging == 2) {
                    setTimeB(Math.max(time, timeA));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0 && timelineListener != null) {
                    timelineListener.onEditFinished(dragging, dragging == 1 ? timeA : timeB);
                }
                dragging = 0;
                return true;
            default:
                return false;
        }
    }
}

package com.elnovio.ffmpeg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovio.ffmpeg.model.Subtitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import overlay.SubtitleView;

/**
 * The square layer over the edited video (one screen width a side) that holds the subtitles.
 * Outside edit mode a subtitle shows only while the current time lies in its span; in edit mode
 * the selected one always shows and can be dragged. Each subtitle is rendered to a PNG with its
 * rect in overlay coordinates, which is what VideoUtils.addSubtitles burns into the video.
 */
public class SubOverlayView extends FrameLayout {

    public interface OnOverlayListener {
        void onViewSelected(SubtitleView subtitleView);

        void onEditingChanged(boolean editing);

        void onViewMoved(SubtitleView subtitleView);

        void onViewDeleted(SubtitleView subtitleView);
    }

    private final List<SubtitleView> views = new ArrayList<>();
    private boolean editMode = true;
    private int currentTime;
    private SubtitleView selectedView;
    private OnOverlayListener listener;

    public SubOverlayView(Context context) {
        super(context);
    }

    public SubOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    public void setOnOverlayListener(OnOverlayListener listener) {
        this.listener = listener;
    }

    public void setCurrentTime(int time) {
        currentTime = time;
        refresh();
    }

    public void updateProgress(int time) {
        setCurrentTime(time);
    }

    public List<Subtitle> getSubtitles() {
        List<Subtitle> list = new ArrayList<>();
        for (SubtitleView v : views) {
            if (!v.isRenderedForExport()) {
                render(v);
            }
            list.add(v.getSubtitle());
        }
        return list;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        for (SubtitleView v : views) {
            removeView(v);
        }
        views.clear();
        selectedView = null;
        if (subtitles != null) {
            for (Subtitle s : subtitles) {
                addSubtitle(s);
            }
        }
    }

    public void addSubtitle(Subtitle subtitle) {
        final SubtitleView v = new SubtitleView(getContext());
        v.setSubtitle(subtitle);
        views.add(v);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        place(v);
        v.setOnTouchListener(new DragListener(v));
        refresh();
    }

    public void removeSubtitle(int index) {
        if (index < 0 || index >= views.size()) {
            return;
        }
        SubtitleView v = views.remove(index);
        removeView(v);
        if (v == selectedView) {
            setSelectedView(null);
        }
        if (listener != null) {
            listener.onViewDeleted(v);
        }
    }

    public SubtitleView getSubtitleView(int index) {
        return index >= 0 && index < views.size() ? views.get(index) : null;
    }

    public void setSelectedView(SubtitleView view) {
        boolean changed = selectedView != view;
        selectedView = view;
        for (SubtitleView v : views) {
            v.setBackgroundColor(v == view ? 0x55ffffff : Color.TRANSPARENT);
        }
        refresh();
        if (changed && listener != null) {
            listener.onEditingChanged(view != null);
        }
    }

    /** Shows each subtitle by the current time and mode, and places it by its rect. */
    public void refresh() {
        for (SubtitleView v : views) {
            Subtitle s = v.getSubtitle();
            v.setText(s.getText());
            boolean inSpan = currentTime >= s.getStartTime() && currentTime <= s.getEndTime();
            v.setVisibility(inSpan || (editMode && v == selectedView) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private int side() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(3, 1, 1, Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        return paint;
    }

    /** Puts a view where its subtitle's rect says, or centred near the bottom when it has none. */
    private void place(SubtitleView v) {
        RectF r = v.getSubtitle().getRect();
        if (r.width() <= 0) {
            Paint paint = textPaint();
            float w = paint.measureText(String.valueOf(v.getSubtitle().getText()));
            float h = paint.getFontSpacing();
            int side = side();
            r = new RectF((side - w) / 2, side * 0.8f, (side + w) / 2, side * 0.8f + h);
            v.getSubtitle().setRect(r);
        }
        v.setX(r.left);
        v.setY(r.top);
    }

    /** Draws the text to a PNG the size of its rect and stores the path and rect. */
    private void render(SubtitleView v) {
        Subtitle s = v.getSubtitle();
        String text = String.valueOf(s.getText());
        Paint paint = textPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = Math.max(1, (int) Math.ceil(paint.measureText(text)) + 4);
        int h = Math.max(1, (int) Math.ceil(fm.bottom - fm.top) + 4);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 2, 2 - fm.top, paint);
        File dir = new File(getContext().getCacheDir(), "subtitles");
        dir.mkdirs();
        File file = new File(dir, "sub_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not encode subtitle image");
            }
        } catch (Exception e) {
            // Left unrendered, without an image path: export refuses it and a later call retries.
            file.delete();
            s.setImagePath(null);
            return;
        }
        float x = v.getX(), y = v.getY();
        s.setRect(new RectF(x, y, x + w, y + h));
        s.setImagePath(file.getAbsolutePath());
        v.markRendered();
    }

    private class DragListener implements OnTouchListener {
        private final SubtitleView view;
        private float downX, downY, startX, startY;
        private boolean moved;

        DragListener(SubtitleView view) {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (!editMode) {
                return false;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = view.getX();
                    startY = view.getY();
                    moved = false;
                    setSelectedView(view);
                    if (listener != null) {
                        listener.onViewSelected(view);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float nx = Math.max(0, Math.min(side() - view.getWidth(), startX + e.getRawX() - downX));
                    float ny = Math.max(0, Math.min(side() - view.getHeight(), startY + e.getRawY() - downY));
                    view.setX(nx);
                    view.setY(ny);
                    moved = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved) {
                        Subtitle s = view.getSubtitle();
                        RectF r = s.getRect();
                        s.setRect(new RectF(view.getX(), view.getY(), view.getX() + r.width(), view.getY() + r.height()));
                        view.clearRendered();
                        if (listener != null) {
                            listener.onViewMoved(view);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}

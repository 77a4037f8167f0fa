package com.elnovio.musiclist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lyric page of the player: the lines of an LRC file, the line being sung in the middle and
 * highlighted. It follows the player's progress through MusicDataManager while it is attached.
 * When playable, a tap on a line reports that line and its time.
 */
public class MusicLyric extends View implements MusicDataManager.MusicPlaybackListener {

    public interface LyricClickListener {
        void onLyricClick(long time, String content);
    }

    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    static class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line o) {
            return Long.compare(time, o.time);
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String message;
    private float lineSpace;
    private int current = -1;
    private boolean playable;
    private LyricClickListener listener;

    public MusicLyric(Context context) {
        this(context, null);
    }

    public MusicLyric(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15);
        setLineSpace(15);
    }

    public void setLyricFile(File file, String charset) throws IOException {
        List<Line> parsed = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                charset == null ? "UTF-8" : charset))) {
            String row;
            while ((row = reader.readLine()) != null) {
                Matcher m = TIME.matcher(row);
                List<Long> times = new ArrayList<>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        String f = m.group(3);
                        ms += Long.parseLong(f) * (f.length() == 1 ? 100 : f.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = row.substring(end).trim();
                for (Long t : times) {
                    parsed.add(new Line(t, text));
                }
            }
        }
        Collections.sort(parsed);
        synchronized (lines) {
            lines.clear();
            lines.addAll(parsed);
        }
        message = null;
        current = -1;
        postInvalidate();
    }

    public void setLineSpace(float dp) {
        lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        postInvalidate();
    }

    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        postInvalidate();
    }

    public void showMessage(String message) {
        this.message = message;
        postInvalidate();
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setOnPlayerClickListener(LyricClickListener listener) {
        this.listener = listener;
    }

    /** The index of the last line that starts at or before time, -1 before the first. */
    int lineAt(long time) {
        int index = -1;
        synchronized (lines) {
            for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) {
                index = i;
            }
        }
        return index;
    }

    private float rowHeight() {
        return paint.getTextSize() + lineSpace;
    }

    @Override
    public void onProgressChanged(long currentTime) {
        int index = lineAt(currentTime);
        if (index != current) {
            current = index;
            postInvalidate();
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MusicDataManager.getInstance().addMetadataListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        MusicDataManager.getInstance().removeMetadataListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (message != null) {
            paint.setColor(Color.GRAY);
            canvas.drawText(message, cx, cy, paint);
            return;
        }
        synchronized (lines) {
            int center = Math.max(current, 0);
            for (int i = 0; i < lines.size(); i++) {
                float y = cy + (i - center) * rowHeight();
                if (y < -rowHeight() || y > getHeight() + rowHeight()) {
                    continue;
                }
                paint.setColor(i == current ? Color.WHITE : Color.GRAY);
                canvas.drawText(lines.get(i).text, cx, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!playable || listener == null || message != null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int offset = Math.round((event.getY() - getHeight() / 2f) / rowHeight());
            int index = Math.max(current, 0) + offset;
            Line line = null;
            synchronized (lines) {
                if (index >= 0 && index < lines.size()) {
                    line = lines.get(index);
                }
            }
            if (line != null) {
                listener.onLyricClick(line.time, line.text);
            }
        }
        return true;
    }
}

package com.elnovio.ffmpeg.model;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * A timed subtitle of the video editor: its text, its time span in ms, the PNG it was rendered
 * to and where that image stands on the square preview (screen-width coordinates). RectF is not
 * Serializable, so the rect travels as its four edges.
 */
public class Subtitle implements Serializable {

    private String text;
    private long startTime;
    private long endTime;
    private String imagePath;
    private float left, top, right, bottom;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public RectF getRect() {
        return new RectF(left, top, right, bottom);
    }

    public void setRect(RectF rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }
}

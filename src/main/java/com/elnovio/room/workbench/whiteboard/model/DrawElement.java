package com.elnovio.room.workbench.whiteboard.model;

import java.io.Serializable;

/**
 * One thing drawn on the whiteboard. toolType tells the kind ("pencil", "square", "text", … and
 * "recall"/"delete" for undo and clear).
 */
public class DrawElement implements Serializable {

    private String toolType;
    private long userId;
    private String id;
    /** seconds */
    private long time;

    public String getToolType() {
        return toolType;
    }

    public void setToolType(String toolType) {
        this.toolType = toolType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    protected void copyTo(DrawElement other) {
        other.toolType = toolType;
        other.userId = userId;
        other.id = id;
        other.time = time;
    }

    /** A copy with x coordinates divided by width and y coordinates by height. */
    public DrawElement gainNormalizationShape(int width, int height) {
        DrawElement copy = new DrawElement();
        copyTo(copy);
        return copy;
    }

    /** The reverse of gainNormalizationShape. */
    public DrawElement gainDeNormalizationShape(int width, int height) {
        return gainNormalizationShape(1, 1);
    }

    /** Divides (or with a factor above 1, multiplies) values; 0 sizes leave them as they are. */
    static float scale(float v, float size, boolean normalize) {
        if (size <= 0) {
            return v;
        }
        return normalize ? v / size : v * size;
    }
}

package com.elnovio.room.workbench.whiteboard.model;

/**
 * A free-hand stroke: points are x0, y0, x1, y1, … The eraser is a stroke in the board's colour.
 */
public class PathDrawElement extends DrawElement {

    private String color;
    private float strokeWidth;
    private int alpha = 255;
    private float[] points = new float[0];

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points == null ? new float[0] : points;
    }

    private PathDrawElement scaled(int width, int height, boolean normalize) {
        PathDrawElement copy = new PathDrawElement();
        copyTo(copy);
        copy.color = color;
        copy.alpha = alpha;
        copy.strokeWidth = scale(strokeWidth, width, normalize);
        copy.points = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            copy.points[i] = scale(points[i], i % 2 == 0 ? width : height, normalize);
        }
        return copy;
    }

    @Override
    public PathDrawElement gainNormalizationShape(int width, int height) {
        return scaled(width, height, true);
    }

    @Override
    public PathDrawElement gainDeNormalizationShape(int width, int height) {
        return scaled(width, height, false);
    }
}

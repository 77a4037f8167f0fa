package com.elnovio.room.workbench.whiteboard.model;

/**
 * A shape (square, circle, triangle, pentagon, star, arrow) drawn inside the box from the start
 * point to the end point; an arrow points from start to end.
 */
public class ShapeDrawElement extends DrawElement {

    private String color;
    private float strokeWidth;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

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

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    private ShapeDrawElement scaled(int width, int height, boolean normalize) {
        ShapeDrawElement copy = new ShapeDrawElement();
        copyTo(copy);
        copy.color = color;
        copy.strokeWidth = scale(strokeWidth, width, normalize);
        copy.startX = scale(startX, width, normalize);
        copy.endX = scale(endX, width, normalize);
        copy.startY = scale(startY, height, normalize);
        copy.endY = scale(endY, height, normalize);
        return copy;
    }

    @Override
    public ShapeDrawElement gainNormalizationShape(int width, int height) {
        return scaled(width, height, true);
    }

    @Override
    public ShapeDrawElement gainDeNormalizationShape(int width, int height) {
        return scaled(width, height, false);
    }
}

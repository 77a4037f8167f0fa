package com.elnovio.room.workbench.whiteboard.model;

/**
 * A text whose baseline starts at (x, y).
 */
public class TextDrawElement extends DrawElement {

    private String text;
    private String color;
    private float textSize;
    private float x;
    private float y;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    private TextDrawElement scaled(int width, int height, boolean normalize) {
        TextDrawElement copy = new TextDrawElement();
        copyTo(copy);
        copy.text = text;
        copy.color = color;
        copy.textSize = scale(textSize, width, normalize);
        copy.x = scale(x, width, normalize);
        copy.y = scale(y, height, normalize);
        return copy;
    }

    @Override
    public TextDrawElement gainNormalizationShape(int width, int height) {
        return scaled(width, height, true);
    }

    @Override
    public TextDrawElement gainDeNormalizationShape(int width, int height) {
        return scaled(width, height, false);
    }
}

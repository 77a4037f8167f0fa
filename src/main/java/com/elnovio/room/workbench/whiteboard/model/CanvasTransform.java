package com.elnovio.room.workbench.whiteboard.model;

import java.io.Serializable;

/**
 * The board's pan and zoom: a point p of the board shows at p * canvasScale + canvasOffset.
 */
public class CanvasTransform implements Serializable {

    private float[] canvasOffset = new float[]{0f, 0f};
    private float canvasScale = 1f;

    public float[] getCanvasOffset() {
        return canvasOffset;
    }

    public void setCanvasOffset(float[] canvasOffset) {
        this.canvasOffset = canvasOffset == null || canvasOffset.length < 2 ? new float[]{0f, 0f} : canvasOffset;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale <= 0 ? 1f : canvasScale;
    }

    private CanvasTransform scaled(int width, int height, boolean normalize) {
        CanvasTransform copy = new CanvasTransform();
        copy.canvasScale = canvasScale;
        copy.canvasOffset = new float[]{DrawElement.scale(canvasOffset[0], width, normalize),
                DrawElement.scale(canvasOffset[1], height, normalize)};
        return copy;
    }

    public CanvasTransform gainNormalizationShape(int width, int height) {
        return scaled(width, height, true);
    }

    public CanvasTransform gainDeNormalizationShape(int width, int height) {
        return scaled(width, height, false);
    }
}

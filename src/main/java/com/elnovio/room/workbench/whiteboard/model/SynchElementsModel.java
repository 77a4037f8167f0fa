package com.elnovio.room.workbench.whiteboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole board: its pan and zoom and every element, oldest first ("draw_info").
 */
public class SynchElementsModel implements Serializable {

    private float[] canvasOffset = new float[]{0f, 0f};
    private float canvasScale = 1f;
    private List<DrawElement> elements = new ArrayList<>();

    public float[] getCanvasOffset() {
        return canvasOffset;
    }

    public void setCanvasOffset(float[] canvasOffset) {
        this.canvasOffset = canvasOffset;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public List<DrawElement> getElements() {
        return elements;
    }

    public void setElements(List<DrawElement> elements) {
        this.elements = elements;
    }

    public void addElement(DrawElement element) {
        if (elements == null) {
            elements = new ArrayList<>();
        }
        elements.add(element);
    }

    private SynchElementsModel scaled(int width, int height, boolean normalize) {
        CanvasTransform t = new CanvasTransform();
        t.setCanvasOffset(canvasOffset);
        t.setCanvasScale(canvasScale);
        t = normalize ? t.gainNormalizationShape(width, height) : t.gainDeNormalizationShape(width, height);
        SynchElementsModel copy = new SynchElementsModel();
        copy.canvasOffset = t.getCanvasOffset();
        copy.canvasScale = t.getCanvasScale();
        if (elements != null) {
            for (DrawElement e : elements) {
                copy.elements.add(normalize ? e.gainNormalizationShape(width, height) : e.gainDeNormalizationShape(width, height));
            }
        }
        return copy;
    }

    public SynchElementsModel gainNormalizationShape(int width, int height) {
        return scaled(width, height, true);
    }

    public SynchElementsModel gainDeNormalizationShape(int width, int height) {
        return scaled(width, height, false);
    }
}

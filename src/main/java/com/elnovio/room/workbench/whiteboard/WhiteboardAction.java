package com.elnovio.room.workbench.whiteboard;

import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;

/**
 * What the user did on the WhiteboardView, in the view's own coordinates.
 */
public interface WhiteboardAction {

    /** The board was panned or zoomed (DRAG tool), reported when the finger lifts. */
    void onDragPaint(CanvasTransform transform);

    /** A text was placed (after addText). */
    void onAddTextPaint(TextDrawElement element);

    /** A stroke was finished (pens and eraser). */
    void onAddPathPaint(PathDrawElement element);

    /** A shape was finished. */
    void onAddShapePaint(ShapeDrawElement element);

    /** The board was tapped with the TEXT tool: the text to place there is asked for. */
    void onEditTextView(TextDrawElement element);
}

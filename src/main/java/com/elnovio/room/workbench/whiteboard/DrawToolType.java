package com.elnovio.room.workbench.whiteboard;

/**
 * The whiteboard's tools; toolType is the name the elements carry on the wire.
 */
public enum DrawToolType {
    DRAG("drag"),
    PENCIL("pencil"),
    PEN("pen"),
    MARKER("marker"),
    ERASER("eraser"),
    TEXT("text"),
    SQUARE("square"),
    CIRCLE("circle"),
    TRIANGLE("triangle"),
    PENTAGON("pentagon"),
    STAR("star"),
    ARROW("arrow");

    private final String toolType;

    DrawToolType(String toolType) {
        this.toolType = toolType;
    }

    public String getToolType() {
        return toolType;
    }

    public boolean isPath() {
        return this == PENCIL || this == PEN || this == MARKER || this == ERASER;
    }

    public boolean isShape() {
        return ordinal() >= SQUARE.ordinal();
    }
}

package com.elnovio.room.workbench.whiteboard;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The whiteboard as the workbench uses it: strokes, shapes and texts drawn with the finger are
 * kept and reported for sending, elements of the other member land scaled to this board, undo and
 * redo take back and bring back the newest element, clear empties the board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteboardViewTest {

    private WhiteboardView board;
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        board = new WhiteboardView(RuntimeEnvironment.getApplication());
        board.layout(0, 0, 400, 800);
        board.setWhiteboardAction(new WhiteboardAction() {
            @Override public void onDragPaint(CanvasTransform transform) { reported.add(transform); }
            @Override public void onAddTextPaint(TextDrawElement element) { reported.add(element); }
            @Override public void onAddPathPaint(PathDrawElement element) { reported.add(element); }
            @Override public void onAddShapePaint(ShapeDrawElement element) { reported.add(element); }
            @Override public void onEditTextView(TextDrawElement element) { reported.add("edit"); }
        });
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        board.onTouchEvent(e);
        e.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void drawnStrokeIsKeptAndReported() {
        board.setCurrentColor("#FF0000");
        board.setCurrentTool(DrawToolType.PEN);
        drag(100, 100, 300, 100);

        assertEquals(1, board.getSnapshot().size());
        PathDrawElement stroke = (PathDrawElement) reported.get(0);
        assertEquals("pen", stroke.getToolType());
        assertEquals("#FF0000", stroke.getColor());
        assertArrayEquals(new float[]{100, 100, 200, 100, 300, 100}, stroke.getPoints(), 0.01f);

        board.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void shapeAndTextAreReportedTextOnlyOnceTyped() {
        board.setCurrentTool(DrawToolType.STAR);
        drag(0, 0, 200, 200);
        ShapeDrawElement star = (ShapeDrawElement) reported.get(0);
        assertEquals("star", star.getToolType());
        assertEquals(200f, star.getEndX(), 0.01f);

        board.setCurrentTool(DrawToolType.TEXT);
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        assertEquals("edit", reported.get(1));
        board.addText("  ");
        assertEquals(1, board.getSnapshot().size());
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        board.addText("note");
        TextDrawElement text = (TextDrawElement) reported.get(3);
        assertEquals("note", text.getText());
        assertEquals(50f, text.getX(), 0.01f);
        assertEquals(2, board.getSnapshot().size());
    }

    @Test
    public void remoteElementsLandScaledAndUndoRedoClearActOnTheNewest() {
        PathDrawElement remote = new PathDrawElement();
        remote.setToolType("pencil");
        remote.setPoints(new float[]{0.5f, 0.25f});
        remote.setStrokeWidth(0.01f);
        board.addRemotePathPaint(remote);
        PathDrawElement landed = (PathDrawElement) board.getSnapshot().get(0);
        assertArrayEquals(new float[]{200, 200}, landed.getPoints(), 0.01f);
        assertEquals(4f, landed.getStrokeWidth(), 0.01f);

        CanvasTransform pan = new CanvasTransform();
        pan.setCanvasOffset(new float[]{0.1f, 0.1f});
        board.addRemoteDrag(pan);
        assertArrayEquals(new float[]{40, 80}, board.getCurrentTransform().getCanvasOffset(), 0.01f);

        board.setCurrentTool(DrawToolType.MARKER);
        drag(140, 180, 240, 180);
        assertTrue(reported.get(0) instanceof PathDrawElement);
        // drawn while panned: kept in board coordinates
        assertArrayEquals(new float[]{100, 100, 150, 100, 200, 100}, ((PathDrawElement) reported.get(0)).getPoints(), 0.01f);

        board.undo();
        assertEquals(1, board.getSnapshot().size());
        board.redo();
        assertEquals(2, board.getSnapshot().size());
        board.clear();
        assertEquals(0, board.getSnapshot().size());
        board.redo();
        assertEquals(0, board.getSnapshot().size());
        assertNotNull(board.getCanvasSize());
        assertArrayEquals(new int[]{400, 800}, board.getCanvasSize());
    }
}

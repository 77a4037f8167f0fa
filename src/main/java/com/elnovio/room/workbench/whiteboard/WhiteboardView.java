package com.elnovio.room.workbench.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elnovio.manager.SessionManager;
import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.DrawElement;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The shared whiteboard. Elements are kept in board coordinates; the transform (pan and zoom of
 * the DRAG tool) maps them to the view. What the user draws is reported to the WhiteboardAction;
 * elements of the other members come in through addRemote*, normalised to the sender's board
 * (0..1 of its width and height), and may arrive on any thread.
 */
public class WhiteboardView extends View {

    private static final String BOARD_COLOR = "#FFFFFF";

    private final List<DrawElement> elements = new ArrayList<>();
    private final List<DrawElement> redoStack = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private WhiteboardAction action;
    private DrawToolType currentTool = DrawToolType.PENCIL;
    private String currentColor = "#000000";
    private String currentShapeColor = "#000000";
    private String currentTextColor = "#000000";

    private volatile float offsetX;
    private volatile float offsetY;
    private volatile float scale = 1f;

    /** The stroke or shape being drawn, in board coordinates. */
    private final List<Float> points = new ArrayList<>();
    private ShapeDrawElement drawingShape;
    private TextDrawElement pendingText;
    private float lastX;
    private float lastY;
    private boolean transformChanged;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(0.25f, Math.min(4f, scale * factor));
                factor = newScale / scale;
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * factor;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * factor;
                scale = newScale;
                transformChanged = true;
                invalidate();
                return true;
            }
        });
    }

    public void setWhiteboardAction(WhiteboardAction action) {
        this.action = action;
    }

    public void setCurrentTool(DrawToolType tool) {
        this.currentTool = tool;
    }

    public String getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(String color) {
        this.currentColor = color;
    }

    public String getCurrentShapeColor() {
        return currentShapeColor;
    }

    public void setCurrentShapeColor(String color) {
        this.currentShapeColor = color;
    }

    public String getCurrentTextColor() {
        return currentTextColor;
    }

    public void setCurrentTextColor(String color) {
        this.currentTextColor = color;
    }

    public int[] getCanvasSize() {
        return new int[]{getWidth(), getHeight()};
    }

    public CanvasTransform getCurrentTransform() {
        CanvasTransform t = new CanvasTransform();
        t.setCanvasOffset(new float[]{offsetX, offsetY});
        t.setCanvasScale(scale);
        return t;
    }

    public void setCurrentTransform(CanvasTransform transform) {
        if (transform == null) {
            return;
        }
        offsetX = transform.getCanvasOffset()[0];
        offsetY = transform.getCanvasOffset()[1];
        scale = transform.getCanvasScale();
        postInvalidate();
    }

    /** A copy of the elements, oldest first. */
    public List<DrawElement> getSnapshot() {
        synchronized (elements) {
            return new ArrayList<>(elements);
        }
    }

    public void restoreSnapshot(List<DrawElement> snapshot) {
        synchronized (elements) {
            elements.clear();
            redoStack.clear();
            if (snapshot != null) {
                elements.addAll(snapshot);
            }
        }
        postInvalidate();
    }

    /** Takes back the newest element of the board. */
    public void undo() {
        synchronized (elements) {
            if (!elements.isEmpty()) {
                redoStack.add(elements.remove(elements.size() - 1));
            }
        }
        postInvalidate();
    }

    public void redo() {
        synchronized (elements) {
            if (!redoStack.isEmpty()) {
                elements.add(redoStack.remove(redoStack.size() - 1));
            }
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (elements) {
            elements.clear();
            redoStack.clear();
        }
        postInvalidate();
    }

    /** Places the text asked for by onEditTextView; empty text places nothing. */
    public void addText(String text) {
        TextDrawElement element = pendingText;
        pendingText = null;
        if (element == null || text == null || text.trim().isEmpty()) {
            return;
        }
        element.setText(text);
        element.setTime(System.currentTimeMillis() / 1000);
        add(element);
        if (action != null) {
            action.onAddTextPaint(element);
        }
    }

    public void addRemoteDrag(CanvasTransform transform) {
        if (transform != null) {
            setCurrentTransform(transform.gainDeNormalizationShape(getWidth(), getHeight()));
        }
    }

    public void addRemotePathPaint(PathDrawElement element) {
        if (element != null) {
            add(element.gainDeNormalizationShape(getWidth(), getHeight()));
        }
    }

    public void addRemoteShapePaint(ShapeDrawElement element) {
        if (element != null) {
            add(element.gainDeNormalizationShape(getWidth(), getHeight()));
        }
    }

    public void addRemoteText(TextDrawElement element) {
        if (element != null) {
            add(element.gainDeNormalizationShape(getWidth(), getHeight()));
        }
    }

    private void add(DrawElement element) {
        synchronized (elements) {
            elements.add(element);
            redoStack.clear();
        }
        postInvalidate();
    }

    private float boardX(float viewX) {
        return (viewX - offsetX) / scale;
    }

    private float boardY(float viewY) {
        return (viewY - offsetY) / scale;
    }

    private <T extends DrawElement> T stamp(T element, String toolType) {
        element.setToolType(toolType);
        element.setId(UUID.randomUUID().toString());
        element.setUserId(SessionManager.getInstance().getUserId());
        element.setTime(System.currentTimeMillis() / 1000);
        return element;
    }

    private float strokeWidthOf(DrawToolType tool) {
        float density = getResources().getDisplayMetrics().density;
        switch (tool) {
            case PENCIL:
                return 2 * density;
            case MARKER:
                return 12 * density;
            case ERASER:
                return 24 * density;
            default:
                return 4 * density;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentTool == DrawToolType.DRAG) {
            return onDragTouch(event);
        }
        float x = boardX(event.getX());
        float y = boardY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (currentTool == DrawToolType.TEXT) {
                    pendingText = stamp(new TextDrawElement(), currentTool.getToolType());
                    pendingText.setX(x);
                    pendingText.setY(y);
                    pendingText.setColor(currentTextColor);
                    pendingText.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity / scale);
                    if (action != null) {
                        action.onEditTextView(pendingText);
                    }
                    return true;
                }
                points.clear();
                if (currentTool.isShape()) {
                    drawingShape = stamp(new ShapeDrawElement(), currentTool.getToolType());
                    drawingShape.setColor(currentShapeColor);
                    drawingShape.setStrokeWidth(strokeWidthOf(currentTool) / scale);
                    drawingShape.setStartX(x);
                    drawingShape.setStartY(y);
                    drawingShape.setEndX(x);
                    drawingShape.setEndY(y);
                } else {
                    points.add(x);
                    points.add(y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawingShape != null) {
                    drawingShape.setEndX(x);
                    drawingShape.setEndY(y);
                } else if (!points.isEmpty()) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        points.add(boardX(event.getHistoricalX(h)));
                        points.add(boardY(event.getHistoricalY(h)));
                    }
                    points.add(x);
                    points.add(y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                finishDrawing(x, y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                points.clear();
                drawingShape = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void finishDrawing(float x, float y) {
        if (drawingShape != null) {
            ShapeDrawElement shape = drawingShape;
            drawingShape = null;
            shape.setEndX(x);
            shape.setEndY(y);
            add(shape);
            if (action != null) {
                action.onAddShapePaint(shape);
            }
            return;
        }
        if (points.isEmpty()) {
            return;
        }
        if (points.get(points.size() - 2) != x || points.get(points.size() - 1) != y) {
            points.add(x);
            points.add(y);
        }
        PathDrawElement path = stamp(new PathDrawElement(), currentTool.getToolType());
        path.setColor(currentTool == DrawToolType.ERASER ? BOARD_COLOR : currentColor);
        path.setStrokeWidth(strokeWidthOf(currentTool) / scale);
        path.setAlpha(currentTool == DrawToolType.MARKER ? 128 : 255);
        float[] p = new float[points.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = points.get(i);
        }
        points.clear();
        path.setPoints(p);
        add(path);
        if (action != null) {
            action.onAddPathPaint(path);
        }
    }

    private boolean onDragTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                transformChanged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    transformChanged = true;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (transformChanged && action != null) {
                    action.onDragPaint(getCurrentTransform());
                }
                transformChanged = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor(BOARD_COLOR));
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        for (DrawElement element : getSnapshot()) {
            drawElement(canvas, element);
        }
        if (drawingShape != null) {
            drawElement(canvas, drawingShape);
        } else if (points.size() >= 2) {
            PathDrawElement live = new PathDrawElement();
            live.setColor(currentTool == DrawToolType.ERASER ? BOARD_COLOR : currentColor);
            live.setStrokeWidth(strokeWidthOf(currentTool) / scale);
            live.setAlpha(currentTool == DrawToolType.MARKER ? 128 : 255);
            float[] p = new float[points.size()];
            for (int i = 0; i < p.length; i++) {
                p[i] = points.get(i);
            }
            live.setPoints(p);
            drawElement(canvas, live);
        }
        canvas.restore();
    }

    private int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    private void drawElement(Canvas canvas, DrawElement element) {
        paint.reset();
        paint.setAntiAlias(true);
        if (element instanceof PathDrawElement) {
            PathDrawElement e = (PathDrawElement) element;
            float[] p = e.getPoints();
            if (p.length < 2) {
                return;
            }
            paint.setColor(parseColor(e.getColor()));
            paint.setAlpha(e.getAlpha());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(e.getStrokeWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            if (p.length == 2) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p[0], p[1], e.getStrokeWidth() / 2, paint);
                return;
            }
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int i = 2; i + 1 < p.length; i += 2) {
                path.lineTo(p[i], p[i + 1]);
            }
            canvas.drawPath(path, paint);
        } else if (element instanceof ShapeDrawElement) {
            ShapeDrawElement e = (ShapeDrawElement) element;
            paint.setColor(parseColor(e.getColor()));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(e.getStrokeWidth());
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(shapePath(e), paint);
        } else if (element instanceof TextDrawElement) {
            TextDrawElement e = (TextDrawElement) element;
            if (e.getText() == null) {
                return;
            }
            paint.setColor(parseColor(e.getColor()));
            paint.setTextSize(e.getTextSize());
            canvas.drawText(e.getText(), e.getX(), e.getY(), paint);
        }
    }

    /** The outline of a shape in its box. */
    static Path shapePath(ShapeDrawElement e) {
        RectF box = new RectF(Math.min(e.getStartX(), e.getEndX()), Math.min(e.getStartY(), e.getEndY()),
                Math.max(e.getStartX(), e.getEndX()), Math.max(e.getStartY(), e.getEndY()));
        Path path = new Path();
        String type = e.getToolType() == null ? "" : e.getToolType();
        switch (type) {
            case "circle":
                path.addOval(box, Path.Direction.CW);
                break;
            case "triangle":
                path.moveTo(box.centerX(), box.top);
                path.lineTo(box.right, box.bottom);
                path.lineTo(box.left, box.bottom);
                path.close();
                break;
            case "pentagon":
                polygon(path, box, 5, false);
                break;
            case "star":
                polygon(path, box, 5, true);
                break;
            case "arrow": {
                float sx = e.getStartX(), sy = e.getStartY(), ex = e.getEndX(), ey = e.getEndY();
                double angle = Math.atan2(ey - sy, ex - sx);
                float head = Math.max(e.getStrokeWidth() * 4, (float) Math.hypot(ex - sx, ey - sy) / 5);
                path.moveTo(sx, sy);
                path.lineTo(ex, ey);
                path.moveTo(ex - (float) (head * Math.cos(angle - Math.PI / 6)), ey - (float) (head * Math.sin(angle - Math.PI / 6)));
                path.lineTo(ex, ey);
                path.lineTo(ex - (float) (head * Math.cos(angle + Math.PI / 6)), ey - (float) (head * Math.sin(angle + Math.PI / 6)));
                break;
            }
            default:
                path.addRect(box, Path.Direction.CW);
                break;
        }
        return path;
    }

    private static void polygon(Path path, RectF box, int corners, boolean star) {
        float cx = box.centerX(), cy = box.centerY();
        float rx = box.width() / 2, ry = box.height() / 2;
        int steps = star ? corners * 2 : corners;
        for (int i = 0; i < steps; i++) {
            double a = -Math.PI / 2 + i * 2 * Math.PI / steps;
            float f = star && i % 2 == 1 ? 0.4f : 1f;
            float px = cx + (float) (Math.cos(a) * rx * f);
            float py = cy + (float) (Math.sin(a) * ry * f);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
    }
}

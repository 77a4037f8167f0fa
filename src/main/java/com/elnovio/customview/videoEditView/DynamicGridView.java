package com.elnovio.customview.videoEditView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import draggrid.DragListener;

/**
 * The editor's clip grid with drag to reorder: a long press picks a clip up, moving it over
 * another cell moves it there (the adapter follows), letting go drops it. A tap reports the
 * clip's position.
 */
public class DynamicGridView extends GridView {
    private DragListener listener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                if (listener != null) {
                    listener.onDragStarted(position);
                }
                return true;
            }
        });
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void resetDragState() {
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int over = pointToPosition((int) event.getX(), (int) event.getY());
                if (over != INVALID_POSITION && over != dragPosition) {
                    if (getAdapter() instanceof CheeseDynamicAdapter) {
                        ((CheeseDynamicAdapter) getAdapter()).reorder(dragPosition, over);
                    }
                    if (listener != null) {
                        listener.onDragPositionsChanged(dragPosition, over);
                    }
                    dragPosition = over;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDragState();
                if (listener != null) {
                    listener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }
}

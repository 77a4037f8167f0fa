package com.elnovio.customview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuItem;

/**
 * A list whose rows open a menu of buttons when swiped to the left (the adapter, a
 * BaseSwipeListAdapter, fills each row's menu); tapping a button reports the row, its menu and the
 * button's index. A swipe to the right or closeItemMenu closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private OnMenuItemClickListener menuListener;
    private BaseSwipeListAdapter swipeAdapter;
    private MenuRows menuRows;
    private int openPosition = -1;
    private final GestureDetector gestures;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (position == INVALID_POSITION) {
                    return false;
                }
                if (vx < 0 && swipeAdapter != null && swipeAdapter.canSwipe(position)) {
                    openItemMenu(position);
                } else {
                    closeItemMenu(position);
                }
                return true;
            }
        });
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (menuRows != null) {
            menuRows.inner.unregisterDataSetObserver(menuRows.observer);
            menuRows = null;
        }
        if (adapter instanceof BaseSwipeListAdapter) {
            swipeAdapter = (BaseSwipeListAdapter) adapter;
            menuRows = new MenuRows(swipeAdapter);
            super.setAdapter(menuRows);
        } else {
            swipeAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestures.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openItemMenu(int position) {
        openPosition = position;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void closeItemMenu(int position) {
        if (openPosition == position) {
            openPosition = -1;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /** Each row of the adapter with its menu buttons beside it, shown for the open row only. */
    private final class MenuRows extends BaseAdapter {
        private final BaseSwipeListAdapter inner;
        private final DataSetObserver observer;

        MenuRows(BaseSwipeListAdapter inner) {
            this.inner = inner;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            inner.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            View content = inner.getView(position, null, row);
            row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition) {
                final SwipeMenu menu = new SwipeMenu(parent.getContext());
                inner.createMenu(menu, position);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.getMenuItem(i);
                    ImageView button = new ImageView(parent.getContext());
                    button.setImageDrawable(item.getIcon());
                    button.setBackground(item.getBackground());
                    button.setContentDescription(String.valueOf(item.getId()));
                    button.setOnClickListener(v -> {
                        boolean keepOpen = menuListener != null && menuListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            closeItemMenu(position);
                        }
                    });
                    int width = item.getWidth() > 0 ? item.getWidth() : (int) (64 * getResources().getDisplayMetrics().density);
                    row.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}

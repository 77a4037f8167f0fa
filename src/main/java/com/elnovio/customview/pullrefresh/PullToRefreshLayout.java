package com.elnovio.customview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * Holds a list and reports a pull: down at the list's top asks for a refresh, up at its end asks
 * for more.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface PullRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private PullRefreshListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final float pullDistance;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh (result 0 done, else failed) so the next pull starts another. */
    public void finishRefreshing(int result) {
        refreshing = false;
    }

    public void loadMoreFinish(int result) {
        loading = false;
    }

    private AbsListView list() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            float dy = ev.getRawY() - downY;
            AbsListView list = list();
            boolean atTop = list == null || list.getFirstVisiblePosition() == 0;
            boolean atEnd = list == null || list.getLastVisiblePosition() >= list.getCount() - 1;
            if (dy > pullDistance && atTop && !refreshing) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (-dy > pullDistance && atEnd && !loading) {
                loading = true;
                listener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

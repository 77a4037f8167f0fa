package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top and loads more from a footer row (tapped, or
 * reached by scrolling to the end). stopRefresh/stopLoadMore end each round.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface XListViewListener extends IXListViewListener {
    }

    /** A scroll listener that is also told while the list is being pulled. */
    public interface ScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);

        @Override
        default void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;
    private final float pullDistance;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("Load more");
        footer.setVisibility(GONE);
        footer.setOnClickListener(v -> startLoadMore());
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("Load more");
    }

    /** Ends whichever round is running (refresh or load more). */
    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        header.setText("Refreshing…");
        header.setVisibility(VISIBLE);
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (loading || !pullLoadEnabled || listener == null) {
            return;
        }
        loading = true;
        footer.setText("Loading…");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollListener instanceof ScrollListener) {
                    ((ScrollListener) scrollListener).onXScrolling(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullRefreshEnabled && downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > pullDistance) {
                    startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}

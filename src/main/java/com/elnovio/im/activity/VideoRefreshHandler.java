/*
 * Connects pull gestures to paging. A refresh reloads page 1 and ends the refresh animation after
 * 500 ms, whatever the result. Load-more asks for the next page only when more data exists and no
 * search is running, and when no more data exists it ends the animation at once.
 */
package com.elnovio.im.activity;

import com.elnovio.customview.pullrefresh.PullToRefreshLayout;

import util.UiUtils;

class VideoRefreshHandler implements PullToRefreshLayout.PullRefreshListener {

    final ImChatVideoActivity activity;

    VideoRefreshHandler(ImChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        activity.loadPage(1);
        final ImChatVideoActivity act = activity;
        UiUtils.postDelayed(() ->
                act.refreshLayout.finishRefreshing(0),500);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (activity.hasMore && !activity.isLoading) {
            // Pre-increment advances the shared page before the request; from page 1 it asks for
            // page 2.
            activity.searchVideos(++activity.page);
        }
        // When more data exists but a search is still running, the animation is not ended here.
        if (!activity.hasMore) {
            final ImChatVideoActivity act = activity;
            UiUtils.post(()->act.refreshLayout.finishRefreshing(0));
        }
    }

}

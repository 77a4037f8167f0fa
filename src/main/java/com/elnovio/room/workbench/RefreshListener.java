/*
 * Routes the list's pull gestures. A pull-down reloads through the activity, and a pull-up fetches
 * more only when the data source allows it.
 */
package com.elnovio.room.workbench;

import com.elnovio.customview.pullrefresh.PullToRefreshLayout;

import util.UiUtils;

class RefreshListener implements PullToRefreshLayout.PullRefreshListener {

    final WorkbenchDocListActivity activity;

    RefreshListener(WorkbenchDocListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Shares reloadOnResume with onResume, so this reloads only after the first-resume flag
        // has been cleared.
        activity.reloadOnResume();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //加载更多数据
        if (activity.dataSource != null && (activity.dataSource.isHasMore() && !activity.dataSource.isLoading())) {
            activity.dataSource.loadData(false);
        } else {
            // With no further page, or while a load runs, the indicator is closed at once instead.
            UiUtils.runOnUi(() -> activity.refreshLayout.loadMoreFinish(0));
        }
    }

}

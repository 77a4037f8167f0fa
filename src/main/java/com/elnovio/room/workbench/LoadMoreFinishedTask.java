/*
 * Applies a finished load-more in the same steps as a reload. The adapter gets the source's whole
 * current list, and the empty view tracks whether it is empty. The load-more indicator is closed
 * 500 ms later.
 */
package com.elnovio.room.workbench;

import android.view.View;

import com.elnovio.data.DataSource;

import app.util.StringUtils;
import util.UiUtils;

class LoadMoreFinishedTask implements Runnable {

    final WorkbenchDocListActivity activity;
    final DataSource source;

    LoadMoreFinishedTask(WorkbenchDocListActivity activity, DataSource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void run() {
        activity.adapter.setItems(source.getUsedDataList());
        activity.emptyView.setVisibility(StringUtils.isCollectionEmpty(source.getUsedDataList()) ? View.VISIBLE : View.GONE);
        UiUtils.runOnUiDelayed(() -> activity.refreshLayout.loadMoreFinish(0), 500L);
    }

}

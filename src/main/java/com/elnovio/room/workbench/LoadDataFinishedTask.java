/*
 * Applies a finished full reload. The adapter takes the source's current list, and the empty view
 * shows only when that list is empty. The pull-down indicator is closed 500 ms later.
 */
package com.elnovio.room.workbench;

import android.view.View;

import com.elnovio.data.DataSource;

import app.util.StringUtils;
import util.UiUtils;

class LoadDataFinishedTask implements Runnable {

    final WorkbenchDocListActivity activity;
    final DataSource source;
    LoadDataFinishedTask(WorkbenchDocListActivity activity, DataSource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void run() {
        activity.adapter.setItems(source.getUsedDataList());
        activity.emptyView.setVisibility(StringUtils.isCollectionEmpty(source.getUsedDataList()) ? View.VISIBLE : View.GONE);
        UiUtils.runOnUiDelayed(() -> activity.refreshLayout.finishRefreshing(0), 500L);
    }

}

/*
 * Handles the reply for one requested page. It records hasMore, stores a successful non-null
 * result on the activity, and posts a SearchResultUpdater only when the list has items. The grid
 * is shown for any successful non-null result, and the empty view on failure. isLoading is cleared
 * in every case.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.lover.R;

import java.util.List;

import util.UiUtils;
import app.util.VideoLog;

class SearchResultCallback implements ImSearchHelp.OnSearchFinished {


    final ImChatVideoActivity activity;

    /**
     * Fixed when the request is made, so the updater can tell a first page (replace) from later
     * pages (append).
     */
    final int page;

    SearchResultCallback(ImChatVideoActivity activity, int page) {
        this.activity = activity;
        this.page = page;

    }

    // 回调函数，处理搜索完成后的结果
    @Override
    public void onFinished(boolean isOk, Object result, boolean hasMoreData) {
        VideoLog.info("sloth, 搜索的结果为isOk： " +isOk + "---" +result);
        // Written before the success check, so a failed search also updates hasMore.
        activity.hasMore = hasMoreData;
        if(isOk){
            if (result != null) {
                try {
                    // A result that is not a List throws here and is caught, so isLoading is still
                    // cleared.
                    activity.results = (List) result;
                    if (activity.results != null && !activity.results.isEmpty()) {
                        UiUtils.runOnUiThread(new SearchResultUpdater(this));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs even for an empty list, so an empty later page keeps the grid visible.
                activity.showResults();
            }
        }else{
            activity.showEmpty(R.string.search_no_result);
        }
        activity.isLoading = false;
    }

}

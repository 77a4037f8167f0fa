/*
 * Runs on the UI thread after each search reply. It stops the list's load-more state and keeps
 * loading enabled only when the reply reported more results. It then replaces the adapter's data
 * for page 1 or appends to it for later pages.
 */
package app.friendlist;

class SearchResultUpdater implements Runnable {
    final SearchFinishedCallback callback;

    SearchResultUpdater(SearchFinishedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.resultList.stopLoadMore();
        callback.fragment.resultList
                .setPullLoadEnable(callback.fragment.hasMore);
        if (callback.page == 1) {
            callback.fragment.resultAdapter
                    .setData(callback.fragment.searchResults);
        } else {
            callback.fragment.resultAdapter
                    .addData(callback.fragment.searchResults);
        }
    }
}

package com.elnovio.im.activity;

/**
 * On the UI thread, replaces the adapter data with the activity's current results for page 1 and
 * appends them for any other page.
 */
class SearchResultUpdater implements Runnable {

    final SearchResultCallback callback;
    SearchResultUpdater(SearchResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            callback.activity.adapter.replaceData(callback.activity.results);
        } else {
            callback.activity.adapter.appendData(callback.activity.results);
        }
    }
}

/*
 * Applies one finished page of a message search on the UI thread, stopping the loading indicator
 * and keeping load-more enabled only while hasMore holds.
 */
package com.elnovio.im.activity;

class ShowResultsTask implements Runnable {
	final SearchFinishedCallback callback;
	ShowResultsTask(SearchFinishedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.messageList.stopLoading();
		callback.activity.messageList.setPullLoadEnable(callback.activity.hasMore);
		
		// Page 1 replaces the adapter's data, so a new search clears the old hits; later pages are
		// appended.
		if (callback.page == 1) {
			callback.activity.messageAdapter.replaceData(callback.activity.results);
		} else {
			callback.activity.messageAdapter.addData(callback.activity.results);
		}
	}
}

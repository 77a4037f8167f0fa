package com.elnovio.im.activity;

import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.VideoLog;
import util.UiUtils;

/**
 * Remembers the requested page so ShowResultsTask can tell replacing from appending.
 */
class SearchFinishedCallback implements ImSearchHelp.OnSearchFinished {
		final ImSearchMsgActivity activity;
		final int page;

		SearchFinishedCallback(ImSearchMsgActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		@Override
		public void onFinished(boolean isOk, Object results, boolean hasMore) {
			VideoLog.info("sloth, 搜索的结果为isOk： " + isOk + "---" + results);
			// Stored before isOk is checked, so a failed search also updates hasMore.
			this.activity.hasMore = hasMore;
			this.activity.results = new ArrayList();
			if (isOk) {
				// A failed search shows the empty message instead.
				if (results != null) {
					try {
						this.activity.results = (List) results;

					} catch (Exception e) {
						e.printStackTrace();
					}
					this.activity.showResultList();
				}
			} else { 
				this.activity.showEmptyMessage(R.string.ff);
			}
			// Posted for every page, empty or failed included, so the adapter and load state stay current.
			UiUtils.runOnUiThread(new ShowResultsTask(this));
			// Cleared on every path so the next load-more can start.
			this.activity.searching = false;
		}
	}

package com.elnovio.im.activity;

import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.lover.R;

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
			if (isOk) {
				// A non-null but empty result shows the list without touching the adapter. A
				// failed search shows the empty message instead.
				if (results != null) {
					try {
						this.activity.results = (List) results;
						if (this.activity.results != null && !this.activity.results.isEmpty()) {
							UiUtils.runOnUiThread(new ShowResultsTask(this));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					this.activity.showResultList();
				}
			} else { 
				this.activity.showEmptyMessage(R.string.ff);
			}
			// Cleared on every path so the next load-more can start.
			this.activity.searching = false;
		}
	}

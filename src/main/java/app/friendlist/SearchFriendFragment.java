/*
 * Contact search screen. A keyword and page go to ImSearchHelp.searchContact, and
 * SearchFinishedCallback and SearchResultUpdater handle the reply by writing straight into this
 * fragment's package-private fields. Page 1 replaces the list; later pages, requested through the
 * list's load-more pull, are appended. searching blocks a second request while one is running, and
 * hasMore from the last reply turns further loading off.
 */
package app.friendlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.customview.XListView;
import com.elnovio.im.adapter.ImSearchFriendAdapter;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.lover.R;

import java.util.List;

import app.util.IntentLauncher;
import util.UiUtils;

import logging.Logger;

public class SearchFriendFragment extends Fragment {
	XListView resultList;
	ImSearchFriendAdapter resultAdapter;
	List searchResults;
	private View rootView;
	private View emptyView;
	private TextView emptyText;
	/**
	 * Starts true, so a load-more is allowed before any reply has arrived.
	 */
	boolean hasMore = true;
	boolean searching = false;

	private int currentPage = 0;
	/**
	 * Stored by startSearch so load-more repeats the same query.
	 */
	private String keyword = "";
	private boolean searchFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.n2, container, false);
		emptyView = rootView.findViewById(R.id.Qa);
		emptyText = (TextView) rootView.findViewById(R.id.Ra);
		resultList = (XListView) rootView.findViewById(R.id.Na);
		resultList.setHeaderDividersEnabled(true);
		resultAdapter = new ImSearchFriendAdapter();
		resultList.setAdapter(resultAdapter);
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(true);
		resultList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				if (hasMore && !searching) {
					// currentPage is incremented before the call, for example from 1 to 2. The
					// callback receives that value, which makes the updater append rather than
					// replace.
					search(keyword, ++currentPage);
				}
				// Checked even when no search was started, so a pull after the last page shows H9.
				if (!hasMore) {
					UiUtils.showToast(R.string.H9);
				}
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				BaseContact item = (BaseContact) arg0.getItemAtPosition(arg2);
				if (item != null && item.gainId() > 0) {
					// gainType 1 opens group info and 0 opens a user page; other types, and ids of
					// 0 or below, do nothing.
					if (item.gainType() == 1) {
						IntentLauncher.startTroopInfo(getActivity(), item.gainId());
					} else if (item.gainType() == 0) {
						IntentLauncher.startUserInteract(getActivity(), item.gainId(), 0, SlothChat
								.getInstance().getUserId());
					}
				}
			}
		});

		// Initial load with an empty keyword and page 1, so the list is replaced rather than
		// extended.
		startSearch("", 1);

		return rootView;
	}

	public void startSearch(String keyword, int page) {
		// A null keyword is ignored, and the previous keyword and page stay as they were.
		if (keyword != null) {
			// 记住关键字，加载更多时沿用
			this.keyword = keyword;
			currentPage = page;
			this.search(keyword, page);
		}
	}

	public void setSearchFlag(boolean flag) {
		// Read only when a search starts, so a change applies to the next request, not to one
		// already running.
		searchFlag = flag;
	}

	final void showResults() {
		UiUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				emptyView.setVisibility(View.INVISIBLE);
				resultList.setVisibility(View.VISIBLE);
			}
		});
	}

	private void search(String key, int page) {
		Logger.log("sloth, searchContact 搜索的字符串为： " + key + "---page: " + page);
		// Set before the request goes out and cleared by the callback after it posts the updater.
		searching = true;
		ImSearchHelp.searchContact(key, page, searchFlag,new SearchFinishedCallback(this, page));
	}

	final void showEmpty(final int emptyResId) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emptyText.setText(emptyResId);
				emptyView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.INVISIBLE);
			}
		});

	}
}

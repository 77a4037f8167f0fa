/*
 * Searches the messages of one conversation page by page and shows them in a load-more list.
 * searchMessages sets searching and hands a SearchFinishedCallback to ImSearchHelp. That callback
 * writes hasMore, results and searching back into these package-private fields and posts
 * ShowResultsTask, which replaces the list for page 1 and appends later pages. Tapping a result
 * opens ImChatSearchActivity at that message's time.
 */
package com.elnovio.im.activity;

import logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import util.UiUtils;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.XListView;
import com.elnovio.im.adapter.ImSearchMsgAdapter;
import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import java.util.List;

public class ImSearchMsgActivity extends BasicActivity {

	XListView messageList;
	ImSearchMsgAdapter messageAdapter;
	/**
	 * Read from the "conv_id" extra, 0 if missing; it is passed to the adapter, to every search
	 * and to the chat screen opened on click.
	 */
	private long conversationId;

	private View emptyView;
	private TextView emptyText;

	/**
	 * Written by SearchFinishedCallback; together with searching it blocks a second load-more
	 * while one request is still running.
	 */
	boolean hasMore = true;
	boolean searching = false;

	private int currentPage = 0;

	/**
	 * Stored so that load-more pages reuse the last submitted keyword; it starts empty, matching
	 * the empty-keyword load in onCreate.
	 */
	private String keyword = "";

	@Override
	protected int myLayoutId() {
		return R.layout.I;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		conversationId = getIntent().getLongExtra("conv_id", 0);
		Logger.info("sloth, convId: "+conversationId);

		emptyView = findViewById(R.id.Qa);
		emptyText = (TextView) findViewById(R.id.Ra);

		messageList = (XListView) findViewById(R.id.Pa);
		messageList.setHeaderDividersEnabled(true);
		messageAdapter = new ImSearchMsgAdapter(this, conversationId);
		messageList.setAdapter(messageAdapter);
		messageList.setPullRefreshEnable(false);
		messageList.setPullLoadEnable(true);

		messageList.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if (hasMore && !searching) {
					// The page counter moves forward before the request, so after page 1 the next
					// load asks for page 2.
					currentPage++;
					searchMessages(keyword, currentPage);
				}
				if ( !hasMore) {
					UiUtils.showToast(R.string.H9);
				}
			}
		});

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				SlothMsg chatMsg = (SlothMsg) parent.getItemAtPosition(position);
				if (null != chatMsg) {					
					long serverId = chatMsg.getConversationId();
					// The chat screen gets this activity's conversationId, not the message's, plus
					// the message time as the place to open.
					if( serverId > 0 ){
						Intent intent = new Intent(ImSearchMsgActivity.this,
	                           ImChatSearchActivity.class);
						intent.putExtra("receiverId", conversationId);
						intent.putExtra("msg_time", chatMsg.getMsgTime());
						Logger.info("sloth, onItemClick:  "+chatMsg.getContent() + " id: "+chatMsg.getId());
						startActivity(intent);
					}							
				}
			}
		});
		
		// First load with an empty keyword; keyword stays empty, so load-more continues the same
		// listing.
		startSearch("", 1);
	}

	private void searchMessages(String key, int page) {
		searching = true;
		ImSearchHelp.searchMessage(conversationId, key, page,
				new SearchFinishedCallback(this, page));

	}


	/**
	 * Sets the page but not keyword, so later load-more calls use the stored keyword and not key;
	 * a null key does nothing.
	 */
	public void startSearch(String key, int page) {
		if (key != null) {
			currentPage = page;
			searchMessages(key, page);
		}
	}

	/**
	 * Holds only the latest page, set by SearchFinishedCallback; ShowResultsTask then replaces or
	 * appends it.
	 */
	List results;

	final void showResultList() {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);

			}
		});
	}

	final void showEmptyMessage(final int res) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emptyText.setText(res);
				emptyView.setVisibility(View.VISIBLE);
				messageList.setVisibility(View.INVISIBLE);
			}
		});
	}


	@Override
	protected void doSearch(int type, String keywords) {
		super.doSearch(type, keywords);
		// 消息搜索
		keyword = keywords;
		// A new keyword restarts at page 1, so ShowResultsTask replaces the old results instead of
		// appending to them.
		currentPage = 1;
		searchMessages(keywords, 1);
	}

	@Override
	protected boolean isSearchType() {
		return true;
	}

	@Override
	protected int editTextHint() {
		return R.string.gf;
	}

}

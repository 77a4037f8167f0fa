/*
 * Hosts search fragments in a tabbed pager and sends each keyword search to the fragment of the
 * tab shown at that moment. The troop tab and its set of titles are used only when
 * ChatConfig.CLOSE_TROOP_FUNCTION is false.
 */
package com.elnovio.im.activity;

import app.friendlist.SearchFriendFragment;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

public class ImSearchActivity extends BasicActivity {

	private ViewPager pager;
	private ViewPagerTab tabBar;
	private TabPagerAdapter pagerAdapter;

	private SearchFriendFragment groupSearchFragment;
	private SearchFriendFragment friendSearchFragment;
	private SearchFriendFragment troopSearchFragment;

	@Override
	protected void doSearch(int type, String keywords) {
		super.doSearch(type, keywords);

		int cur = pager.getCurrentItem();
		// Indices follow the order of the fragments added in onCreate: 0 is friendSearchFragment,
		// 1 is groupSearchFragment and 2 is troopSearchFragment. With troops disabled the pager
		// has two pages, so case 2 is never reached.
		switch (cur) {
		case 0: {
			// 查找朋友
			friendSearchFragment.startSearch(keywords, 1);
			break;
		}
		case 1: {
			groupSearchFragment.startSearch(keywords, 1);
			break;
		}
		case 2: {
			troopSearchFragment.startSearch(keywords, 1);
			break;
		}
		}
	}

	@Override
	protected int editTextHint() {
		return R.string.F9;
	}

	@Override
	protected boolean isSearchType() {
		return true;
	}

	@Override
	protected int myLayoutId() {
		return R.layout.H;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pager = (ViewPager) findViewById(R.id.Sa);
		tabBar = (ViewPagerTab) findViewById(R.id.Ta);

		groupSearchFragment = new SearchFriendFragment();
		friendSearchFragment = new SearchFriendFragment();
		troopSearchFragment = new SearchFriendFragment();
		// Only the troop fragment has its search flag cleared; the other two keep their default.
		troopSearchFragment.setSearchFlag(false);
	
		List fragments = new ArrayList();
		fragments.add(friendSearchFragment);
		fragments.add(groupSearchFragment);
		if ( !ChatConfig.CLOSE_TROOP_FUNCTION) {
			fragments.add(troopSearchFragment);
		}
		int tabs = ChatConfig.CLOSE_TROOP_FUNCTION ? R.array.f :R.array.e;
		pagerAdapter = new TabPagerAdapter(
				fragments,
				getSupportFragmentManager(),
				getResources()
						.getStringArray(tabs));
		pager.setAdapter(pagerAdapter);

		// One less than the page count, so every page stays alive: 1 for two tabs and 2 for three.
		pager.setOffscreenPageLimit(ChatConfig.CLOSE_TROOP_FUNCTION ? 1 : 2);
		pager.setCurrentItem(0);
		tabBar.setViewPager(pager);
	}

}

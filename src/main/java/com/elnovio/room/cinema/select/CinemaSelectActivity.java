/*
 * Hosts a two-tab movie picker whose history and movie-list pages both get the same private-cinema
 * flag and report picks back to this activity. The "isPrivateCinema" extra defaults to true when
 * absent, and the "index" extra picks the opening tab. A movie reported through onMovieSelected
 * goes back to the caller as result code 1 under the "data" extra, and the activity closes. The
 * publish button opens MoviePublishActivity instead.
 */
package com.elnovio.room.cinema.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.MoviePublishActivity;
import com.elnovio.room.model.MovieModel;

import moviepick.AudioSpareF;
import moviepick.HistoryFragment;
import moviepick.ImageUrlHelper;

import java.util.ArrayList;

public class CinemaSelectActivity extends BasicActivity
		implements AudioSpareF
{
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private ViewPagerTab tabBar;
	private ImageUrlHelper movieFragment;
	private HistoryFragment historyFragment;

	@Override
	protected boolean needTitleBar()
	{
		return false;
	}

	@Override
	protected int myLayoutId()
	{
		return R.layout.activity_cinema_select;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.cinema_select_pager);
		tabBar = (ViewPagerTab) findViewById(R.id.cinema_select_tab);

		movieFragment = new ImageUrlHelper();
		movieFragment.setPrivateCinema(getIntent().getBooleanExtra("isPrivateCinema", true));
		movieFragment.setListener(this);
		historyFragment = new HistoryFragment();
		historyFragment.setPrivateCinema(getIntent().getBooleanExtra("isPrivateCinema", true));
		historyFragment.setListener(this);
		// Order matters: the history fragment is page 0 and the movie fragment is page 1, and the
		// titles from cinema_select_tabs are matched to pages by position.
		ArrayList fragments = new ArrayList<>();
		fragments.add(historyFragment);
		fragments.add(movieFragment);
		pagerAdapter = new TabPagerAdapter(fragments,
				getSupportFragmentManager(), getResources().getStringArray(R.array.cinema_select_tabs));
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 1 keeps both fragments alive while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(1);
		// ViewPager clamps an "index" outside 0..1 to the nearest valid page.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
		tabBar.setViewPager(viewPager);

		findViewById(R.id.cinema_select_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.cinema_select_publish).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(CinemaSelectActivity.this, MoviePublishActivity.class));
			}
		});
	}

	@Override
	public void onMovieSelected(MovieModel movie)
	{
		Intent intent = new Intent();
		intent.putExtra("data", movie);
		// Callers read the chosen MovieModel from the "data" extra.
		setResult(1, intent);
		finish();
	}
}

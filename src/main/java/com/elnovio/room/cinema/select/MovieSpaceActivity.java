/*
 * Shows one movie-list fragment and returns the picked movie as result code 1 under the "content"
 * extra, a different key from CinemaSelectActivity's "data".
 */
package com.elnovio.room.cinema.select;

import android.content.Intent;
import android.os.Bundle;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.room.model.MovieModel;

import moviepick.AudioSpareF;
import moviepick.ImageUrlHelper;

public class MovieSpaceActivity extends BasicActivity
{
	private ImageUrlHelper movieFragment;

	@Override
	protected int myLayoutId()
	{
		return R.layout.activity_movie_space;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.movie_space_title);
		movieFragment = (ImageUrlHelper) getSupportFragmentManager().findFragmentById(R.id.movie_space_container);
		// After recreation the fragment manager has already restored the fragment into the
		// container, so a new one is added only when none is found.
		boolean isNewFragment = movieFragment == null;
		if (isNewFragment)
		{
			movieFragment = new ImageUrlHelper();
		}
		// Set on both paths, so a restored fragment reports to this activity instance.
		movieFragment.setListener(new AudioSpareF()
		{
			@Override
			public void onMovieSelected(MovieModel movie)
			{
				setResult(1, new Intent().putExtra("content", movie));
				finish();
			}
		});
		if (isNewFragment)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.movie_space_container, movieFragment).commit();
		}
	}
}

/*
 * Agree button of the movie ad prompt: it logs the agreement and loads the reward ad, passing
 * itself to MovieAdCallback so the activity, the invite flag and the chosen movie are at hand once
 * the ad ends.
 */
package com.elnovio.room.cinema;

import adconfig.RewardAdManager;

import android.content.DialogInterface;

import com.elnovio.basic.DebugLogger;
import com.elnovio.room.model.MovieModel;

class MovieAdDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible fields read by MovieAdCallback after the ad.
	 */
	final CinemaPrivateActivity activity;
	final boolean sendLinkMessage;
	final MovieModel movie;
	
	MovieAdDialogListener(CinemaPrivateActivity activity, boolean sendLinkMessage, MovieModel movie) {
		this.activity = activity;
		this.sendLinkMessage = sendLinkMessage;
		this.movie = movie;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		DebugLogger.logEvent("movie_ad_agree");
		RewardAdManager.loadMovieAd(this.activity, new MovieAdCallback(this));
	}
}

/*
 * Handles events from the screen share manager's DLNA receiver for the private cinema. A picked
 * media item is checked by host and by URL, and is either rejected with a toast and a system tip
 * or turned into a MovieModel tagged as DLNA and played. Status changes record whether the
 * renderer is on, swap the close button icon and, while it is off, queue a delayed retry message
 * on the activity's handler.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import com.elnovio.basic.DebugLogger;
import com.elnovio.dlanmediarender.center.DlnaMediaModel;
import com.elnovio.lover.R;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;

import dlna.ScreenShareManager;

import java.net.URL;

import app.util.VideoUrlChecker;
import app.util.ToastUtils;
import util.UiUtils;

class DlnaCallback implements ScreenShareManager.DlnaListener {
	private final CinemaPrivateActivity activity;
	
	DlnaCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onVideoParseError() {
		Logger.log("otter, onVideoParseError error.");
	}
	
	@Override
	public void onMediaSelected(DlnaMediaModel dlnaMediaModel) {
		// A null model is ignored with no message.
		if (dlnaMediaModel != null) {
			Logger.logFormat("otter, onUpdateStatus model title: %s  model url: %s", dlnaMediaModel.getTitle(), dlnaMediaModel.getUrl());
			DebugLogger.logEvent("cinema_choose_dlna_movie");
			try {
				// A malformed address makes new URL throw, which reaches the outer catch and is
				// reported like an unsupported link.
				String string = (new URL(dlnaMediaModel.getUrl())).getHost();
				// A failure of the host check alone is only printed, and the URL support check
				// below still runs.
				try {
					if (VideoUrlChecker.isBlockedHost(string)) {
						UiUtils.runOnUiThread(() -> {
							ToastUtils.show(R.string.M2);
							this.activity.showSystemTip(String.format(this.activity.getString(R.string.X2), dlnaMediaModel.getTitle()));
						});
						return;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				if (!VideoUrlChecker.isSupportedUrl(dlnaMediaModel.getUrl())) {
					UiUtils.runOnUiThread(() -> {
						ToastUtils.show(R.string.i3);
						this.activity.showSystemTip(String.format(this.activity.getString(R.string.p3), dlnaMediaModel.getTitle()));
					});
					return;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				UiUtils.runOnUiThread(() -> {
					ToastUtils.show(R.string.i3);
					this.activity.showSystemTip(String.format(this.activity.getString(R.string.p3), dlnaMediaModel.getTitle()));
				});
				return;
			}
			// Only a link that passed both checks gets here; name and url come from the picked
			// item and the time is now.
			MovieModel movieModel = new MovieModel();
			movieModel.setName(dlnaMediaModel.getTitle());
			movieModel.setUrl(dlnaMediaModel.getUrl());
			movieModel.setTime(System.currentTimeMillis());
			movieModel.setR_id(CinemaModel.DLAN_TAG);
			// Of the four source flags only isDlnaMovie ends up true, and autoPlay makes playMovie
			// start it at once.
			this.activity.isDlnaMovie = true;
			this.activity.isLocalMovie = false;
			this.activity.isOnlineMovie = false;
			this.activity.isHistoryMovie = false;
			this.activity.autoPlay = true;
			this.activity.playMovie(movieModel);
		}
	}
	
	@Override
	public void onDmrStatusChanged(boolean bl) {
		// Fields and the icon change on the UI thread, while the handler work below runs on the
		// calling thread right away.
		UiUtils.runOnUiThread(() -> {
			Logger.logFormat("otter, onUpdateStatus DMR status: %s", bl);
			this.activity.dmrEnabled = bl;
			this.activity.dmrStatusReceived = true;
			this.activity.closeButton2.setImageResource(bl ? R.drawable.z : R.drawable.y);
		});
		// Once the renderer reports on, every pending callback and message on the handler is
		// dropped, including a queued retry.
		if (bl && this.activity.uiHandler != null) {
			this.activity.uiHandler.removeCallbacksAndMessages(null);
		}
		// Retry the DMR check later while it is off
		if (!bl && !this.activity.dmrRetryDisabled && this.activity.uiHandler != null) {
			// Example: each off report while retries are allowed queues another cinemaMsgCode
			// message 5000 ms later.
			this.activity.uiHandler.sendEmptyMessageDelayed(CinemaPrivateActivity.cinemaMsgCode, 5000L);
		}
	}
}

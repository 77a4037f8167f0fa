/*
 * Runs after the movie reward ad finishes and starts the chosen movie for the room. On the UI
 * thread it may first invite the call partner with a private cinema link and post a text note
 * naming the movie. Then, unless a non-host is outside any call mode, it sends command 5071 with
 * the movie as JSON through the cinema API.
 */
package com.elnovio.room.cinema;

import adconfig.RewardAdManager;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.lover.R;
import com.elnovio.room.model.MovieModel;

import java.util.HashMap;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

class MovieAdCallback implements RewardAdManager.RewardResultCallback {
	private final MovieAdDialogListener listener;
	
	MovieAdCallback(MovieAdDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onResult(boolean bl) {
		boolean sendLinkMessage = this.listener.sendLinkMessage;
		MovieModel movie = this.listener.movie;
		UiUtils.runOnUiThread(() -> {
			CinemaPrivateActivity activity = this.listener.activity;
			// The invite needs a call mode set, the listener's request for it, and no call in
			// progress.
			if (activity.callMode > 0 && sendLinkMessage && !activity.inCall) {
				// With callMode 1 and a connected alveNorManager no link message is sent, but the
				// text note below still is.
				if (activity.callMode != 1 || activity.alveNorManager == null || !activity.alveNorManager.isConnected()) {
					// The mode argument is 0 for callMode 1 and 1 otherwise; an empty name falls
					// back to a string resource and an empty cover to an empty string.
					ImUtils.sendPrivateCinemaLinkMessage(activity, activity.chargeTargetId, activity.callMode == 1 ? 0 : 1,
							activity.roomId,
							StringUtils.isNotEmpty(movie.getName()) ? movie.getName() : activity.getString(R.string.W2),
							StringUtils.isNotEmpty(movie.getCover()) ? movie.getCover() : "");
				}
				activity.sendTextMessage(activity.getString(R.string.Y2) + "#" + movie.getName() + "#");
			}
			// Without a call mode only the host may change the movie; anyone else gets a toast and
			// nothing is sent.
			if (activity.callMode == 0 && !activity.isHostRoom()) {
				ToastUtils.show(R.string.Kc);
				return;
			}
			HashMap<String, Object> map = new HashMap<>();
			// When the activity was opened with a wall_id extra, the command also carries the wall
			// fields and the movie id.
			if (StringUtils.isNotEmpty(activity.getIntent().getStringExtra("wall_id"))) {
				map.put("synch_wall", 1);
				map.put("content_id", movie.getId());
				map.put("wall_id", activity.getIntent().getStringExtra("wall_id"));
			}
			// Without cinemaApi both the movie content and the command are skipped.
			if (activity.cinemaApi != null) {
				map.put("content", JSON.toJSONString(movie));
				activity.cinemaApi.sendCommand(5071, 1, activity.roomId, 0L, map);
			}
		});
	}
}

/*
 * Reacts to image check results during the private cinema by counting flagged reports and
 * escalating. A report whose count reaches videoMode adds to the activity's frameCount, and once
 * frameCount reaches screenMode it shows a reminder, cuts the call and exits the room. Otherwise
 * it shows a retry dialog, at most audioMode times and no sooner than callTimeoutMillis apart. A
 * threshold of zero turns its step off.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import com.elnovio.im.videocall.CallSecurityUtil;
import com.elnovio.synchshare.ScreenShareController;

import util.UiUtils;
import app.util.DialogHelper;

class ImageCheckCallback implements CinemaPrivateActivity.ProgressCallback {
	private final CinemaPrivateActivity activity;
	
	ImageCheckCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgress(int n2) {
		Logger.log("otter,\u5f71\u89c6\u5385\u9274\u522b\u56fe\u7247\u6709\u95ee\u9898\u3002\u3002\u3002\u3002\u3002\u7b49\u5f85\u4e2d\u65ad nums: " + n2);
		// Example: with videoMode 2, a report of 1 is not counted while a report of 3 is.
		if (CallSecurityUtil.videoMode > 0 && n2 >= CallSecurityUtil.videoMode) {
			this.activity.frameCount++;
			this.activity.lastCaptureTime = System.currentTimeMillis();
			// Too many flagged checks: cut the call and leave the room
			if (CallSecurityUtil.screenMode > 0 && this.activity.frameCount >= CallSecurityUtil.screenMode) {
				// The reminder is best-effort: a failure is printed and the call is cut anyway.
				try {
					ScreenShareController.getInstance().showRemindDialog(new FloatWindowCallback(this));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				CallSecurityUtil.handleUserCutCall(3);
				Logger.log("otter,\u5f71\u89c6\u5385\u9274\u522b\u56fe\u7247\u6709\u95ee\u9898\u3002\u3002\u3002\u3002\u3002\u6267\u884c\u4e2d\u65ad\u903b\u8f91...\u9000\u51fa\u754c\u9762");
				// exitRoom runs on the UI thread, and returning here skips the warning dialog
				// below.
				UiUtils.runOnUiThread(() -> this.activity.exitRoom());
				return;
			}
		}
		// Otherwise warn with a dialog, limited in count and interval
		if (CallSecurityUtil.audioMode > 0 && this.activity.volumeLevel2 < CallSecurityUtil.audioMode && System.currentTimeMillis() - this.activity.lastPing > CallSecurityUtil.callTimeoutMillis) {
			// volumeLevel2 counts dialogs shown and lastPing holds when the last appeared, so with
			// audioMode 2 at most two dialogs show while those fields are not reset.
			this.activity.volumeLevel2++;
			this.activity.lastPing = System.currentTimeMillis();
			Logger.log("otter,\u5f71\u89c6\u5385\u9274\u522b\u56fe\u7247\u6709\u95ee\u9898\u3002\u3002\u3002\u3002\u3002\u5f39\u7a97\u63d0\u793a\u7684\u903b\u8f91..");
			DialogHelper.showRetryDialog(this.activity, new NoOpDialogClickListener(this));
		}
	}
}

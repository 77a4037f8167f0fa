/*
 * Handles the partner's answer to a cinema call request. On the UI thread, and only while the
 * activity is neither finishing nor destroyed, an accepted answer fades out the call controller,
 * stops the countdown and calls onCallAccepted. A refusal zeroes chargeSeconds and ends the call.
 */
package com.elnovio.room.cinema;

import android.app.FragmentTransaction;
import android.view.View;

import util.UiUtils;

class ResultCallback implements VideoCallHelper.CallResultListener {
	private final CinemaPrivateActivity activity;
	
	ResultCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(boolean bl) {
		UiUtils.runOnUiThread(() -> {
			// An answer after the caller's screen has ended (timed out, cancelled) finds nothing to start.
			if (this.activity.isFinishing() || this.activity.isDestroyed()) {
				return;
			}
			// Accepting takes the same steps as CallControllerCallback.onConfirm, except that no
			// answer is sent here.
			if (bl) {
				FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
				transaction.hide(this.activity.callController);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();
				if (this.activity.countDownTimer != null) {
					this.activity.countDownTimer.cancel();
				}
				this.activity.callContainer.setVisibility(View.GONE);
				this.activity.onCallAccepted();
				return;
			}
			this.activity.chargeSeconds = 0;
			this.activity.endCall();
		});
	}
}

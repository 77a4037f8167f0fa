/*
 * Answers the cinema call request through the call controller fragment's buttons and drives the
 * activity's call state from them. Confirm sends an answer of 1, stops the countdown, fades out
 * the controller and hands off to onCallAccepted. Switch sends an answer of 0 and ends the call.
 * Cancel stops the countdown and ends the call without sending any answer. Both ending paths zero
 * chargeSeconds before calling endCall.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import android.app.FragmentTransaction;
import android.view.View;

import util.UiUtils;

class CallControllerCallback implements CinemaCallControllerFrag.CallControllerListener {
	private final CinemaPrivateActivity activity;
	
	CallControllerCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConfirm() {
		// The accept sequence touches fragments and views, so it all runs in one task on the UI
		// thread, and the log line below may run before it.
		UiUtils.runOnUiThread(() -> {
			VideoCallHelper.sendCallAnswer(this.activity.chargeTargetId, 1);
			// The countdown is cancelled on every answer so it does not keep running once the user
			// has decided.
			if (this.activity.countDownTimer != null) {
				this.activity.countDownTimer.cancel();
			}
			FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
			transaction.hide(this.activity.callController);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
			this.activity.callContainer.setVisibility(View.GONE);
			this.activity.onCallAccepted();
		});
		Logger.log("otter, Step2 ,\u540c\u610f\u5bf9\u65b9\u5f71\u9662\u7684\u8bf7\u6c42,\u53d1\u9001\u56de\u590d\u4fe1\u4ee4");
	}
	
	@Override
	public void onSwitch() {
		VideoCallHelper.sendCallAnswer(this.activity.chargeTargetId, 0);
		if (this.activity.countDownTimer != null) {
			this.activity.countDownTimer.cancel();
		}
		Logger.log("otter, Step2 ,\u62d2\u7edd\u5bf9\u65b9\u5f71\u9662\u7684\u8bf7\u6c42,\u7ed3\u675f!");
		// chargeSeconds is reset before endCall, so endCall sees zero seconds for a call that
		// never started.
		this.activity.chargeSeconds = 0;
		this.activity.endCall();
	}
	
	@Override
	public void onCancel() {
		// Any failure while ending is only printed, so cancelling never throws back into the
		// fragment.
		try {
			if (this.activity.countDownTimer != null) {
				this.activity.countDownTimer.cancel();
			}
			this.activity.chargeSeconds = 0;
			this.activity.endCall();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}

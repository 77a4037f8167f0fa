/*
 * Tracks a peer file transfer and toggles the activity's transfer state. A progress report turns
 * it off only when the model's stored progress exceeds the reported value; a final result turns it
 * off, then back on 3000 ms later.
 */
package com.elnovio.room.cinema;

import app.alvenor.PtpReceiveManager;

import com.elnovio.im.table.VideoPtpModel;

import util.UiUtils;

class TransferProgressListener implements PtpReceiveManager.PtpReceiveCallback {
	private final CinemaPrivateActivity activity;
	
	TransferProgressListener(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgress(VideoPtpModel videoPtpModel, int n, long l) {
		// Example: stored progress 60 with a report of 40 turns the state off, while a report of
		// 60 or more changes nothing.
		if (videoPtpModel.getTrans_progress() > n) {
			this.activity.updateTransferState(false);
		}
	}
	
	@Override
	public void onResult(VideoPtpModel videoPtpModel, int n) {
		this.activity.updateTransferState(false);
		UiUtils.postDelayed(() -> this.activity.updateTransferState(true), 3000L);
	}
}

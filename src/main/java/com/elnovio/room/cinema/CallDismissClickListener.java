/*
 * Negative button of the dialog built by VideoCallDialogTask: it sends a refusing video response
 * through the activity and then dismisses that same dialog.
 */
package com.elnovio.room.cinema;

import android.content.DialogInterface;

import app.dialog.MessageDialog2;

class CallDismissClickListener implements DialogInterface.OnClickListener {
	private final VideoCallDialogTask task;
	private final MessageDialog2 dialog;
	
	CallDismissClickListener(VideoCallDialogTask task, MessageDialog2 dialog) {
		this.task = task;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		this.task.activity.sendVideoResponse(false);
		this.dialog.dismiss();
	}
}

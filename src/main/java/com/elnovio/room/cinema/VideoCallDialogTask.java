/*
 * Shows the prompt for an incoming video call message. A touch outside can't dismiss it, so the
 * user must pick: positive asks for the camera and accepts once granted, negative refuses and
 * closes the dialog.
 */
package com.elnovio.room.cinema;

import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;

import app.dialog.MessageDialog2;

class VideoCallDialogTask implements Runnable {
	final CinemaPrivateActivity activity;
	/**
	 * Read by the button listeners; CameraPermissionCallback takes the partner's sender id from
	 * it.
	 */
	final MsgVideoCall call;
	
	VideoCallDialogTask(CinemaPrivateActivity activity, MsgVideoCall call) {
		this.activity = activity;
		this.call = call;
	}
	
	@Override
	public void run() {
		MessageDialog2 dialog = new MessageDialog2(this.activity);
		dialog.setTitle(R.string.y2);
		dialog.setMessage(R.string.z2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton(R.string.A2, new CameraPermissionClickListener(this));
		dialog.setNegativeButton(R.string.B2, new CallDismissClickListener(this, dialog));
		dialog.show();
	}
}

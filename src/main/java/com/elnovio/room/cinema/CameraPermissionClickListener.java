/*
 * Positive button of the incoming video call dialog: it requests the camera permission for the
 * activity with a rationale interceptor, and leaves accepting the call to
 * CameraPermissionCallback.
 */
package com.elnovio.room.cinema;

import permission.PermissionRationaleInterceptor;

import android.content.DialogInterface;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

class CameraPermissionClickListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible so the permission callback can reach the task's activity and call message.
	 */
	final VideoCallDialogTask task;
	
	CameraPermissionClickListener(VideoCallDialogTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		XXPermissions.with(this.task.activity).permission("android.permission.CAMERA").interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new CameraPermissionCallback(this));
	}
}

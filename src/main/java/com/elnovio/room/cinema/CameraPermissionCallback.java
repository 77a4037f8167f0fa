/*
 * Receives the camera permission result requested by CameraPermissionClickListener. On grant it
 * takes the call message's sender as partner, switches to video, accepts the call and shows the
 * camera; a denial does nothing, so no response is sent then.
 */
package com.elnovio.room.cinema;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class CameraPermissionCallback implements OnPermissionCallback {
	private final CameraPermissionClickListener clickListener;
	
	CameraPermissionCallback(CameraPermissionClickListener listener) {
		this.clickListener = listener;
	}
	
	@Override
	public void onGranted(List list, boolean bl) {
		this.clickListener.task.activity.partnerId = this.clickListener.task.call.getSender_id();
		this.clickListener.task.activity.setAudioOnly(false);
		this.clickListener.task.activity.sendVideoResponse(true);
		this.clickListener.task.activity.setCameraVisible(true);
	}
	
	@Override
	public void onDenied(List list, boolean bl) {
	}
}

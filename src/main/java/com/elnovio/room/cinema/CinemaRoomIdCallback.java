/*
 * Receives the outcome of a room id lookup: an error shows a toast, while a returned id is stored
 * on the activity and the room entered in one posted task, so enterRoom reads the new id.
 */
package com.elnovio.room.cinema;

import com.elnovio.lover.R;

import util.UiUtils;

class CinemaRoomIdCallback implements CinemaRoomManager.RoomIdCallback {
	private final CinemaPrivateActivity activity;
	
	CinemaRoomIdCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGetError() {
		UiUtils.showToast(R.string.r6);
	}
	
	@Override
	public void onGetRoomId(long l) {
		UiUtils.post(() -> {
			this.activity.roomId = l;
			this.activity.enterRoom();
		});
	}
}

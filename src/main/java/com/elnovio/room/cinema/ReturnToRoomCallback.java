/*
 * Expiry callback from EventNotifier that makes the activity exit the room, switching to the UI
 * thread first.
 */
package com.elnovio.room.cinema;

import app.messaging.EventNotifier;

import util.UiUtils;

class ReturnToRoomCallback implements EventNotifier.ExpiryCallback {
	private final CinemaPrivateActivity activity;
	
	ReturnToRoomCallback(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onExpire() {
		UiUtils.runOnUiThread(() -> this.activity.exitRoom());
	}
}

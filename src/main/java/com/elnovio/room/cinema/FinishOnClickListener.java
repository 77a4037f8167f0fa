/*
 * Dialog button listener that closes the cinema activity by calling finish, whatever button it is
 * attached to.
 */
package com.elnovio.room.cinema;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	private final CinemaPrivateActivity activity;
	
	FinishOnClickListener(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		this.activity.finish();
	}
}

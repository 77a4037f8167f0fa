/*
 * Dialog button listener that takes no action on click, leaving any dismissal to the dialog
 * itself.
 */
package com.elnovio.room.cinema;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	private final CinemaPrivateActivity activity;
	
	NoOpClickListener(CinemaPrivateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
	}
}

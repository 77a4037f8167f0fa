/*
 * Button listener for the retry dialog shown by ImageCheckCallback; a click performs no action of
 * its own.
 */
package com.elnovio.room.cinema;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	private final ImageCheckCallback callback;
	
	NoOpDialogClickListener(ImageCheckCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
	}
}

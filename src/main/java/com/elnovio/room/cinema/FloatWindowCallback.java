/*
 * Confirm callback for the reminder shown by ImageCheckCallback; confirming takes no further
 * action.
 */
package com.elnovio.room.cinema;

import com.elnovio.synchshare.floatwindow.AlertView;

class FloatWindowCallback implements AlertView.AlertCallback {
	private final ImageCheckCallback checkCallback;
	
	FloatWindowCallback(ImageCheckCallback callback) {
		this.checkCallback = callback;
	}
	
	@Override
	public void onConfirm() {
	}
}

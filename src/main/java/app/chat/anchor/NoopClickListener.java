package app.chat.anchor;

import android.content.DialogInterface;

/**
 * Click handler for the order dialog; a click runs no further action.
 */
class NoopClickListener implements DialogInterface.OnClickListener {
	final ChatOrderAdapter adapter;

	NoopClickListener(ChatOrderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

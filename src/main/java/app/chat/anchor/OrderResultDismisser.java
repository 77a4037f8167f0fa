package app.chat.anchor;

import com.elnovio.synchwall.order.ChatOrderManager;

import util.UiUtils;

/**
 * Closes the adapter's shared order dialog on the UI thread whatever the success value. It does
 * nothing when the dialog is not showing.
 */
class OrderResultDismisser implements ChatOrderManager.ChatOrderResult {
	final ChatOrderAdapter adapter;

	OrderResultDismisser(ChatOrderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChatOrder(boolean success) {
		UiUtils.runOnUiThread(() -> {
			if (adapter.dialog != null && adapter.dialog.isShowing()) {
				adapter.dialog.dismiss();
			}
		});
	}
}

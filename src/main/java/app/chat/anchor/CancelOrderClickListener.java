package app.chat.anchor;

import android.content.DialogInterface;

import com.elnovio.synchwall.model.ChatOrderModel;

/**
 * Confirm handler that cancels the given order. It reports to the adapter's listener as set when
 * clicked.
 */
class CancelOrderClickListener implements DialogInterface.OnClickListener {
	final ChatOrderAdapter adapter;
	final ChatOrderModel order;

	CancelOrderClickListener(ChatOrderAdapter adapter, ChatOrderModel order) {
		this.adapter = adapter;
		this.order = order;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.cancelChatOrder(order.getId(), adapter.listener);
	}
}

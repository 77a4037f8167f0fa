/*
 * Dialog click listener that first calls FreeCoinManager.markFreeMsgEnded. It then passes the
 * stored account callback to the activity's applyLimit, always in that order.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;

import app.util.AccountStore;
import app.util.FreeCoinManager;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ImChatActivity activity;
    final AccountStore.Callback callback;

    ConfirmClickListener(ImChatActivity imChatActivity, AccountStore.Callback callback) {
        this.activity = imChatActivity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FreeCoinManager.markFreeMsgEnded();
        activity.applyLimit(callback);
    }
}

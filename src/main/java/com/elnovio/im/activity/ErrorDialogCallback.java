/*
 * Account-check callback that passes each result on to a wrapped callback, which may be null. When
 * the check fails, it also shows a dialog that offers to open the account sale screen.
 */
package com.elnovio.im.activity;

import com.elnovio.lover.R;

import app.dialog.MessageDialog2;
import app.util.AccountStore;
import app.util.FreeCoinManager;
import util.UiUtils;

class ErrorDialogCallback implements AccountStore.Callback {
    final ImChatActivity activity;
    final AccountStore.Callback callback;

    ErrorDialogCallback(ImChatActivity imChatActivity, AccountStore.Callback callback) {
        this.activity = imChatActivity;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, int accountBalance) {
        // The whole body is posted to the UI thread. The wrapped callback is therefore told before
        // the dialog is built, and both happen there whatever thread delivered the result.
        UiUtils.runOnUi(() -> {
            if (this.callback != null) {
                this.callback.onResult(success, accountBalance);
            }
            if (!success) {
                MessageDialog2 messageDialog2 = new MessageDialog2(this.activity);
                messageDialog2.setTitle(R.string.A0);
                // When freeCoinStrategy equals 1, an extra string is placed before the main
                // message; any other value shows the main message alone.
                messageDialog2.setMessageText((FreeCoinManager.freeCoinStrategy == 1 ? this.activity.getString(R.string.N0) : "") + this.activity.getString(R.string.R0));
                // Touching outside the dialog does not close it.
                messageDialog2.setCanceledOnTouchOutside(false);
                messageDialog2.setPositiveButton(R.string.C0, new OpenAccountSaleListener(this));
                messageDialog2.setNegativeButton(R.string.j0, new CancelDialogListener(this, messageDialog2));
                messageDialog2.show();
            }
        });
    }
}

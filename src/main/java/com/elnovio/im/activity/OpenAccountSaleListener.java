/*
 * Positive-button listener for the failure dialog from ErrorDialogCallback. It starts
 * AccountSaleActivity with an explicit intent, reaching the activity through its owner rather than
 * holding it directly.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.elnovio.account.AccountSaleActivity;

class OpenAccountSaleListener implements DialogInterface.OnClickListener {
    final ErrorDialogCallback owner;

    OpenAccountSaleListener(ErrorDialogCallback errorDialogCallback) {
        this.owner = errorDialogCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.startActivity(new Intent(owner.activity, AccountSaleActivity.class));
    }
}

/*
 * Negative-button listener for the dialog that ErrorDialogCallback builds. Pressing it only
 * dismisses that dialog and leaves the message and account state as they were.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;

import app.dialog.MessageDialog2;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ErrorDialogCallback owner;
    final MessageDialog2 dialog;

    CancelDialogListener(ErrorDialogCallback errorDialogCallback, MessageDialog2 messageDialog2) {
        this.owner = errorDialogCallback;
        this.dialog = messageDialog2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}

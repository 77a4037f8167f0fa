/*
 * Click listener that closes the MessageDialog2 given to its constructor and does nothing else, so
 * any button wired to it only dismisses that dialog.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;

import app.dialog.MessageDialog2;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ImChatActivity activity;
    final MessageDialog2 dialog;

    DismissDialogListener(ImChatActivity imChatActivity, MessageDialog2 messageDialog2) {
        this.activity = imChatActivity;
        this.dialog = messageDialog2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}

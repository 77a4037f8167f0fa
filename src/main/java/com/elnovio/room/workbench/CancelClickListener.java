/*
 * Handles the decline button: it tells the activity to send a negative video response, then
 * dismisses the prompt dialog it was given.
 */
package com.elnovio.room.workbench;

import android.content.DialogInterface;

import app.dialog.MessageDialog2;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CallPromptTask prompt;
    final MessageDialog2 dialog;
    CancelClickListener(CallPromptTask prompt, MessageDialog2 dialog) {
        this.prompt = prompt;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        prompt.activity.sendVideoResponse(false);
        dialog.dismiss();
    }
}

/*
 * Handles the decline button of the video-call prompt. It sends a refusing video response through
 * the activity, then dismisses the prompt dialog it was built with.
 */
package com.elnovio.room.music;

import android.content.DialogInterface;

import app.dialog.MessageDialog2;

class DismissClickListener implements DialogInterface.OnClickListener {
    final VideoCallPromptRunnable runnable;
    final MessageDialog2 dialog;

    DismissClickListener(VideoCallPromptRunnable runnable, MessageDialog2 dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        runnable.activity.sendVideoResponse(false);
        dialog.dismiss();
    }
}

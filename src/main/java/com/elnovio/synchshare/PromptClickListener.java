/*
 * Confirm handler for the gift prompt dialog; any click opens the gift picker on the activity held
 * by its PromptListener.
 */
package com.elnovio.synchshare;

import android.content.DialogInterface;

class PromptClickListener implements DialogInterface.OnClickListener {
    final PromptListener listener;

    PromptClickListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.showGiftPicker();
    }
}

/*
 * Gift-ready callback for SSPlayActivity that, on the UI thread and only in portrait, replaces the
 * activity's prompt dialog with a new one whose confirm button opens the gift picker.
 */
package com.elnovio.synchshare;

import android.content.res.Configuration;

import prompt.PromptDialog;

import util.UiUtils;

class PromptListener implements ScreenShareController.GiftCallback {
    final SSPlayActivity activity;

    PromptListener(SSPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGiftReady() {
        UiUtils.post(()-> {
            if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
            // An open prompt is dismissed and cleared first, so repeated gift events leave one
            // dialog on screen.
            if (this.activity.dlg != null && this.activity.dlg.isShowing()) {
                this.activity.dlg.dismiss();
                this.activity.dlg = null;
            }

            this.activity.dlg = new PromptDialog(this.activity);
            this.activity.dlg.setConfirmListener(new PromptClickListener(this));
            this.activity.dlg.show();
        });
    }
}

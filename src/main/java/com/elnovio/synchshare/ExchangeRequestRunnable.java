/*
 * Runs on the UI thread when the peer asks to swap roles, and carries the peer's requested mode.
 * With no foreground activity it only shows a toast. Otherwise it opens a two-button prompt whose
 * listeners read the controller and the mode back from this object.
 */
package com.elnovio.synchshare;

import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.dialog.MessageDialog2;

class ExchangeRequestRunnable implements Runnable {
    final ScreenShareController controller;
    final boolean doubleRtc;

    ExchangeRequestRunnable(ScreenShareController controller, boolean doubleRtc) {
        this.controller = controller;
        this.doubleRtc = doubleRtc;
    }

    @Override
    public void run() {
        if(SessionManager.getInstance().getCurrentActivity() == null ) {
            ScreenShareController.getInstance().showToast(R.string.Bk);
            return;
        }
        // The controller keeps a single dialog reference, so any prompt that is already open is
        // dismissed before it is replaced.
        if(controller.dialog!=null) controller.dialog.dismiss();
        controller.dialog = new MessageDialog2(controller.getActivityContext());
        controller.dialog.setTitle(R.string.ze);
        controller.dialog.setPositiveButton(R.string.C6, new ExchangeAcceptListener(this));
        controller.dialog.setNegativeButton(R.string.D6, new ExchangeRejectListener(this));
        controller.dialog.show();
    }
}

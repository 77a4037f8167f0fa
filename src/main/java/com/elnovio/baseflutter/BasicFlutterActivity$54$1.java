package com.elnovio.baseflutter;

import com.elnovio.lover.R;

import app.util.DialogHelper;

class BasicFlutterActivity$54$1 implements Runnable {
    final BasicFlutterActivity$54 callback;

    BasicFlutterActivity$54$1(final BasicFlutterActivity$54 callback) {
        this.callback = callback;
    }

    /**
     * Opens the charge dialog with its stock message. It is posted to the UI thread by the failure
     * callback.
     */
    @Override
    public void run() {
        final BasicFlutterActivity activity = this.callback.activity;
        DialogHelper.showChargeDialog(activity, activity.getString(R.string.charge_dialog_message));
    }
}

package com.elnovio.baseflutter;

import com.elnovio.synchwall.order.ChatOrderManager;

import util.UiUtils;

class BasicFlutterActivity$25 implements ChatOrderManager.SynchRecallResult {
    final BasicFlutterActivity activity;

    BasicFlutterActivity$25(final BasicFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean b) {
        // Dismisses the sync request dialog on the UI thread whatever the recall result; the flag
        // b is ignored.
        UiUtils.runOnUiThread(() -> {
            try {
                if (activity.synchRequestDialog != null && activity.synchRequestDialog.isShowing()) {
                    activity.synchRequestDialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
    }
}

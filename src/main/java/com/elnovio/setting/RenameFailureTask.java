/*
 * Runnable posted to the UI thread when a cinema room rename fails; it shows the Bb string as a
 * toast.
 */
package com.elnovio.setting;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class RenameFailureTask implements Runnable {
    final RoomNameCallback callback;

    RenameFailureTask(RoomNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.showToast(callback.activity.getResources().getString(R.string.Bb));
    }

}

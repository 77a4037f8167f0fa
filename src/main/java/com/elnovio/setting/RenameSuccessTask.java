/*
 * Runnable posted to the UI thread after a successful rename; it stores the new name as the
 * activity's roomName and shows a toast.
 */
package com.elnovio.setting;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class RenameSuccessTask implements Runnable {
    final RoomNameCallback callback;

    RenameSuccessTask(RoomNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.roomName = callback.name;
        ToastUtils.showToast(callback.activity.getResources().getString(R.string.Fb));
    }

}

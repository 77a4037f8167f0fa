/*
 * Handles the result of the permission request raised by entry 0 of the media source dialog. The
 * system camera is launched only when every requested permission was granted; a partial grant
 * shows a toast instead.
 */
package com.elnovio.synchwall;

import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util.ToastUtils;

final class CameraPermissionCallback implements OnPermissionCallback {
    final MediaSourceDialogListener listener;
    CameraPermissionCallback(MediaSourceDialogListener listener) {
        this.listener = listener;
    }

    @
    Override
    public void onDenied(List permissions, boolean never) {
    }

    @
    Override
    public void onGranted(List permissions, boolean all) {
        if (!all) {
            ToastUtils.showToast(R.string.Kc);
        } else {
            listener.activity.launchCamera();
        }
    }
}

/*
 * Reacts to the camera permission request by opening a square back-camera preview with face points
 * and FPS hidden. Each capture result is forwarded to CameraCaptureRunnable on the UI thread. A
 * denial either sends the user to the system settings or shows a toast.
 */
package com.elnovio.im.activity;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.ToastUtils;
import util.UiUtils;

/**
 * Camera permission result; opens the camera preview when granted.
 */
class CameraPermissionCallback implements OnPermissionCallback {
    final ImChatActivity activity;

    CameraPermissionCallback(ImChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        // permanently denied: open the permission settings
        if (doNotAskAgain) {
            // Only the camera permission is requested on the settings page, whichever permissions
            // were reported as denied.
            XXPermissions.startPermissionActivity(activity, new String[] {Permission.CAMERA});
        } else {
            ToastUtils.show(R.string.Kc);
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (allGranted) {
            PreviewEngine.from(activity)
                    .setCameraRatio(AspectRatio.RATIO_1_1)
                    .showFacePoints(false)
                    .showFps(false)
                    .backCamera(true)
                    .setPreviewCaptureListener((path, duration, type) -> {
                        // The listener delivers path, duration and type, while the runnable's
                        // constructor takes type first, so the order is rearranged here.
                        UiUtils.runOnUiThread(new CameraCaptureRunnable(CameraPermissionCallback.this, type, path, duration));
                    })
                    .startPreview();
        } else {
            ToastUtils.show(R.string.Kc);
        }
    }
}

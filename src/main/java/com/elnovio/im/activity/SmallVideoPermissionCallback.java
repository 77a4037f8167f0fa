/*
 * Reacts to the small video permission request. When every permission is granted, it resets any
 * playing video in the adapter, opens a square back-camera preview and logs an event. Each capture
 * goes to CaptureResultRunnable on the UI thread. A partial grant does nothing, while a denial
 * opens the settings or shows a toast.
 */
package com.elnovio.im.activity;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.elnovio.basic.DebugLogger;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.ToastUtils;
import util.UiUtils;

/**
 * Permission result for recording a small video; opens the camera preview when granted.
 */
class SmallVideoPermissionCallback implements OnPermissionCallback {
    final ImChatActivity activity;

    SmallVideoPermissionCallback(ImChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        // 被永久拒绝授权，请手动授予摄像机和录音权限
        if (doNotAskAgain) {
            // The reported denied permissions are passed on, so the settings page covers whichever
            // ones were refused.
            XXPermissions.startPermissionActivity(activity, permissions);
        } else {
            ToastUtils.show(R.string.Kc);
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (allGranted) {
            activity.messageAdapter.resetPlayingVideo();
            PreviewEngine.from(activity)
                    .setCameraRatio(AspectRatio.RATIO_1_1)
                    .showFacePoints(false)
                    .showFps(false)
                    .backCamera(true)
                    .setPreviewCaptureListener((path, duration, type) -> {
                        // Arguments keep the listener's order of path, duration and type, which
                        // matches the runnable's constructor.
                        UiUtils.runOnUiThread(new CaptureResultRunnable(SmallVideoPermissionCallback.this, path, duration, type));
                    })
                    .startPreview();
            DebugLogger.logEvent("im_chat_small_video");
        }
    }
}

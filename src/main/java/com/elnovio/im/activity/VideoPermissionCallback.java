/*
 * Handles the CAMERA and RECORD_AUDIO request for recording a video in the chat. When every
 * permission is granted, it resets any video playing in the chat adapter and opens a square
 * back-camera preview with face points and fps hidden. Each capture result goes to a
 * VideoCaptureRunnable on the UI thread, which sends the video through the activity. A partial
 * grant or a plain denial shows a toast, and a permanent denial opens the app's permission
 * settings.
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

class VideoPermissionCallback implements OnPermissionCallback {
    final RoomConvChatActivity activity;

    VideoPermissionCallback(RoomConvChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.chatAdapter.resetPlayingVideo();
            PreviewEngine.from(activity)
                    .setCameraRatio(AspectRatio.RATIO_1_1)
                    .showFacePoints(false)
                    .showFps(false)
                    .backCamera(true)
                    .setPreviewCaptureListener((path, duration, code) -> {
                        // Posted to the UI thread because sending the video changes the adapter
                        // and the cached messages.
                        UiUtils.runOnUi(new VideoCaptureRunnable(VideoPermissionCallback.this, code, path, duration));
                    })
                    .startPreview();
            DebugLogger.logEvent("room_chat_video");
        } else {
            ToastUtils.showToast(R.string.Kc);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        if (doNotAskAgain) {
            XXPermissions.startPermissionActivity(activity, permissions);
        } else {
            ToastUtils.showToast(R.string.Kc);
        }
    }
}

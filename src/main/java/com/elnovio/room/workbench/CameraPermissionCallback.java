/*
 * Receives the result of the camera permission request made from the call prompt. When the
 * permission is granted, it accepts the call on the activity, which it reaches through the click
 * listener and its task.
 */
package com.elnovio.room.workbench;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 摄像头权限回调类
 *
 */
class CameraPermissionCallback implements OnPermissionCallback {
    final CameraPermissionClickListener clickListener;
    CameraPermissionCallback(CameraPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted(List permissions, boolean allGranted) {
        // 记录来电方
        clickListener.prompt.activity.peerId = clickListener.prompt.call.getSender_id();
        // After the caller is recorded, the camera is started, the acceptance is sent and the
        // camera view is shown, in that order.
        clickListener.prompt.activity.initCamera(false);
        // Acceptance goes out only from this granted path.
        clickListener.prompt.activity.sendVideoResponse(true);
        clickListener.prompt.activity.setCameraVisible(true);
    }

    @Override
    public void onDenied(List permissions, boolean doNotAskAgain) {

    }
}

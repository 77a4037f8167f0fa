/*
 * Finishes accepting an incoming video call once camera permission is granted. It records the
 * caller as the call partner, builds the camera controller, sends an accepting response and shows
 * the camera, reaching the activity and call through the click listener's runnable.
 */
package com.elnovio.room.music;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class CameraPermissionCallback implements OnPermissionCallback {
    final CameraPermissionClickListener clickListener;

    CameraPermissionCallback(CameraPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDenied(List permissions, boolean all) {
    }

    @Override
    public void onGranted(List permissions, boolean all) {
        final MusicChatPrivateActivity activity = clickListener.runnable.activity;
        final VideoCallPromptRunnable runnable = clickListener.runnable;
        activity.callUserId = runnable.call.getSender_id();
        // Order: build the camera call, accept the call, then show the camera.
        clickListener.runnable.activity.initCameraController(false);
        clickListener.runnable.activity.sendVideoResponse(true);
        clickListener.runnable.activity.setCameraVisible(true);
    }
}

package com.elnovio.room.music;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class CameraPermissionCallback implements OnPermissionCallback {
    final CameraPermissionClickListener clickListener;

    CameraPermissionCallback(CameraPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A denial sends no reply, so the incoming call stays unanswered.
     */
    @Override
    public void onDenied(List permissions, boolean all) {
    }

    @Override
    public void onGranted(List permissions, boolean all) {
        final MusicChatPrivateActivity activity = clickListener.runnable.activity;
        final VideoCallPromptRunnable runnable = clickListener.runnable;
        // The sender id is stored before any reply or camera change.
        activity.videoCallSenderId = runnable.call.getSender_id();
        // Order: leave audio-only mode, accept the call, then turn the camera on.
        clickListener.runnable.activity.setAudioOnly(false);
        clickListener.runnable.activity.replyVideoCall(true);
        clickListener.runnable.activity.enableCamera(true);
    }
}

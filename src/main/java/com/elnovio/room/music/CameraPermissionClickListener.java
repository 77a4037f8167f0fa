/*
 * Handles the accept button of the video-call prompt by asking for the camera permission, with a
 * rationale interceptor. It passes the result to a CameraPermissionCallback that reaches back
 * through this listener.
 */
package com.elnovio.room.music;

import permission.PermissionRationaleInterceptor;

import android.content.DialogInterface;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

class CameraPermissionClickListener implements DialogInterface.OnClickListener {

    final VideoCallPromptRunnable runnable;

    CameraPermissionClickListener(VideoCallPromptRunnable r) {
        runnable = r;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        XXPermissions.with(runnable.activity).permission("android.permission.CAMERA").interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new CameraPermissionCallback(this));
    }
}

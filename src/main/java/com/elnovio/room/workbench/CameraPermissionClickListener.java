/*
 * Handles the accept button of the call prompt by requesting the camera permission for the
 * activity. A rationale interceptor is attached, and the result goes to a callback built around
 * this listener.
 */
package com.elnovio.room.workbench;

import permission.PermissionRationaleInterceptor;

import android.Manifest;
import android.content.DialogInterface;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

/**
 * 确定请求打开摄像头回调点击事件
 *
 */
class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    /**
     * Kept so the permission callback can reach the activity and the call.
     */
    final CallPromptTask prompt;
    CameraPermissionClickListener(CallPromptTask prompt) {
        this.prompt = prompt;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 请求摄像头权限
        XXPermissions.with(prompt.activity).permission(Manifest.permission.CAMERA).interceptor(
                new PermissionRationaleInterceptor(R.string.q4)
        ).request(new CameraPermissionCallback(this));
    }
}

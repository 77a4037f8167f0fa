/*
 * Finishes a camera recording for VideoPermissionCallback. For code 1, a non-empty path with a
 * duration greater than 2 is sent as a 480 by 480 video, and anything else shows a failure toast.
 * Other codes do nothing.
 */
package com.elnovio.im.activity;

import com.elnovio.lover.R;

import app.util.StringUtils;
import app.util.ToastUtils;

class VideoCaptureRunnable implements Runnable {
    final VideoPermissionCallback owner;
    final int code;
    final String path;
    final long duration;

    VideoCaptureRunnable(VideoPermissionCallback owner, int code, String path, long duration) {
        this.owner = owner;
        this.code = code;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (code == 1) {
            if (StringUtils.isNotEmpty(path) && duration > 2) {
                owner.activity.sendVideoMessage(path, 0, 0, 480, 480);
            } else {
                ToastUtils.showToast(R.string.B8);
            }
        }
    }
}

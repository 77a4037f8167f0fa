/*
 * Handles a recorded small video on the UI thread. Type 1 results with a non-empty path and a
 * duration above 2 are sent as a video message, other type 1 results show a toast, and all other
 * types are ignored.
 */
package com.elnovio.im.activity;

import android.util.Log;

import com.elnovio.lover.R;

import app.util.StringUtils;
import app.util.ToastUtils;

/**
 * 采集的结果
 */
class CaptureResultRunnable implements Runnable {
    final SmallVideoPermissionCallback callback;
    final String path;
    final long duration;
    final int type;

    CaptureResultRunnable(SmallVideoPermissionCallback callback, String path, long duration, int type) {
        this.callback = callback;
        this.path = path;
        this.duration = duration;
        this.type = type;
    }

    @Override
    public void run() {
        Log.d("PreviewEngine", "capture return path: " + path + " duration: " + duration + " type: " + type);
        if (type == 1) {
            // A duration of exactly 2 is rejected; 3 is the first value accepted.
            if (StringUtils.isNotEmpty(path) && duration > 2) {
                // Sent with a fixed 480 by 480 size, which matches the 1:1 ratio set on the
                // preview.
                callback.activity.sendVideoMessage(path, 0, 0, 480, 480);
            } else {
                ToastUtils.show(R.string.B8);
            }
        }
    }
}

/*
 * Processes a capture result from the camera preview on the UI thread. A non-empty video path with
 * a long enough duration is stored as the activity's draftHint before connectVideo is called;
 * otherwise a toast is shown.
 */
package com.elnovio.im.activity;

import com.elnovio.lover.R;

import app.util.StringUtils;
import app.util.ToastUtils;

/**
 * Handles the result captured by the camera preview.
 */
class CameraCaptureRunnable implements Runnable {
    final CameraPermissionCallback callback;
    final int type;
    final String path;
    final long duration;

    CameraCaptureRunnable(CameraPermissionCallback callback, int type, String path, long duration) {
        this.callback = callback;
        this.type = type;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Only type 1 results are handled; any other type does nothing.
        if (type == 1) {
            if (StringUtils.isNotEmpty(path)) {
                // Durations of 1 or less count as too short; a duration of 2 already passes here.
                if (duration <= 1) {
                    ToastUtils.show(R.string.B8);
                } else {
                    callback.activity.draftHint = path;
                    callback.activity.connectVideo();
                }
            } else {
                ToastUtils.show(R.string.db);
            }
        }
    }
}

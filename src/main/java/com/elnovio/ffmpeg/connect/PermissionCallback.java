/*
 * Receives the camera permission result for VideoConnectActivity. When access is granted, it opens
 * a square back-camera preview without face points or an FPS display. Each captured clip is handed
 * to a CaptureFrameTask posted to the UI thread. When access is denied, it either opens the
 * permission settings page or shows a message.
 */
package com.elnovio.ffmpeg.connect;

import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.ToastUtils;
import util.UiUtils;

class PermissionCallback implements OnPermissionCallback
    {
        final VideoConnectActivity activity;
        PermissionCallback(VideoConnectActivity activity)
        {
            this.activity = activity;
        }
        public void onGranted(List<String> permissions, boolean all)
        {
            PreviewEngine.from(activity)
                    .setCameraRatio(AspectRatio.RATIO_1_1)
                    .showFacePoints(false)
                    .showFps(false)
                    .backCamera(true)
                    .setPreviewCaptureListener((path, duration, type) ->
                    {
                        UiUtils.runOnUiThread(new CaptureFrameTask(PermissionCallback.this, type, path, duration));

                    }).startPreview();
        }

        public void onDenied(List<String> permissions, boolean never)
        {
            // never is true when the user chose not to be asked again, so only the settings page
            // can still grant camera access.
            if (never)
            {
                XXPermissions.startPermissionActivity(activity, new String[]{"android.permission.CAMERA"});
            }
            else
            {
                ToastUtils.show(R.string.Kc);
            }
        }
    }

/*
 * Handles the audio, video-read and camera permission result for entry 2 of the media source
 * dialog. With every permission granted it starts the in-app camera preview, whose captures return
 * through CaptureResultTask; otherwise it shows a toast.
 */
package com.elnovio.synchwall;

import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util.ToastUtils;

final class RecordPermissionCallback implements OnPermissionCallback {final MediaSourceDialogListener listener;
																	 RecordPermissionCallback(MediaSourceDialogListener listener) {this.listener=listener;}
   @Override public void onDenied(List permissions, boolean never) {
	}

	@Override public void onGranted(List permissions, boolean all) {
							   if(!all) {
								   ToastUtils.showToast(R.string.Kc);
							   } else
							   { //开启视频预览
								   listener.activity.startCameraPreview();
							   }
	}
}

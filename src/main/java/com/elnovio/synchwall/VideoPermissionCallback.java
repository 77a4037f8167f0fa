/*
 * Handles the video-read permission result for entry 3 of the media source dialog by opening the
 * video picker on the UI thread. It passes 104857600 as the maximum size and 1 as the cover-edit
 * flag. The chosen video returns to onActivityResult with request code 1 and result code 11.
 */
package com.elnovio.synchwall;

import android.content.Intent;

import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import util.UiUtils;

 final class VideoPermissionCallback implements OnPermissionCallback {final MediaSourceDialogListener listener;
																 VideoPermissionCallback(MediaSourceDialogListener listener) {this.listener=listener;}
   @Override public void onDenied(List permissions, boolean never) {
	}

	@Override public void onGranted(List permissions, boolean all) {
							 UiUtils.post(()->{Intent videoIntent=new Intent(listener.activity,VideoSelectActivity.class);
												videoIntent.putExtra(VideoSelectActivity.EXTRA_MAX_SIZE,104857600);
												videoIntent.putExtra(VideoSelectActivity.EXTRA_EDIT_COVER,1);
												listener.activity.startActivityForResult(videoIntent,1);});
	}
}

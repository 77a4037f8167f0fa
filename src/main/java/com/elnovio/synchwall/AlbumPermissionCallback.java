/*
 * Handles the result of the image-read permission request made by SSPublishActivity.openAlbum.
 * Once granted, it opens the album picker on the UI thread with a limit of maxCount items, and the
 * pick comes back to the activity's onActivityResult under request code 0. Denial does nothing.
 */
package com.elnovio.synchwall;

import android.content.Intent;

import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import util.UiUtils;

final class AlbumPermissionCallback implements OnPermissionCallback {final SSPublishActivity activity;
															     final int maxCount;AlbumPermissionCallback(SSPublishActivity activity,int maxCount) {this.activity=activity;
																	 this.maxCount=maxCount;}
   @Override public void onDenied(List permissions, boolean never) {
																															  }

															 @Override public void onGranted(List permissions, boolean all) {
																																  UiUtils.post(()->{Intent intent=new Intent(activity,AlbumActivity.class);
																																  intent.putExtra("max_count",maxCount);activity.startActivityForResult(intent,0);});}}

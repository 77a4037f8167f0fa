/*
 * Maps the four entries of the media source picker that SSPublishActivity opens to permission
 * requests. Each request hands off to its own callback, and that callback calls back into the
 * activity through the activity field. Entries 0 and 1 clear appendMode, so a new photo or album
 * pick replaces the current image selection instead of extending it.
 */
package com.elnovio.synchwall;

import permission.PermissionRationaleInterceptor;

import android.Manifest;
import android.app.Dialog;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

import app.dialog.ItemPickerDialog;

final class MediaSourceDialogListener implements ItemPickerDialog.OnItemSelectListener {
    final SSPublishActivity activity;
    MediaSourceDialogListener(SSPublishActivity activity) {
        this.activity = activity;
    }

    @
    Override
    public void onItemSelect(Dialog dialog, int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                activity.appendMode = false;
                XXPermissions.with(activity)
                    .permission(Manifest.permission.READ_MEDIA_IMAGES)
                    .permission(Manifest.permission.READ_MEDIA_VIDEO)
                    .permission(Manifest.permission.CAMERA)
                    .interceptor(new PermissionRationaleInterceptor(R.string.Y3))
                    .request(new CameraPermissionCallback(MediaSourceDialogListener.this));
                break;
            // Entry 1 requests nothing here, because openAlbum makes its own image-read request
            // and allows up to 9 images.
            case 1:
                activity.appendMode = false;
                activity.openAlbum(9);
                break;
            // Entries 2 and 3 leave appendMode alone, since the video paths do not touch
            // selectedImages.
            case 2:
                XXPermissions.with(activity)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .permission(Manifest.permission.READ_MEDIA_VIDEO)
                    .interceptor(new PermissionRationaleInterceptor(R.string.m4))
                    .permission(Manifest.permission.CAMERA)
                    .request(new RecordPermissionCallback(MediaSourceDialogListener.this));
                break;
            case 3:
                XXPermissions.with(activity)
                    .permission(Manifest.permission.READ_MEDIA_VIDEO)
                    .interceptor(new PermissionRationaleInterceptor(R.string.g4))
                    .request(new VideoPermissionCallback(MediaSourceDialogListener.this));
                break;
        }
    }
}

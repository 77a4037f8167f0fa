/*
 * Handles the result of the image-read permission request made by ImagePickClickListener. On grant
 * it opens AlbumActivity from the listener's SuggestionActivity, whose onActivityResult receives
 * the pick; on denial it does nothing.
 */
package com.elnovio.setting;

import android.content.Intent;

import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import util.UiUtils;

class ImagePermissionCallback implements OnPermissionCallback {

    final
    ImagePickClickListener pickListener;

    ImagePermissionCallback(ImagePickClickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        UiUtils.runOnUiThread(() -> {
            Intent intent = new Intent(pickListener.activity, AlbumActivity.class);
            // max_count 1 allows a single image, and SuggestionActivity uses only the first file
            // it gets back.
            intent.putExtra("max_count", 1);
            pickListener.activity.startActivityForResult(intent, 0);
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {

    }
}

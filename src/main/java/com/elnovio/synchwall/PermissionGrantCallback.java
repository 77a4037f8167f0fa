/*
 * Receives the outcome of the image permission request started by AlbumClickListener. When it is
 * granted, it opens AlbumActivity limited to one image. The picker is started for result on the
 * complaint activity, so the picked file arrives in that activity's onActivityResult.
 */
package com.elnovio.synchwall;

import android.content.Intent;

import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import util.UiUtils;

class PermissionGrantCallback implements OnPermissionCallback {

    final AlbumClickListener listener;

    PermissionGrantCallback(AlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        UiUtils.runOnUiThread(() -> {
            Intent intent = new Intent(listener.activity, AlbumActivity.class);
            intent.putExtra("max_count", 1);
            listener.activity.startActivityForResult(intent, 0);
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}

/*
 * Receives the video read permission result requested by the select-video click. A grant opens the
 * source picker through chooseVideo on the UI thread; a denial does nothing.
 */
package com.elnovio.room.cinema;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import util.UiUtils;

class PermissionCallback implements OnPermissionCallback {

    final MoviePublishActivity activity;

    PermissionCallback(MoviePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List permissions, boolean all) {
        UiUtils.runOnUi(() -> activity.chooseVideo());
    }

    @Override
    public void onDenied(List permissions, boolean never) {
    }
}

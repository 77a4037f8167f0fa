/*
 * Handles a tap on the complaint screen's screenshot view by requesting READ_MEDIA_IMAGES with a
 * rationale interceptor, then hands the outcome to PermissionGrantCallback, which opens the
 * picker.
 */
package com.elnovio.synchwall;

import permission.PermissionRationaleInterceptor;

import android.view.View;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

class AlbumClickListener implements View.OnClickListener {

    final SSComplaintActivity activity;

    AlbumClickListener(SSComplaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XXPermissions.with(activity).permission("android.permission.READ_MEDIA_IMAGES")
            .interceptor(new PermissionRationaleInterceptor(R.string.f4))
            .request(new PermissionGrantCallback(this));
    }
}

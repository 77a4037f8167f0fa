/*
 * On a tap, asks XXPermissions for READ_MEDIA_IMAGES on behalf of the owning SuggestionActivity,
 * with a rationale shown through the interceptor. It hands the outcome to an
 * ImagePermissionCallback, which keeps this listener so it can reach that activity.
 */
package com.elnovio.setting;

import permission.PermissionRationaleInterceptor;

import android.view.View;

import com.elnovio.lover.R;
import com.hjq.permissions.XXPermissions;

class ImagePickClickListener implements View.OnClickListener {

    final
    SuggestionActivity activity;

    ImagePickClickListener(SuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String permission;
        permission = "android.permission.READ_MEDIA_IMAGES";
        XXPermissions.with(activity)
                .permission(permission)
                .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                .request(new ImagePermissionCallback(this));
    }
}

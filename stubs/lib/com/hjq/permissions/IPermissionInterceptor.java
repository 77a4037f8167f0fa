// Stand-in for the XXPermissions library (small replacement over the framework's permission calls): hooks around a request.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    /**
     * Called before the system is asked; the default asks right away.
     */
    default void launchPermissionRequest(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment.launch(activity, permissions, this, callback);
    }

    default void grantedPermissionRequest(Activity activity, List<String> allPermissions, List<String> granted,
                                          boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(granted, all);
        }
    }

    default void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> denied,
                                         boolean never, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(denied, never);
        }
    }
}

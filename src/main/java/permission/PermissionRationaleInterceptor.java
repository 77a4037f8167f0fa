package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Tells the user why a permission is needed before the system asks for it. Without a message the
 * system is asked right away.
 */
public class PermissionRationaleInterceptor implements IPermissionInterceptor {

    private final int messageRes;

    public PermissionRationaleInterceptor() {
        this(0);
    }

    public PermissionRationaleInterceptor(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public void launchPermissionRequest(final Activity activity, final List<String> permissions,
                                        final OnPermissionCallback callback) {
        if (messageRes == 0 || activity.isFinishing()) {
            IPermissionInterceptor.super.launchPermissionRequest(activity, permissions, callback);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionRationaleInterceptor.this.request(activity, permissions, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDenied(permissions, false);
                        }
                    }
                })
                .show();
    }

    private void request(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        IPermissionInterceptor.super.launchPermissionRequest(activity, permissions, callback);
    }
}

// Stand-in for the XXPermissions library (small replacement over the framework's permission calls): a headless fragment that asks the system and hands the answer back.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    private static int nextRequestCode = 1000;

    private List<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private int requestCode;

    static void launch(Activity activity, List<String> permissions, IPermissionInterceptor interceptor,
                       OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        List<String> special = new ArrayList<>();
        for (String p : permissions) {
            if (XXPermissions.isSpecial(p)) {
                special.add(p);
            } else {
                runtime.add(p);
            }
        }
        if (!special.isEmpty()) {
            // Special permissions are granted on a settings page, not in a system dialog.
            XXPermissions.startPermissionActivity(activity, special);
        }
        if (runtime.isEmpty()) {
            deliver(activity, permissions, interceptor, callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        fragment.requestCode = nextRequestCode++;
        fragment.pending = runtime.toArray(new String[0]);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, "permission-" + fragment.requestCode).commitAllowingStateLoss();
    }

    private String[] pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pending != null) {
            requestPermissions(pending, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] results) {
        if (code != requestCode) {
            return;
        }
        Activity activity = getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (activity != null) {
            deliver(activity, permissions, interceptor, callback);
        }
    }

    static void deliver(Activity activity, List<String> permissions, IPermissionInterceptor interceptor,
                        OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (XXPermissions.isGranted(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String p : denied) {
                if (!XXPermissions.isSpecial(p) && !activity.shouldShowRequestPermissionRationale(p)) {
                    never = true;
                }
            }
            interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
        }
    }
}

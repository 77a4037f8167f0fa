/*
 * Registers and looks up lifecycle callbacks by tag and class, starts activities for a result, and
 * exposes the hosting Activity.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleFragmentHost {
    public <T extends LifecycleCallback> T getCallback(String tag, Class<T> clazz);

    public void addCallback(String tag, LifecycleCallback lifecycleCallback);

    public void startActivityForResult(Intent intent, int requestCode);

    public Activity getActivity();
}

/*
 * Brings one newly added callback up to its fragment's current lifecycle state by replaying every
 * step that state has reached.
 */
package app.lifecycle;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleDispatchRunnable implements Runnable {

    final LifecycleFragment owner;
    final LifecycleCallback callback;
    final String key;

    LifecycleDispatchRunnable(LifecycleFragment fragment, LifecycleCallback callback,
        String msg) {
        this.owner = fragment;
        this.callback = callback;
        this.key = msg;
    }

    @Override
    public final void run() {
        // Thresholds are cumulative and the state is reread at each check: state 3 yields
        // onCreate, onStart and onResume, and state 5 adds onStop and onDestroy.
        if (LifecycleFragment.getState(owner) > 0) {
            // Passes the saved bundle stored under this callback's key, or null when there is no
            // saved state.
            callback.onCreate(LifecycleFragment.getSavedState(owner) != null ? LifecycleFragment.getSavedState(owner).getBundle(key) : null);
        }
        if (LifecycleFragment.getState(owner) >= 2) {
            callback.onStart();
        }
        if (LifecycleFragment.getState(owner) >= 3) {
            callback.onResume();
        }
        if (LifecycleFragment.getState(owner) >= 4) {
            callback.onStop();
        }
        if (LifecycleFragment.getState(owner) >= 5) {
            callback.onDestroy();
        }
    }
}

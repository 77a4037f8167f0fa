/*
 * Wraps an Activity passed to the constructor and hands it back as Activity or FragmentActivity.
 * The instanceof checks tell callers which cast will succeed.
 */
package app.lifecycle;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import util.Checks;

public class ActivityHost {
    private final Object host;

    public ActivityHost(Activity activity) {
        Checks.checkNotNull(activity, "Activity must not be null");
        this.host = activity;
    }

    public final Activity getActivity() {
        return (Activity)this.host;
    }

    /**
     * Throws ClassCastException unless isFragmentActivity() is true, so check that first.
     */
    public final FragmentActivity getFragmentActivity() {
        return (FragmentActivity)this.host;
    }

    public final boolean isActivity() {
        return this.host instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return this.host instanceof FragmentActivity;
    }
}

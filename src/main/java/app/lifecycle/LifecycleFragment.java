package app.lifecycle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen-less fragment that passes its screen's lifecycle to the callbacks added under a tag.
 * State: 0 new, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed; a callback added late
 * is brought up to the current state.
 */
public final class LifecycleFragment extends Fragment implements LifecycleFragmentHost {
    private final Map<String, LifecycleCallback> callbacks = new HashMap<>();
    private int state;
    private Bundle savedState;

    static int getState(LifecycleFragment owner) {
        return owner.state;
    }

    static Bundle getSavedState(LifecycleFragment owner) {
        return owner.savedState;
    }

    @Override
    public <T extends LifecycleCallback> T getCallback(String tag, Class<T> clazz) {
        return clazz.cast(callbacks.get(tag));
    }

    @Override
    public void addCallback(String tag, LifecycleCallback lifecycleCallback) {
        if (callbacks.containsKey(tag)) {
            throw new IllegalArgumentException("LifecycleCallback with tag " + tag + " already added");
        }
        callbacks.put(tag, lifecycleCallback);
        if (state > 0) {
            new Handler(Looper.getMainLooper()).post(new LifecycleDispatchRunnable(this, lifecycleCallback, tag));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        savedState = savedInstanceState;
        for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
            entry.getValue().onCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(entry.getKey()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 2;
        for (LifecycleCallback callback : callbacks.values()) {
            callback.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        state = 3;
        for (LifecycleCallback callback : callbacks.values()) {
            callback.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        state = 4;
        for (LifecycleCallback callback : callbacks.values()) {
            callback.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = 5;
        for (LifecycleCallback callback : callbacks.values()) {
            callback.onDestroy();
        }
    }
}

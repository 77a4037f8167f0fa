/*
 * Forwards the start, stop and destroy events to every registered LifecycleListener. Listeners sit
 * in a set backed by a WeakHashMap, so adding the same listener twice keeps a single entry. A
 * listener that nothing else references can drop out without removeListener being called. Each
 * dispatch iterates over what SnapshotUtils.snapshot returns instead of the live set.
 */
package app.manager;

import app.common.SnapshotUtils;
import visitorList.LifecycleListener;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListenerManager implements Lifecycle {
    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

    public void clearListeners() {
        listeners.clear();
    }

     public List getListeners() {
        return SnapshotUtils.snapshot(listeners);
    }

    public void addListener( LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener( LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        for ( LifecycleListener lifecycleListener :  SnapshotUtils.snapshot(listeners)) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for ( LifecycleListener lifecycleListener :  SnapshotUtils.snapshot(listeners)) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public void onStop() {
        for ( LifecycleListener lifecycleListener :  SnapshotUtils.snapshot(listeners)) {
            lifecycleListener.onStop();
        }
    }
}

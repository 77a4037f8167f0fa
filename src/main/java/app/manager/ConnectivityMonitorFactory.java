package app.manager;

import android.content.Context;

/** Makes the network watcher for a screen. */
public interface ConnectivityMonitorFactory {
    ConnectivityMonitor createMonitor(Context context, ConnectivityMonitor.ConnectivityListener listener);
}

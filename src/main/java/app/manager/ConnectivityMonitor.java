package app.manager;

import visitorList.LifecycleListener;

/** Watches the network while its screen is started and tells its listener when it comes or goes. */
public interface ConnectivityMonitor extends LifecycleListener {

    interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}

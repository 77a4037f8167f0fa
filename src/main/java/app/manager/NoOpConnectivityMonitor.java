package app.manager;

/** The watcher used without the network-state permission: it watches nothing. */
class NoOpConnectivityMonitor implements ConnectivityMonitor {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}

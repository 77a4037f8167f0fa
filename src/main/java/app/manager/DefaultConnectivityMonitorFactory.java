/*
 * Chooses which connectivity monitor to create. It checks ACCESS_NETWORK_STATE for the given
 * context on each call. If granted, it returns a NetworkConnectivityMonitor wired to the listener;
 * otherwise it returns a NoOpConnectivityMonitor, which never receives the listener.
 */
package app.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class DefaultConnectivityMonitorFactory implements  ConnectivityMonitorFactory {
    private static final String TAG = "ConnectivityMonitor";

    @Override
    public  ConnectivityMonitor createMonitor( Context context,  ConnectivityMonitor.ConnectivityListener listener) {
        // The permission is checked per createMonitor call rather than cached, so a permission
        // granted later affects only monitors created after that.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, hasPermission
                    ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
                    : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
        }
        return hasPermission
                ? new NetworkConnectivityMonitor(context, listener)
                : new NoOpConnectivityMonitor();
    }
}

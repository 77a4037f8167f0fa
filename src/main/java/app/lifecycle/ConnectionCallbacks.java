/*
 * Receives connection-established events with a Bundle and suspensions with an int cause.
 */
package app.lifecycle;

import android.os.Bundle;

public interface ConnectionCallbacks {
    public void onConnected(Bundle bundle);

    public void onConnectionSuspended(int cause);
}

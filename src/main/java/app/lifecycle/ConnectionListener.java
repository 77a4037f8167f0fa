/*
 * Listener for connection outcomes: a failure status, a token with its scope set, or a retry
 * count.
 */
package app.lifecycle;

import java.util.Set;

import app.common.AccessToken;
import app.connection.ConnectionStatus;

public interface ConnectionListener {

    public void onConnectionFailed(ConnectionStatus fail);

    public void onTokenResult(AccessToken jwt, Set scopes);

    public void onRetry(int retries);
}

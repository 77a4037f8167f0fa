package app.lifecycle;

import android.os.Handler;

import app.connection.ConnectionStatus;
import app.response.ClientResponse;

/**
 * Brings a sign-in's outcome, which arrives on a binder thread, to its listener on the handler's
 * thread: a response gives the token and scopes or the failure status, a lost connection a
 * failure with status 4.
 */
public final class ListMenu {
    private final Handler handler;
    private final ConnectionListener listener;

    public ListMenu(Handler handler, ConnectionListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void onResponse(ClientResponse response) {
        handler.post(new ConnectionRetryRunnable(this, response));
    }

    public void onConnectionLost() {
        handler.post(new ConnectionFailRunnable(this));
    }

    static ConnectionListener getListener(ListMenu owner) {
        return owner.listener;
    }

    static void handleResponse(ListMenu owner, ClientResponse response) {
        ConnectionStatus status = response.getStatus();
        if (status.isSuccess()) {
            owner.listener.onTokenResult(response.getToken(), response.getScopes());
        } else {
            owner.listener.onConnectionFailed(status);
        }
    }
}

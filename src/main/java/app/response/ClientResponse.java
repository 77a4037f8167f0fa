package app.response;

import java.util.Set;

import app.common.AccessToken;
import app.connection.ConnectionStatus;

/** The answer to a sign-in: its status and, on success, the token and the scopes granted. */
public final class ClientResponse {
    private final ConnectionStatus status;
    private final AccessToken token;
    private final Set scopes;

    public ClientResponse(ConnectionStatus status, AccessToken token, Set scopes) {
        this.status = status;
        this.token = token;
        this.scopes = scopes;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    public AccessToken getToken() {
        return token;
    }

    public Set getScopes() {
        return scopes;
    }
}

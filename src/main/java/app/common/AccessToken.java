package app.common;

/** The token a connection hands back after signing in. */
public final class AccessToken {
    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }
}

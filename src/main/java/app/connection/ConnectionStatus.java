package app.connection;

/** How a connection attempt ended: 0 is success, anything else an error code. */
public final class ConnectionStatus {
    private final int errorCode;

    public ConnectionStatus(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }
}

package app.common;

import com.google.android.gms.common.api.Status;

/** The exception a failed call completes with: its status code and message. */
public final class StatusExceptions {

    private StatusExceptions() {
    }

    public static Exception toException(Status status) {
        String message = status.getStatusMessage();
        return new Exception(status.getStatusCode() + ": " + (message == null ? "" : message));
    }
}

package app.lifecycle;

import app.common.StatusExceptions;
import app.tasks.ResultSource;

import com.google.android.gms.common.api.Status;

public abstract class ResultCallbacks {
    public static void completeWithStatus(Status status, ResultSource api) {
        // Completes with a null value when the status alone matters.
        completeWithValue(status, null, api);
    }

    public static void completeWithValue(Status status, Object object, ResultSource api) {
        // When status.isSuccess() holds, the source gets the value; otherwise it fails with an exception
        // built from the status.
        if (status.isSuccess()) {
            api.setResult(object);
        } else {
            api.setException(StatusExceptions.toException(status));
        }
    }
}

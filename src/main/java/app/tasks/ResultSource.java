package app.tasks;

/** The outcome of one call, set once: a result or an exception. */
public final class ResultSource {
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized void setResult(Object result) {
        checkNotComplete();
        this.result = result;
    }

    public synchronized void setException(Exception exception) {
        checkNotComplete();
        this.exception = exception;
    }

    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("already complete");
        }
        complete = true;
    }
}

/*
 * Base type for objects that hand out a throwable through protected getThrowable.
 */
package app.errors;

public abstract class ThrowableSource {

    protected ThrowableSource() {
    }

    protected abstract Throwable getThrowable();
}

/*
 * Lets callers outside the package read a source's protected throwable.
 */
package app.errors;

public abstract class ThrowableUtil {

    public static Throwable extractThrowable(ThrowableSource source) {
        return source.getThrowable();
    }
}

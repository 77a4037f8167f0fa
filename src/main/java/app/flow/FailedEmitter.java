/*
 * An emitter that keeps one throwable and rethrows it, unwrapped, on every emit call.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class FailedEmitter implements Emitter {
    public final Throwable error;

    public FailedEmitter(Throwable error) {
        this.error = error;
    }

    @Override
    public Object emit(Object args, Continuation continuation) {
        // The generic cast lets checked throwables escape emit; the return type only lets the
        // throw statement compile.
        throw FailedEmitter.<RuntimeException>sneakyThrow(error);
    }

    // Rethrows the stored error unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

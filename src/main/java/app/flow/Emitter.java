/*
 * Declares emit, taking one value and a continuation, returning Object.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Emitter {
    Object emit(Object args, Continuation continuation);
}

/*
 * Declares collect, feeding an emitter under a coroutine continuation and returning Object.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Collector {

    Object collect(Emitter emitter, Continuation continuation);
}

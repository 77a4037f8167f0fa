/*
 * A collector subtype that redeclares collect with the identical signature.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Flow extends Collector {

    Object collect(Emitter emitter, Continuation continuation);
}

/*
 * Immutable holder pairing an e_2 listener holder and an h_2 with a Runnable, all in public final
 * fields assigned once in the constructor.
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.e_2;
import com.google.android.gms.common.api.internal.h_2;

public final class UnregistrationHolder {
    public final e_2 listenerHolder;
    public final h_2 unregister;
    public final Runnable onRemoved;

    public UnregistrationHolder(e_2 listenerHolder, h_2 unregister, Runnable runnable) {
        this.listenerHolder = listenerHolder;
        this.unregister = unregister;
        this.onRemoved = runnable;
    }
}

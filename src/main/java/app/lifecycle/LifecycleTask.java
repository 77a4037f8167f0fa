/*
 * Passes an int to E_2's constructor and makes subclasses answer shouldHandle and getFeatures for
 * a given q_2.
 */
package app.lifecycle;

import app.connection.Feature;

import com.google.android.gms.common.api.internal.E_2;
import com.google.android.gms.common.api.internal.q_2;

public abstract class LifecycleTask extends E_2 {
    public LifecycleTask(int i) {
        super(i);
    }

    public abstract boolean shouldHandle(q_2 queuePool);

    public abstract Feature[] getFeatures(q_2 queuePool);
}

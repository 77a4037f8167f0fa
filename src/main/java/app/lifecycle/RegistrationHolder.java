/*
 * Immutable bundle of an E_2 task, an int request code and an ApiClient, held in public final
 * fields set once in the constructor.
 */
package app.lifecycle;

import app.api.ApiClient;

import com.google.android.gms.common.api.internal.E_2;

public final class RegistrationHolder {
    public final E_2 task;
    public final int requestCode;
    public final ApiClient callback;

    public RegistrationHolder(E_2 task, int requestCode, ApiClient callback) {
        this.task = task;
        this.requestCode = requestCode;
        this.callback = callback;
    }
}

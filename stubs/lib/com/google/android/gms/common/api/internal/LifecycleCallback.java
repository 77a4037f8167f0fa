// Stand-in for Play services' LifecycleCallback: told of its host's create (f), start (j), resume (h), stop (k) and destroy (g); each does nothing unless overridden.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public abstract class LifecycleCallback {
    public void f(Bundle savedState) {
    }

    public void j() {
    }

    public void h() {
    }

    public void k() {
    }

    public void g() {
    }
}

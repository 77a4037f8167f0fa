// Stand-in for Play services' queued API call: the call's type.
package com.google.android.gms.common.api.internal;

public abstract class E_2 {
    public final int a;

    public E_2(int type) {
        this.a = type;
    }
}

// Stand-in for Play services' unregister-listener call (named as a type only).
package com.google.android.gms.common.api.internal;

public abstract class h_2 {
}

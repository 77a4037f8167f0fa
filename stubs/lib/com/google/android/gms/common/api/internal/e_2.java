// Stand-in for Play services' ListenerHolder: the listener a registration keeps (named as a type only).
package com.google.android.gms.common.api.internal;

public final class e_2 {
}

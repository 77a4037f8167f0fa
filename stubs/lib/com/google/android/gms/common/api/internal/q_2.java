// Stand-in for Play services' per-API connection that queued calls run on (named as a type only).
package com.google.android.gms.common.api.internal;

public class q_2 {
}

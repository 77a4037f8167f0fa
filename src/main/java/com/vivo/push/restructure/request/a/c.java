/*
 * Carries a package name, a type, a long (356 from the public constructor) and an int through the
 * a_2 object. a(parcel) writes the four fields in order, and the protected constructor reads them
 * back in that same order. A JSONException while reading leaves the unread fields at their
 * defaults.
 */
package com.vivo.push.restructure.request.a;

import org.json.JSONException;

public final class c implements com.vivo.push.restructure.request.a.a.b_2 {
    public static final com.vivo.push.restructure.request.a.a.b_2.a_2<c> a = new d_2();
    private String b;
    private int c;
    private long d;
    private int e;

    public c(int type, int e) {
        b = com.vivo.push.restructure.a_2.a().b().getPackageName();
        c = type;
        d = 356L;
        this.e = e;
    }

    protected c(com.vivo.push.restructure.request.a.a.a_2 parcel) {
        try {
            b = parcel.c();
            c = parcel.a();
            d = parcel.b();
            this.e = parcel.a();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void a(com.vivo.push.restructure.request.a.a.a_2 parcel) {
        parcel.a(b);
        parcel.a(c);
        parcel.a(d);
        parcel.a(e);
    }
}

// Stand-in for the vivo push SDK's creator of request c: reads one back from a parcel.
package com.vivo.push.restructure.request.a;

final class d_2 implements com.vivo.push.restructure.request.a.a.b_2.a_2<c> {
    @Override
    public c a(com.vivo.push.restructure.request.a.a.a_2 parcel) {
        return new c(parcel);
    }
}

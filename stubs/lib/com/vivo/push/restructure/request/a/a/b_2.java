// Stand-in for the vivo push SDK's parcelable request: it writes itself to a parcel, and its a_2 makes it back from one.
package com.vivo.push.restructure.request.a.a;

public interface b_2 {
    void a(com.vivo.push.restructure.request.a.a.a_2 parcel);

    interface a_2<T> {
        T a(com.vivo.push.restructure.request.a.a.a_2 parcel);
    }
}

// Stand-in for the vivo push SDK's core holder: the application context the push client was made with.
package com.vivo.push.restructure;

import android.content.Context;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context;
    }

    public Context b() {
        return context;
    }
}

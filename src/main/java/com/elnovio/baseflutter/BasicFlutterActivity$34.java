package com.elnovio.baseflutter;

import android.content.DialogInterface;

class BasicFlutterActivity$34 implements DialogInterface.OnDismissListener {
    final BasicFlutterActivity activity;

    BasicFlutterActivity$34(final BasicFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Clears the static mShowing flag on dismissal. Being static, it is shared by every
        // activity instance.
        BasicFlutterActivity.mShowing = false;
    }
}

package com.elnovio.baseflutter;

import android.content.DialogInterface;

class BasicFlutterActivity$28 implements DialogInterface.OnClickListener {
    final BasicFlutterActivity activity;

    BasicFlutterActivity$28(final BasicFlutterActivity activity) {
        this.activity = activity;
    }

    /**
     * Click listener with no action of its own; the button index n is ignored.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}

// Stand-in for a minified androidx helper: sets how a window's layout treats the display cutout.
package androidx.activity;

import android.view.WindowManager;

public final class n_2 {

    private n_2() {
    }

    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}

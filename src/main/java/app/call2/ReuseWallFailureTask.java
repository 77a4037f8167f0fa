/*
 * Shows the failure toast on the UI thread; the callback it holds is not read.
 */
package app.call2;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class ReuseWallFailureTask implements Runnable {
    final ReuseWallCallback callback;

    ReuseWallFailureTask(ReuseWallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.ki);
    }
}

/*
 * Runs after the delayed post from AnchorInfoCallback and turns the message adapter's anonymous
 * display on when the anchor type is above zero. It does nothing if either the adapter or the
 * model is null.
 */
package com.elnovio.im.activity;

/**
 * Passes the current anchor state to the message adapter.
 */
class AnchorRefreshRunnable implements Runnable {
    final AnchorInfoCallback callback;

    AnchorRefreshRunnable(AnchorInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.host.messageAdapter != null && callback.host.anchorInfo2 != null) {
            callback.host.messageAdapter.setAnonymous(callback.host.anchorInfo2.getAnchorType() > 0);
        }
    }
}

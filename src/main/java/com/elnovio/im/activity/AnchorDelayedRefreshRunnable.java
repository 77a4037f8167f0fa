/*
 * Runs after the delayed post from ContactAnchorInfoCallback and turns the message adapter's
 * anonymous display on when the anchor type is above zero. It reaches the activity through the
 * callback, fetch task and listener chain.
 */
package com.elnovio.im.activity;

class AnchorDelayedRefreshRunnable implements Runnable {
    final ContactAnchorInfoCallback callback;

    AnchorDelayedRefreshRunnable(ContactAnchorInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fetchTask.listener.activity.messageAdapter != null && callback.fetchTask.listener.activity.anchorInfo2 != null) {
            callback.fetchTask.listener.activity.messageAdapter.setAnonymous(callback.fetchTask.listener.activity.anchorInfo2.getAnchorType() > 0);
        }
    }
}

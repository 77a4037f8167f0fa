/*
 * Starts an anchor info request for the activity's current conversation id, passing a callback
 * that keeps this task so the result can reach the activity.
 */
package com.elnovio.im.activity;

import app.util.AnchorInfoCache;

/**
 * Requests the anchor info of the current conversation.
 */
class AnchorInfoFetchRunnable implements Runnable {
    final ChatOrderListener listener;

    AnchorInfoFetchRunnable(ChatOrderListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Any exception from starting the request is printed and dropped, so the refresh does not
        // happen.
        try {
            AnchorInfoCache.requestAnchorInfo(listener.activity.conversationId, new ContactAnchorInfoCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

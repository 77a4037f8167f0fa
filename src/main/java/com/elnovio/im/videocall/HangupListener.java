/*
 * Forwards the notifier's expiry callback, which is registered for charged calls, to
 * VoiceCallActivity.hangUp on the main thread.
 */
package com.elnovio.im.videocall;

import app.messaging.EventNotifier;

import util.UiUtils;

class HangupListener implements EventNotifier.ExpiryCallback {
    final VoiceCallActivity activity;

    HangupListener(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpire() {
        UiUtils.runOnMainThread(() -> activity.hangUp());
    }
}

/*
 * Receives a reward-ad result, hops to the main thread and posts a GameVideoRunnable onto the
 * activity's WebView queue, so the page hears the outcome through its onGameVideo callback.
 */
package com.elnovio.room.playroom;

import adconfig.RewardAdManager;

import util.UiUtils;

class PlayAdCallback implements RewardAdManager.RewardResultCallback {

    final PlayRoomActivity activity;

    PlayAdCallback(PlayRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean rewarded) {
        final PlayAdCallback callback = this;
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                activity.webView.post(new GameVideoRunnable(callback, rewarded));
            }
        });
    }
}

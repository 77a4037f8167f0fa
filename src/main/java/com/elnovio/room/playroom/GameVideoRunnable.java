/*
 * Tells the game page whether a reward video paid out by evaluating
 * window.jsBridgeChannel.onGameVideo with '1' when rewarded and '0' otherwise, on the WebView of
 * the activity held by the given callback.
 */
package com.elnovio.room.playroom;

import android.webkit.ValueCallback;

class GameVideoRunnable implements Runnable {

    final PlayAdCallback callback;

    final boolean rewarded;

    GameVideoRunnable(PlayAdCallback parent, boolean b) {
        this.callback = parent;
        this.rewarded = b;
    }

    @Override
    public void run() {
        String jsFunc = "javascript:window.jsBridgeChannel.onGameVideo('" + (rewarded ? 1 : 0) + "')";
        callback.activity.webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
}

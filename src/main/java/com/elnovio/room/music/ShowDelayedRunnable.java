/*
 * When run, it asks the AppManager singleton to dispatch the value 10.
 */
package com.elnovio.room.music;

import manager.AppManager;

class ShowDelayedRunnable implements Runnable {
    final MusicChatPrivateActivity.VisitorAdapter adapter;

    ShowDelayedRunnable(MusicChatPrivateActivity.VisitorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        AppManager.getInstance().dispatch(10);
    }
}

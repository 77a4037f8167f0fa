/*
 * Runs as a timer task and shares state with the activity. It stops the disc animation after audio
 * goes quiet, and it pokes the activity's handler every fifth run.
 */
package com.elnovio.room.music;

import java.util.TimerTask;

import util.UiUtils;

class HeartbeatTask extends TimerTask {

    final MusicChatPrivateActivity activity;

    HeartbeatTask(MusicChatPrivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 距上次更新超过 1.5 秒时，在主线程停止唱片旋转
        if (activity.audioReceived && System.currentTimeMillis() - activity.lastAudioTime > 1500) {
            // The flag is cleared before posting, so the stop is posted once per silence rather
            // than on every later tick.
            activity.audioReceived = false;
            UiUtils.runOnUiThread(() -> activity.setDiscSpinning(false));
        }
        // 每执行 5 次向 handler 发送一次 1234 消息
        if (activity.sampleIndex++ % 5 == 0) {
            if (activity.handler != null) {
                // Removing any pending copy first leaves at most one 1234 message queued.
                activity.handler.removeMessages(1234);
                activity.handler.sendEmptyMessage(1234);
            }
        }
    }
}

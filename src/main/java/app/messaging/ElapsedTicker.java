/*
 * Background loop that, while a recording is active, advances the shared RecorderManager's elapsed
 * time in 100 ms steps and copies it into the per-file duration table. Once the recording passes
 * 70 seconds, it stops the recording and deletes its file.
 */
package app.messaging;

import android.util.Log;

import util.UiUtils;

class ElapsedTicker implements Runnable {
    final RecorderManager manager;

    ElapsedTicker(RecorderManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        while (RecorderManager.recording) {
            try {
                Thread.sleep(100L);
                manager.elapsedMs += 100;
                manager.durations.put(manager.filePath, manager.elapsedMs);
                // The flag makes the stop request fire once; the check first passes at 70100 ms,
                // on the 701st tick.
                if (manager.elapsedMs > 70000 && !RecorderManager.limitReached) {
                    RecorderManager.limitReached = true;
                    UiUtils.runOnUiThread(() -> {
                        ElapsedTicker.this.manager.stopAndCleanup();
                    });
                }
                Log.d(
                    "FlutterMp3RecordManager",
                    "run: " + manager.formatDuration(manager.elapsedMs)
                );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Takes the looped audio from MixVideoTask's repeat branch and restarts the mux with a zero cut
 * range and the original start and end. The new task, whose span is always positive here, trims
 * the loop and adds lead-in silence instead of looping again. Failure reports (false, null).
 */
package app.util;

import com.elnovio.webview.SessionHelper;

class ScaleVideoCallback implements SessionHelper.ResultCallback {

    final MixVideoTask task;

    ScaleVideoCallback(MixVideoTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (!success || !(result instanceof String)) {
            if (task.callback != null) {
                task.callback.onResult(false, null);
            }
            return;
        }
        String apath = (String) result;
        // 进行merge操作
        VideoUtils.mixCutVideoWithAudio(task.videoPath, apath, task.startSec, task.endSec, 0, 0, task.outputDuration, task.callback);
    }

}

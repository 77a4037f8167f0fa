/*
 * Runs once the second track has been looped. It reruns the mix with a zero cut range, so
 * MixAudiosTask does not take its loop branch again.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

class MixAudiosCallback implements SessionHelper.ResultCallback {

    final MixAudiosTask task;

    MixAudiosCallback(MixAudiosTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, Object result) {
        String apath = (String) result;
        // 进行merge操作
        VideoUtils.mixAudios(task.audioPath, apath, task.startSec, task.endSec, 0, 0, task.callback);
    }

}

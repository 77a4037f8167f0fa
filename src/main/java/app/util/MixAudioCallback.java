/*
 * Takes the original video's extracted audio and mixes the replacement track under it with
 * mixAudios, using the ReplaceAudioCallback's timing. MixedAudioCallback then muxes the mix; a
 * failed extraction ends the chain silently.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

class MixAudioCallback implements SessionHelper.ResultCallback {
    
    final ReplaceAudioCallback task;
    final String path;

    MixAudioCallback(ReplaceAudioCallback task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            String apath = (String) result;
            // 进行merge操作
            VideoUtils.mixAudios(apath, task.audioPath, task.start, task.end, task.cutEnd, task.cutStart, new MixedAudioCallback(this));
        }
    }

}

/*
 * Muxes the mixed track onto the audio-free video with every timing at zero. MixVideoTask then
 * copies both streams straight, capped at the stored duration when that is positive.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

class MixedAudioCallback implements SessionHelper.ResultCallback {

    final MixAudioCallback parent;

    MixedAudioCallback(MixAudioCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            final String amix = (String) result;
            VideoUtils.mixCutVideoWithAudio(parent.path, amix, 0, 0, 0, 0,
                parent.task.duration,
                parent.task.callback);
        }
    }

}

/*
 * Second step of mixVideoAndAudio; it holds that call's arguments for the later steps. With direct
 * set, the new track is muxed onto the audio-free video; otherwise the original audio is extracted
 * from videoPath, and MixAudioCallback mixes the two tracks before muxing.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

/**
 * Receives the audio-less video from segregateVideo; on failure the caller's callback is told.
 */
class ReplaceAudioCallback implements SessionHelper.ResultCallback {

    /**
     * True replaces the video's sound with audioPath; false keeps the original sound and mixes
     * audioPath over it.
     */
    final boolean direct;
    final String audioPath;
    final float start;
    final float end;
    final float cutEnd;
    final float cutStart;
    final float duration;
    final SessionHelper.ResultCallback callback;
    final String videoPath;

    ReplaceAudioCallback(boolean direct, String audioPath, float start, float end, float cutEnd, float cutStart, float duration, SessionHelper.ResultCallback callback, String videoPath) {
        this.direct = direct;
        this.audioPath = audioPath;
        this.start = start;
        this.end = end;
        this.cutEnd = cutEnd;
        this.cutStart = cutStart;
        this.duration = duration;
        this.callback = callback;
        this.videoPath = videoPath;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            String path = (String) result;
            // The stored timing is passed by position; see mixCutVideoWithAudio for how positions
            // map onto MixVideoTask.
            if (this.direct) {
                VideoUtils.mixCutVideoWithAudio(path, audioPath, start, end, cutEnd, cutStart, duration, callback);
                return;
            }
            VideoUtils.segregateAudio(videoPath, new MixAudioCallback(this, path));
        } else {
            // segregateVideo only reports failure for a missing path, with a null result.
            callback.onResult(false, result);
        }
    }

}

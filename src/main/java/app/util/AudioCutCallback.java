package app.util;

import com.elnovio.webview.SessionHelper;

import java.util.List;

/**
 * First step of cutAndMixAudio: keeps the silence path, then cuts the source audio.
 */
class AudioCutCallback implements SessionHelper.ResultCallback {

    final List list;
    final SessionHelper.ResultCallback callback;
    final String path;
    final float cutStart;
    final float cutEnd;
    final float start;
    final float duration;

    AudioCutCallback(List list, String path, float cutStart, float cutEnd, float start, float duration, SessionHelper.ResultCallback callback) {
        this.list = list;
        this.path = path;
        this.cutStart = cutStart;
        this.cutEnd = cutEnd;
        this.start = start;
        this.duration = duration;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // The silence goes first so it plays before the cut; music from 0 s has none (ffmpeg takes
        // "-t 0" as no limit, so the silence would be a whole second).
        if (start > 0) {
            list.add((String) result);
        }
        // Length is min(cutEnd - start, duration). Example: cutEnd 10, start 3, duration 5 gives
        // 5.
        VideoUtils.cutAudio(path, cutStart, Math.min(cutEnd - start, duration), new AppendAudioCallback(this));
    }

}

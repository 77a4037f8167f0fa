/*
 * Mixes a second audio track under a first one with ffmpeg's amix. The second track is delayed by
 * startSec seconds and trimmed to the span. When the cut range is shorter than the span, the cut
 * is first looped through repeatAudio, and MixAudiosCallback reruns the mix on the looped file.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MixAudiosTask implements Runnable {

    final String audioPath;
    final float cutEndSec;
    final float cutStartSec;
    final float endSec;
    final float startSec;
    final String secondAudioPath;
    final SessionHelper.ResultCallback callback;

    MixAudiosTask(String audioPath, float cutEndSec, float cutStartSec, float endSec, float startSec, String secondAudioPath, SessionHelper.ResultCallback callback) {
        this.audioPath = audioPath;
        this.cutEndSec = cutEndSec;
        this.cutStartSec = cutStartSec;
        this.endSec = endSec;
        this.startSec = startSec;
        this.secondAudioPath = secondAudioPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        File rootDir = new File(SessionHelper.getRootDir());
        // One fixed file name is overwritten by -y on every run, so concurrent mixes write the
        // same file.
        final String absolutePath = new File(rootDir, "mix_audios.aac").getAbsolutePath();
        // A first file whose duration cannot be read gives -0.001 here.
        final float duration = VideoUtils.getAudioDuration(this.audioPath);
        List<String> cmd = new ArrayList<>(20);
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(audioPath);
        if ((cutEndSec - cutStartSec > 0) && (cutEndSec - cutStartSec < endSec - startSec)) {
            // 需要重复,重新合并
            float totalDuration = endSec - startSec;
            float durationSec = cutEndSec - cutStartSec;
            // Enough copies to cover the span: a 10 s span with a 3 s cut gives 10 / 3 = 3, plus
            // 1, so 4 copies and 12 s.
            int loop = ((int) (totalDuration / durationSec)) + 1;
            VideoUtils.repeatAudio(secondAudioPath, cutStartSec, cutEndSec, loop, new MixAudiosCallback(this));
            return;
        }

        // These options come before the second -i, so they seek into and limit only the second
        // input; its length is the span, at most the first track's length.
        if (cutStartSec > 0) {
            cmd.add("-ss");
            cmd.add(String.valueOf(cutStartSec));
        }
        cmd.add("-t");
        cmd.add(String.valueOf(Math.min(endSec - startSec, duration)));
        cmd.add("-i");
        cmd.add(secondAudioPath);
        cmd.add("-filter_complex");
        // adelay takes one delay per channel for up to three channels, so startSec 2.5 gives
        // 2500|2500|2500. duration=first ends the mix with the first input.
        String format = String.format("[0:a]volume=1.0[a1];[1:a]%svolume=1.0[a2];[a1][a2]amix=inputs=2:duration=first:dropout_transition=0[out]",
                startSec > 0 ? String.format("adelay=%s|%s|%s,", (int) (startSec * 1000), (int) (startSec * 1000), (int) (startSec * 1000)) : "");
        cmd.add(format);
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-t");
        cmd.add(String.valueOf(duration));
        cmd.add("-y");
        cmd.add(absolutePath);
        String[] commands = new String[cmd.size()];
        cmd.toArray(commands);
        int result = VideoUtils.executeFFmpeg(commands);
        // Only a zero exit code calls back; a failed run reports nothing.
        if (result == 0 && callback != null) {
            callback.onResult(true, absolutePath);
        }
    }
    
}

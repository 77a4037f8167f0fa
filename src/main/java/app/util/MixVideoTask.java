/*
 * Muxes an audio track onto a video in one stream-copy ffmpeg run, after preparing the audio in
 * one of three ways. A cut range shorter than the span is looped by repeatAudio and handed to
 * ScaleVideoCallback, which starts a fresh task. Any other positive cut range, or a positive span,
 * gets lead-in silence plus a cut from cutAndMixAudio while this thread waits. Otherwise the audio
 * is used as it is, seeked to cutStartSec.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MixVideoTask implements Runnable {

    final String videoPath;
    final String audioPath;

    final float cutEndSec;
    final float cutStartSec;
    final float endSec;
    final float startSec;
    final float outputDuration;
    final SessionHelper.ResultCallback callback;

    MixVideoTask(String videoPath, String audioPath, float cutEndSec, float cutStartSec, float endSec, float startSec, float outputDuration, SessionHelper.ResultCallback callback) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.cutEndSec = cutEndSec;
        this.cutStartSec = cutStartSec;
        this.endSec = endSec;
        this.startSec = startSec;
        this.outputDuration = outputDuration;
        this.callback = callback;
    }

    @Override
    public void run() {
        File rootDir = new File(SessionHelper.getRootDir());
        final float duration = VideoUtils.getAudioDuration(videoPath);
        // A one-slot array lets the anonymous callback swap in the prepared audio path.
        final String[] amix = {audioPath};
        String absolutePath = new File(rootDir, "mix_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        List<String> cmd = new ArrayList<>(12);
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(videoPath);

        // A positive cut range that is at least as long as the span falls through to the second
        // branch.
        final boolean flag = cutEndSec - cutStartSec > 0;
        if (flag && (cutEndSec - cutStartSec < endSec - startSec)) {
            // 需要重复,重新合并
            float totalDuration = endSec - startSec;
            float durationSec = cutEndSec - cutStartSec;
            int loop = ((int) (totalDuration / durationSec)) + 1;

            VideoUtils.repeatAudio(amix[0], cutStartSec, cutEndSec, loop, new ScaleVideoCallback(this));
            return;
        } else if (flag || (endSec - startSec > 0)) {
            // 需重新剪切等重新合并
            final Object lock = new Object();
            final boolean[] done = {false};
            VideoUtils.cutAndMixAudio(audioPath, startSec, endSec, cutStartSec, cutEndSec, duration, new SessionHelper.ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    amix[0] = (String) result;
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            });

            synchronized (lock) {
                try {
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // On interrupt the loop ends, and amix[0] may still hold the original audio
                    // path.
                    e.printStackTrace();
                }
            }
        } else if (cutStartSec > 0) {
            // This sits before the audio's -i, so it seeks only into the audio input.
            cmd.add("-ss");
            cmd.add(String.valueOf(cutStartSec));
        }

        cmd.add("-i");
        cmd.add(amix[0]);
        cmd.add("-codec");
        cmd.add("copy");

        cmd.add("-t");
        // When outputDuration is 0 or less, the output length falls back to the video's own length
        // in seconds.
        cmd.add(String.valueOf(outputDuration > 0 ? outputDuration : duration));
        cmd.add(absolutePath);

        String[] commands = new String[cmd.size()];
        cmd.toArray(commands);
        int result = VideoUtils.executeFFmpeg(commands);
        // Only a zero exit code calls back.
        if (result == 0 && callback != null) {
            callback.onResult(true, absolutePath);
        }
    }

}

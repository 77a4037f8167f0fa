// Replacement for the media SDK's CainMediaEditor: cuts (and re-times) a video with the system's ffmpeg on a worker thread.
package com.cyranor.media;

import java.util.Locale;

public class CainMediaEditor {
    public interface OnEditProcessListener {
        void onProcessing(int percent);

        void onError(String msg);

        void onSuccess();
    }

    private volatile Thread worker;

    /** Copies duration ms from start ms of src to dst, played at speed; reports 100 and success when done. */
    public void videoSpeedCut(String src, String dst, long start, long duration, float speed, OnEditProcessListener listener) {
        worker = new Thread(() -> {
            if (listener != null) listener.onProcessing(1);
            float s = speed <= 0 ? 1f : speed;
            String[] cmd = s == 1f
                    ? new String[]{"-ss", seconds(start), "-t", seconds(duration), "-i", src, "-c", "copy", dst}
                    : new String[]{"-ss", seconds(start), "-t", seconds(duration), "-i", src,
                    "-filter:v", String.format(Locale.US, "setpts=%.4f*PTS", 1 / s),
                    "-filter:a", String.format(Locale.US, "atempo=%.4f", s), dst};
            int code = FFmpegUtils.execute(cmd);
            if (listener == null) return;
            if (code == 0) {
                listener.onProcessing(100);
                listener.onSuccess();
            } else listener.onError("ffmpeg exit code " + code);
        }, "media-editor");
        worker.start();
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    public void release() {
        Thread t = worker;
        if (t != null) t.interrupt();
        worker = null;
    }
}

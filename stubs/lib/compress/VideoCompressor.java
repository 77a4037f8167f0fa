// Replacement for the video compressor library: re-encodes through FFmpegUtils (Debian's ffmpeg).
package compress;

import com.cyranor.media.FFmpegUtils;

import java.io.File;

import util.UiUtils;

/**
 * Re-encodes a video to a target size and bitrate (H.264, audio kept) through FFmpeg, off the
 * main thread; the listener hears start, progress and the end on the main thread.
 */
public class VideoCompressor {

    public interface CompressListener {
        void onStart();

        void onProgress(float percent);

        void onComplete(boolean succeeded);
    }

    public static void compress(final String input, final String output, final int width, final int height,
                                final int bitrate, final CompressListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onProgress(0);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // even sizes, as libx264 needs them
                String[] cmd = {"-y", "-i", input, "-vf", "scale=" + (width / 2 * 2) + ":" + (height / 2 * 2),
                        "-c:v", "libx264", "-b:v", String.valueOf(bitrate), "-c:a", "copy", output};
                final boolean ok = FFmpegUtils.execute(cmd) == 0 && new File(output).length() > 0;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onProgress(100);
                        }
                        listener.onComplete(ok);
                    }
                });
            }
        }).start();
    }
}

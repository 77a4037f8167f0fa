// Stand-in: the device's media framework reading a file (MediaMetadataRetriever): the length, picture size,
// rotation, bit rate and type of a video or audio file, and its frame at the time asked, read with Debian's ffprobe and ffmpeg.
package stub.host;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class MediaProbe {

    private MediaProbe() {
    }

    /** Length (ms), width, height, rotation and bit rate of a file, by path and time of change. */
    private static final Map<String, long[]> probed = new HashMap<>();

    static long[] probe(File f) {
        return probe(f.getPath(), f.getPath() + "@" + f.lastModified());
    }

    /** The same of a file or an http address, kept under key. */
    static synchronized long[] probe(String address, String key) {
        long[] p = probed.get(key);
        if (p != null) return p;
        p = new long[5];
        for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "format=duration,bit_rate:stream=width,height:stream_tags=rotate", "-of", "default=noprint_wrappers=1", address).split("\n")) {
            String[] kv = line.trim().split("=");
            if (kv.length < 2 || kv[1].equals("N/A")) continue;
            try {
                if (kv[0].equals("duration")) p[0] = Math.round(Double.parseDouble(kv[1]) * 1000);
                if (kv[0].equals("width")) p[1] = Long.parseLong(kv[1]);
                if (kv[0].equals("height")) p[2] = Long.parseLong(kv[1]);
                if (kv[0].equals("TAG:rotate")) p[3] = Long.parseLong(kv[1]);
                if (kv[0].equals("bit_rate")) p[4] = Long.parseLong(kv[1]);
            } catch (NumberFormatException e) {
                // a field ffprobe could not read stays 0
            }
        }
        probed.put(key, p);
        return p;
    }

    private static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor(30, TimeUnit.SECONDS);
            return out;
        } catch (Exception e) {
            System.out.println("# media: " + command[0] + " failed: " + e);
            return "";
        }
    }

    /** The device's metadata reader: a file path is read when the app names it. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            File f = new File(path);
            if (f.isFile()) {
                long[] p = probe(f);
                String mime = MediaStoreProvider.mime(f);
                if (p[0] > 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(p[0]));
                if (p[1] > 0) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(p[1]));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(p[2]));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(p[3]));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    android.graphics.Bitmap first = frame(f, 0, 0, 0);
                    if (first != null) addFrame(path, 0, first);
                }
                if (p[4] > 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(p[4]));
                if (!mime.equals("application/octet-stream")) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
            }
            super.setDataSource(path);
            file = f.isFile() ? f : null;
        }

        /** The file read. */
        private File file;

        @Implementation
        @Override
        protected android.graphics.Bitmap getFrameAtTime(long timeUs, int option) {
            return file == null ? super.getFrameAtTime(timeUs, option) : frame(file, timeUs, 0, 0);
        }

        @Implementation
        @Override
        protected android.graphics.Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return getFrameAtTime(timeUs, option);
        }

        @Implementation
        @Override
        protected android.graphics.Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            return file == null ? super.getScaledFrameAtTime(timeUs, option, width, height) : frame(file, timeUs, width, height);
        }

        @Implementation
        protected android.graphics.Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            return getScaledFrameAtTime(timeUs, option, width, height);
        }
    }

    /** The frame of a video at timeUs (a negative time: the first), fitted into width x height when given; null if none. */
    static android.graphics.Bitmap frame(File f, long timeUs, int width, int height) {
        long t = Math.max(0, timeUs);
        File png = new File(System.getProperty("java.io.tmpdir"), "frame-" + Math.abs((f.getPath() + f.lastModified()).hashCode())
                + "-" + t + "-" + width + "x" + height + ".png");
        if (!png.isFile()) {
            String scale = width > 0 && height > 0 ? ",scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease" : "";
            run("ffmpeg", "-v", "error", "-y", "-ss", String.format(java.util.Locale.ROOT, "%.3f", t / 1e6), "-i", f.getPath(),
                    "-vf", "null" + scale, "-frames:v", "1", png.getPath());
        }
        return png.isFile() ? BitmapFactory.decodeFile(png.getPath()) : null;
    }
}

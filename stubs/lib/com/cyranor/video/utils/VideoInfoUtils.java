// Replacement for the media SDK's VideoInfoUtils: video metadata, covers and container sniffing through the
// framework's MediaMetadataRetriever and MediaExtractor.
package com.cyranor.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import com.cyranor.media.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoInfoUtils {
    public interface OnVideoCover {
        void videoCoverResult(boolean result);
    }

    /** Duration in microseconds, size and rotation of a video file; null when it cannot be read. */
    public static VideoInfo getVideoInfo(String path) {
        if (path == null || !new File(path).isFile()) return null;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            VideoInfo info = new VideoInfo();
            info.duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            info.width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bitrate = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.mimeType = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Saves the first frame as a JPEG at coverPath. */
    public static boolean getVideoCover(Context context, String path, String coverPath) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            return save(r.getFrameAtTime(0), coverPath);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Saves four frames (at 1/5 .. 4/5 of the duration) tiled 2x2 as one JPEG, then reports the result. */
    public static void getVideoFourCover(Context context, String path, String coverPath, OnVideoCover callback) {
        new Thread(() -> {
            boolean ok = false;
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                long durUs = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
                Bitmap[] frames = new Bitmap[4];
                for (int i = 0; i < 4; i++) frames[i] = r.getFrameAtTime(durUs * (i + 1) / 5);
                if (frames[0] != null) {
                    int w = frames[0].getWidth(), h = frames[0].getHeight();
                    Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(out);
                    for (int i = 0; i < 4; i++) {
                        if (frames[i] == null) continue;
                        Bitmap s = Bitmap.createScaledBitmap(frames[i], w / 2, h / 2, true);
                        c.drawBitmap(s, (i % 2) * (w / 2f), (i / 2) * (h / 2f), null);
                    }
                    ok = save(out, coverPath);
                }
            } catch (Exception e) {
                ok = false;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
            if (callback != null) callback.videoCoverResult(ok);
        }, "video-cover").start();
    }

    private static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(f)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        } catch (Exception e) {
            return false;
        }
    }

    /** The extension of the file name, lower case, without the dot; "" when there is none. */
    public static String getVideoSuffix(String path) {
        if (path == null) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The container named by the file's first bytes (mp4, mov, mkv, webm, flv, avi, ts); else the name's extension. */
    public static String getVideoRealSuffix(String path) {
        byte[] head = new byte[64];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        } catch (Exception e) {
            return getVideoSuffix(path);
        }
        String ascii = n > 0 ? new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
        if (n >= 12 && ascii.startsWith("ftyp", 4)) return ascii.startsWith("qt", 8) ? "mov" : "mp4";
        if (n >= 4 && (head[0] & 0xff) == 0x1A && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xDF && (head[3] & 0xff) == 0xA3)
            return ascii.contains("webm") ? "webm" : "mkv";
        if (ascii.startsWith("FLV")) return "flv";
        if (ascii.startsWith("RIFF") && ascii.startsWith("AVI", 8)) return "avi";
        if (n > 0 && (head[0] & 0xff) == 0x47) return "ts";
        return getVideoSuffix(path);
    }

    /**
     * 1 when the file is H.264 in an MP4 container (plays everywhere as it is), 2 when it is MP4 with another
     * codec, 3 for other containers; 0 when it cannot be read.
     */
    public static int getRecommendVideoCodecType(String path) {
        String suffix = getVideoRealSuffix(path);
        if (!"mp4".equals(suffix) && !"mov".equals(suffix)) return suffix.isEmpty() ? 0 : 3;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) return MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) ? 1 : 2;
            }
            return 2;
        } catch (Exception e) {
            return 2;
        } finally {
            extractor.release();
        }
    }

    /** Makes the file known to the media store (its duration is read by the scanner). */
    public static void addVideoToMediaDb(Context context, String path, long durationMs) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/" + getVideoRealSuffix(path)}, null);
    }
}

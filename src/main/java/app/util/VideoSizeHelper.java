/*
 * Decides whether a video's bitrate is too high for its resolution, and computes a smaller target
 * size and bitrate. Both public probes read width, height and bitrate with MediaMetadataRetriever
 * and release it. They give up with null or false unless all three values are positive. Tiers are
 * chosen by the shorter side: 720 and up, 480 and up, or below 480.
 */
package app.util;

import logging.Logger;

import android.media.MediaMetadataRetriever;

public abstract class VideoSizeHelper {

    /**
     * Holds the target dimensions and bitrate, with width as the horizontal side once orientation
     * has been applied.
     */
    public static class VideoTargetSize {
        public int width;     // 目标宽度
        public int height;    // 目标高度
        public int bitrate;   // 目标码率
    }

    /**
     * Limits are 1,400,000, 800,000 and 600,000 by tier; a 1920x1080 video at 2,000,000 is over
     * the limit, and at 1,300,000 it is not.
     */
    public static boolean isBitrateOverLimit(int W, int H, int bitrate) {
        int S = Math.min(W, H);
        if (S >= 720) {
            return bitrate > 1400000;
        } else if (S >= 480) {
            return bitrate > 800000;
        } else {
            return bitrate > 600000;
        }
    }

    public static VideoTargetSize probeTargetSize(String videoPath) {
        if (StringUtils.isNotEmpty(videoPath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            int originWidth = StringUtils.parseIntOrDefault(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int originHeight = StringUtils.parseIntOrMinusOne(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = StringUtils.parseIntOrMinusOne(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            releaseRetriever(mediaMetadataRetriever);
            // Any missing or zero value stops here, so this path never passes a zero shorter side
            // to computeTargetSize.
            if (originWidth > 0 && originHeight > 0 && bitrate > 0) {
                VideoTargetSize videoTargetSize = computeTargetSize(originWidth, originHeight, bitrate);
                return videoTargetSize;
            }
        }
        return null;
    }

    /**
     * Scales the shorter side to 720, 480 or 320 and the longer side in proportion with integer
     * division, so shorter sides under 320 are scaled up. Fields are filled as landscape, then
     * swapped for portrait. For example, 1080x1920 gives 1920*720/1080 = 1280, so width 720 and
     * height 1280 at 1,200,000.
     */
    public static VideoTargetSize computeTargetSize(int W, int H, int bitrate) {
        int S = Math.min(W, H);
        int L = Math.max(W, H);

        VideoTargetSize videoTargetSize = new VideoTargetSize();
        if (S >= 720) {
            videoTargetSize.height = 720;
            videoTargetSize.width = L * 720 / S;
            videoTargetSize.bitrate = 1200000;
        } else if (S >= 480) {
            videoTargetSize.height = 480;
            videoTargetSize.width = L * 480 / S;
            videoTargetSize.bitrate = 650000;
        } else {
            videoTargetSize.height = 320;
            videoTargetSize.width = L * 320 / S;
            videoTargetSize.bitrate = 400000;
        }
        if (W < H) {
            int tmp = videoTargetSize.height;
            videoTargetSize.height = videoTargetSize.width;
            videoTargetSize.width = tmp;
        }

        return videoTargetSize;
    }


    public static boolean needsCompression(String videoPath) {
        if (StringUtils.isNotEmpty(videoPath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            int originWidth = StringUtils.parseIntOrDefault(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int originHeight = StringUtils.parseIntOrMinusOne(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = StringUtils.parseIntOrMinusOne(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

            Logger.log("sloth----------->" + "inputPath:" + videoPath
                    + "\nwidth:" + originWidth
                    + "\nheight:" + originHeight
                    + "\nbitrate:" + bitrate
                    + "\nfileSize:"
                    + "\nduration(ms):" + StringUtils.parseIntOrMinusOne(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            releaseRetriever(mediaMetadataRetriever);
            // Unreadable metadata yields false, so such videos are treated as not needing
            // compression.
            if (originWidth > 0 && originHeight > 0 && bitrate > 0) {
                return isBitrateOverLimit(originWidth, originHeight, bitrate);
            }
        }
        return false;
    }

    /**
     * Exceptions from release are swallowed so that a failed release never hides the result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // ignore
        }
    }
}

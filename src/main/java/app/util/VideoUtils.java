/*
 * Builds ffmpeg command lines for editing jobs and runs them through FFmpegUtils: stitching clips,
 * cutting, looping and joining audio, muxing or mixing a track into a video, overlaying timed
 * images, turning images into clips and making a GIF. Most public operations check their input
 * files, start a new Thread, run one command and report the output path through a
 * SessionHelper.ResultCallback. On bad input they call back with (false, null) at once, on the
 * caller's thread. Multi-step jobs chain these operations through callbacks, and the package's
 * callback and task classes carry parameters between steps. Outputs go to SessionHelper's root
 * directory, some under fixed names that later steps and concurrent jobs share, others stamped
 * with the current millisecond.
 */
package app.util;

import util.UiUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.cyranor.media.FFmpegUtils;
import com.elnovio.basic.LoverApplication;
import com.elnovio.ffmpeg.model.Subtitle;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class VideoUtils {

    /**
     * Joins clips end to end. scaleToMaxSize first brings mismatched clips to one frame size; each
     * clip is then rewrapped as MPEG-TS without re-encoding, and stitchVideoIgnoreParams
     * concatenates the .ts files. If the scale step reports failure, this method never calls back.
     */
    public static void stitchMp4Videos(List<String> videoList, final SessionHelper.ResultCallback callback) {
        if (!areAllFilesValid(videoList)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        scaleToMaxSize(videoList, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, final Object result) {
                if (success) {
                    final List<String> paths = (List<String>) result;
                    final File outputDir = new File(SessionHelper.getRootDir());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> list = new ArrayList<>(paths.size());
                            int r = 0;
                            for (int i = 0; i < paths.size(); i++) {
                                String mp4File = paths.get(i);
                                // Only the first clip's rotation is kept; it is later written onto
                                // the joined file.
                                if (i == 0) {
                                    int[] wh = getVideoSizeAndRotation(mp4File);
                                    if (wh[2] != 0) {
                                        r = wh[2];
                                    }
                                }
                                File tempTsFile = new File(outputDir, "intermediate" + i + ".ts");
                                // The earlier intermediate is removed first, so
                                // stitchVideoIgnoreParams' existence check fails if this
                                // conversion leaves no file.
                                PrefsStore.deleteFile(tempTsFile);
                                // h264_mp4toannexb rewrites the H.264 stream into the Annex B form
                                // that MPEG-TS carries, while stream copy keeps the codec as it
                                // is.
                                int ret = executeFFmpeg(new String[]{
                                        "ffmpeg",
                                        "-i",
                                        mp4File,
                                        "-c",
                                        "copy",
                                        "-bsf:v",
                                        "h264_mp4toannexb",
                                        "-f",
                                        "mpegts",
                                        "-y",
                                        tempTsFile.getAbsolutePath()
                                });
                                VideoLog.warn("stitchMP4VideoByTranscodeToMepeg i = %s finished %s", i, ret);
                                list.add(tempTsFile.getAbsolutePath());
                            }
                            stitchVideoIgnoreParams(list, r, callback);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Concatenates the listed files with ffmpeg's concat demuxer and stream copy, so all inputs
     * must share codec settings; -safe 0 lets the list hold absolute paths. The exit code is only
     * logged, and the callback always gets true with the output path.
     */
    public static void stitchVideoIgnoreParams(final List<String> tsList, final int rotation, final SessionHelper.ResultCallback callback) {
        if (!areAllFilesValid(tsList)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        writeConcatList(tsList);
        final File rootDir = new File(SessionHelper.getRootDir());
        final File listFile = new File(rootDir, "filelist.txt");
        final String outputPath = new File(rootDir, "merged_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLog.debug("base = %s", rootDir);
                // There are ten slots, or twelve with the rotation pair; the output always takes
                // the last slot, index 9 or 11.
                String[] cmd = new String[10 + (rotation != 0 ? 2 : 0)];
                cmd[0] = "ffmpeg";
                cmd[1] = "-f";
                cmd[2] = "concat";
                cmd[3] = "-safe";
                cmd[4] = "0";
                cmd[5] = "-i";
                cmd[6] = listFile.getAbsolutePath();
                cmd[7] = "-c";
                cmd[8] = "copy";
                if (rotation != 0) {
                    cmd[9] = "-metadata:s:v:0";
                    // A rotation of 90 is written as 270; any other non-zero value, such as 270 or
                    // 180, is written as 90.
                    cmd[10] = "rotate=" + (rotation == 90 ? 270 : 90);
                }
                cmd[cmd.length - 1] = outputPath;
                VideoLog.warn("stitchVideoIgnoreParams finished %s", executeFFmpeg(cmd));
                if (callback != null) {
                    callback.onResult(true, outputPath);
                }
            }
        }).start();
    }

    /**
     * Renders frameCount frames at a fixed width of 324 pixels into outputGif.gif in the cache
     * directory, reading the input at frameRate and writing at outputFrameRate, with no audio. The
     * file name is fixed and overwritten, and only a zero exit code calls back.
     */
    public static void videoToGif(final String videoPath, final int frameRate, final int frameCount, final int outputFrameRate, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(videoPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        final int[] wh = getVideoSizeAndRotation(videoPath);
        final int width = 324;
        // Height keeps the aspect ratio and is floored to even: 1920x1080 gives 324 * 1080 / 1920
        // = 182, and 720x1280 gives 576.
        final int height = (width * wh[1] / wh[0]) / 2 * 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File outputDir = new File(SessionHelper.getCacheDir());
                File gifFile = new File(outputDir, "outputGif.gif");
                String[] cmd = new String[]{"ffmpeg",
                        "-r", String.valueOf(frameRate),
                        "-i", videoPath,
                        "-vframes", String.valueOf(frameCount),
                        "-s", width + "x" + height,
                        "-r", String.valueOf(outputFrameRate),
                        "-y", "-an",
                        "-f", "gif", gifFile.getAbsolutePath()};
                int result = executeFFmpeg(cmd);
                if (result == 0 && callback != null) {
                    VideoLog.info("log_info 生成gif");
                    callback.onResult(true, gifFile.getAbsolutePath());
                }
            }
        }).start();
    }

    /**
     * Writes one "file <path>" line per non-empty path, newline-separated, replacing the content
     * of filelist.txt in the root directory; a null or empty list leaves the file empty.
     */
    private static void writeConcatList(List<String> files) {
        File rootDir = new File(SessionHelper.getRootDir());
        File fileList = new File(rootDir, "filelist.txt");
        StringBuilder sb = new StringBuilder();
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                if (StringUtils.isNotEmpty(path)) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append("file ").append(path);
                }
            }
        }
        PrefsStore.writeBytes(fileList, sb.toString().getBytes());
    }

    /**
     * Refreshes silent.aac through createSilentAudioFile and returns its path.
     */
    static String getSilentAudioPath() {
        return createSilentAudioFile();
    }

    /**
     * Burns timed images onto a video. Each image is scaled and overlaid from its on-screen
     * rectangle, shown only between its start and end times; the video is re-encoded with libx264
     * and the audio is copied. Every image file must exist, or the callback gets (false, null) at
     * once. The exit code is only logged, and the callback gets true with the output path.
     */
    public static void addSubtitles(final String videoPath, final List<Subtitle> subtitles, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(videoPath) || StringUtils.isCollectionEmpty(subtitles)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        boolean allValid = true;
        for (Subtitle subtitle : subtitles) {
            if (!isFileValid(subtitle.getImagePath())) {
                allValid = false;
                break;
            }
        }
        if (!allValid) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] wh = getVideoSizeAndRotation(videoPath);
                int w = wh[0];
                int h = wh[1];
                float scale = 1f;
                int max = ScreenUtil.width;
                // Videos with a side beyond the screen width are scaled in halves, starting at
                // 0.5, until the long side fits: 3840x2160 on a 1080 screen gives 1920, then 960,
                // so 0.25.
                if (w > max || h > max) {
                    int max1 = w > h ? w : h;
                    scale = 0.5f;
                    while (max1 * scale > ScreenUtil.width) {
                        scale /= 2;
                    }
                }

                float ratio = 1f;
                if (w > 0 && h > 0) {
                    ratio = (float) h / w;
                }
                // The video is laid out in a square one screen width wide, fitted on its long side
                // and centred; the image rectangles are in that layout's coordinates.
                boolean isHorizontalScreen = ratio < 1f;
                int targetWidth = isHorizontalScreen ? ScreenUtil.width : (int) (1f * ScreenUtil.width / ratio);
                int targetHeight = (int) (isHorizontalScreen ? ScreenUtil.width * ratio : 1f * ScreenUtil.width);

                File rootDir = new File(SessionHelper.getRootDir());
                // 输出视频路径
                final String absolutePath = new File(rootDir, "subtitle_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

                // Three leading slots, two per image input and eight trailing slots; the trailing
                // block starts at length - 8, right after the last image.
                String[] cmd = new String[7 + subtitles.size() * 2 + 4];
                cmd[0] = "ffmpeg";
                cmd[1] = "-i";
                cmd[2] = videoPath;
                // 输入各个logo
                StringBuilder filterComplexScale = new StringBuilder();
                if (scale != 1f) {
                    int scaledW = (int) (wh[0] * scale);
                    // Odd scaled sizes are rounded up by one, so both dimensions stay even.
                    scaledW = scaledW % 2 == 1 ? scaledW + 1 : scaledW;
                    int scaledH = (int) (wh[1] * scale);
                    scaledH = scaledH % 2 == 1 ? scaledH + 1 : scaledH;
                    filterComplexScale.append(String.format("[0:v]scale=%s:%s[vv1];", scaledW, scaledH));
                }
                StringBuilder filterComplexOverlay = new StringBuilder();
                int startX = isHorizontalScreen ? 0 : ((ScreenUtil.width - targetWidth) / 2);
                // These are the offsets of the centred video: for 1920x1080 on a 1080 screen,
                // targetHeight is 607 and startY is (1080 - 607) / 2 = 236.
                int startY = isHorizontalScreen ? ((int) ((1f * ScreenUtil.width - targetHeight) / 2)) : 0;
                for (int i = 0; i < subtitles.size(); i++) {
                    // Maps layout pixels to video pixels. With 1920 px over a 1080 target, r is
                    // about 1.78, so a rectangle top of 300 lands at (300 - 236) * 1.78 = 113,
                    // then 56 after a 0.5 scale.
                    float r = wh[0] / (float) targetWidth;
                    Subtitle subtitle = subtitles.get(i);
                    RectF rect = subtitle.getRect();
                    int x = (int) ((rect.left - startX) * r);
                    int y = (int) ((rect.top - startY) * r);
                    int imgW = (int) (rect.width() * r);
                    int imgH = (int) (rect.height() * r);

                    cmd[3 + i * 2] = "-i";
                    cmd[3 + i * 2 + 1] = subtitle.getImagePath();

                    filterComplexScale.append(String.format("[%s:v]scale=%s:%s[img%s];", i + 1, (int) (imgW * scale), (int) (imgH * scale), i + 1));
                    // Image input i + 1 follows the video at input 0. Overlays chain from the
                    // video, or its scaled copy, through labels bkg1, bkg2 and on; the last
                    // overlay has no output label and becomes the result. Times go from
                    // milliseconds to seconds, and outside its window an image's y is 65536,
                    // beyond the frame.
                    filterComplexOverlay.append(String.format("%s[img%s]overlay=%s:%s%s", i == 0 ? (scale != 1f ? "[vv1]" : "[0:v]") : "[bkg" + i + "]", i + 1, (int) (x * scale), String.format("'if(gte(t,%s)*lte(t,%s),%s,65536)'", subtitle.getStartTime() / 1000f, subtitle.getEndTime() / 1000f, (int) (y * scale)), i < subtitles.size() - 1 ? "[bkg" + (i + 1) + "];" : ""));
                }
                int index = cmd.length - 8;
                cmd[index] = "-filter_complex";
                cmd[index + 1] = filterComplexScale.toString() + filterComplexOverlay.toString();
                cmd[index + 2] = "-vcodec";
                cmd[index + 3] = "libx264";
                cmd[index + 4] = "-acodec";
                cmd[index + 5] = "copy";
                cmd[index + 6] = "-y";
                cmd[index + 7] = absolutePath;

                int result = executeFFmpeg(cmd);
                VideoLog.warn("addSubtitle  %s", result);
                if (callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Derives a number from clip durations. It picks the reference ratio as scaleToMaxSize does,
     * then sums, in milliseconds, the durations of the clips that scaleToMaxSize's test would
     * re-encode. If no clip is counted the result is 5000; otherwise the sum is multiplied by 4,
     * so 3000 and 4000 ms give 28000. An empty list or a missing file gives 0.
     */
    public static long estimateEncodedSize(List<String> videos) {
        if (StringUtils.isCollectionEmpty(videos) || !areAllFilesValid(videos)) {
            return 0;
        }
        int[] wh = {0, 0};
        List<int[]> list = new ArrayList<>(videos.size());
        float prevRatio = 0;
        int prevRotation = -1;
        boolean sameRotation = true;
        for (int i = 0; i < videos.size(); i++) {
            int[] size = getVideoSizeAndRotation(videos.get(i));
            if (size != null && size.length > 1) {
                float r = (float) size[0] / size[1];
                if (prevRatio == 0) {
                    prevRatio = r;
                    prevRotation = size[2];
                } else {
                    // Rotation is compared with the first clip's only.
                    if (sameRotation && prevRotation != size[2]) {
                        sameRotation = false;
                    }
                    // Ratios are folded to short side over long side, so the clip closest to
                    // square wins: 1920x1080 folds to 0.5625, and 1080x1080 to 1.0.
                    float r1 = r > 1f ? 1f / r : r;
                    float r2 = prevRatio > 1f ? 1f / prevRatio : prevRatio;
                    if (r1 > r2) {
                        wh[0] = size[0];
                        wh[1] = size[1];
                        prevRatio = r;
                    }
                }
            }
            list.add(size);
        }
        if ((videos.size() > 1 && wh[0] > ScreenUtil.width || wh[1] > ScreenUtil.width) && wh[0] > ScreenUtil.width && wh[1] > ScreenUtil.width) {
            if (prevRatio > 1f) {
                wh[0] = ScreenUtil.width;
                wh[1] = (int) (ScreenUtil.width / prevRatio);
            } else {
                wh[1] = ScreenUtil.width;
                wh[0] = (int) (ScreenUtil.width * prevRatio);
            }
        }
        long duration = 0;
        for (int i = 0; i < videos.size(); i++) {
            String path = videos.get(i);
            int[] size = list.get(i);
            if (size != null) {
                float r = (float) size[0] / size[1];
                int rotation = size[2];
                // A clip counts if its ratio differs from the chosen one by 0.05 or more, or if it
                // is rotated 90 or 270 while the clips do not all share one rotation.
                if (!(Math.abs(prevRatio - r) < 0.05) || !sameRotation && (rotation == 90 || rotation == 270)) {
                    duration += getVideoDuration(path);
                }
            }
        }
        return duration == 0 ? 5000 : duration * 2 * 2;
    }

    private static boolean isFileValid(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    private static boolean areFilesValid(String path1, String path2) {
        return !StringUtils.isEmpty(path1) && new File(path1).exists() && !StringUtils.isEmpty(path2) && new File(path2).exists();
    }

    /**
     * False for a null or empty list, an empty path or any path that does not exist; the list
     * operations rely on this for their early (false, null).
     */
    private static boolean areAllFilesValid(List<String> videos) {
        if (StringUtils.isCollectionEmpty(videos)) {
            return false;
        }
        for (String path : videos) {
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /** Puts the silent audio track the editors mix with in the root folder, once. */
    public static void init() {
        File silent = new File(SessionHelper.getRootDir(), "silent.aac");
        // File.length() is 0 for a missing file as well as an empty one, so either case triggers
        // the copy.
        if (silent.length() == 0) {
            createSilentAudioFile();
        }
    }

    public static void writeSilentAudio() {
        try {
            // Any exception from creating the file is printed and swallowed.
            PrefsStore.createFile(new File(SessionHelper.getRootDir()), "silent.aac");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each image into a clip of secondsPerImage seconds at 10 fps with the silent track as
     * audio, one ffmpeg run per image, in order. The result list has one entry per image, null
     * where the run failed, and the flag is false if any run failed.
     */
    public static void imagesToVideos(final List<String> paths, final float secondsPerImage, final SessionHelper.ResultCallback callback) {
        if (!areAllFilesValid(paths)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                final String silentAudioPath = getSilentAudioPath();

                final File outputDir = new File(SessionHelper.getRootDir());
                final List<String> videoPaths = new ArrayList<>(paths.size());
                for (String path : paths) {
                    // 输出视频路径
                    String output = new File(outputDir, "image_to_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // Images are bounded by the screen's shorter side.
                    int maxSideSize = ScreenUtil.width > ScreenUtil.height ? ScreenUtil.height : ScreenUtil.width;
                    int width = options.outWidth;
                    int height = options.outHeight;
                    boolean needAdjustSize = width % 2 == 1 || height % 2 == 1;
                    int min = height > width ? height : width;
                    // min ends as the longer side made even and smaller: a longer side of 1001
                    // gives 1000, and one of 1000 gives 998.
                    min = min % 2 == 1 ? min - 1 : min - 2;
                    boolean needCompress = width > maxSideSize || height > maxSideSize;
                    // Odd-sized or oversize images are re-decoded at sideSize and saved to one
                    // shared "compress" file; if saving fails, the original path is kept.
                    if (needCompress || needAdjustSize) {
                        int sideSize = needCompress ? maxSideSize : min;
                        Bitmap compressedBitmap = UiUtils.decodeScaledBitmap(path, sideSize, true);
                        File compressFile = new File(SessionHelper.getRootDir(), "compress");
                        if (UiUtils.saveBitmap(compressedBitmap, compressFile)) {
                            path = compressFile.getAbsolutePath();
                        }
                    }

                    String[] cmd = new String[18];
                    cmd[0] = "ffmpeg";
                    cmd[1] = "-loop";
                    cmd[2] = "1";
                    cmd[3] = "-i";
                    cmd[4] = path;
                    cmd[5] = "-i";
                    cmd[6] = silentAudioPath;
                    cmd[7] = "-filter_complex";
                    // adelay acts on the silent track, the only audio input, with one delay per
                    // channel in milliseconds: 2.5 s per image gives 2500|2500|2500.
                    cmd[8] = String.format("adelay=%s|%s|%s", (int) (secondsPerImage * 1000), (int) (secondsPerImage * 1000), (int) (secondsPerImage * 1000));
                    cmd[9] = "-vcodec";
                    cmd[10] = "libx264";
                    cmd[11] = "-pix_fmt";
                    cmd[12] = "yuv420p";
                    cmd[13] = "-r";
                    cmd[14] = "10";
                    // -t caps the endlessly looped image at secondsPerImage seconds.
                    cmd[15] = "-t";
                    cmd[16] = String.valueOf(secondsPerImage);
                    cmd[17] = output;
                    int r = executeFFmpeg(cmd);
                    if (r == 0) {
                        videoPaths.add(output);
                    } else {
                        result = false;
                        videoPaths.add(null);
                    }
                }
                if (callback != null) {
                    callback.onResult(result, videoPaths);
                }
            }
        }).start();
    }

    /**
     * Copies duration seconds, starting at startTime, into a new cut_audio file; both options sit
     * before -i, so they act on the input. Only a zero exit code calls back, so a failed run
     * reports nothing and leaves any chain waiting on it unfinished.
     */
    public static void cutAudio(final String audioPath, final float startTime, final float duration, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(audioPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File rootDir = new File(SessionHelper.getRootDir());
                final String absolutePath = new File(rootDir, "cut_audio" + System.currentTimeMillis() + ".aac").getAbsolutePath();

                List<String> cmd = new ArrayList<>(12);
                cmd.add("ffmpeg");
                cmd.add("-ss");
                cmd.add(String.valueOf(startTime));
                cmd.add("-t");
                cmd.add(String.valueOf(duration));
                cmd.add("-i");
                cmd.add(audioPath);
                cmd.add("-y");
                cmd.add(absolutePath);
                String[] commands = new String[cmd.size()];
                cmd.toArray(commands);

                int result = executeFFmpeg(commands);
                if (result == 0 && callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Cuts by stream copy without re-encoding.
     */
    public static void cutVideo(final String videoPath, final float startTime, final float duration, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(videoPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File rootDir = new File(SessionHelper.getRootDir());
                final String absolutePath = new File(rootDir, "cut_video" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

                List<String> cmd = new ArrayList<>(12);
                cmd.add("ffmpeg");
                cmd.add("-y");
                cmd.add("-ss");
                cmd.add(String.valueOf(startTime));
                // A duration of 0 or less omits -t and keeps everything after startTime.
                if (duration > 0) {
                    cmd.add("-t");
                    cmd.add(String.valueOf(duration));
                }
                cmd.add("-i");
                cmd.add(videoPath);
                cmd.add("-vcodec");
                cmd.add("copy");
                cmd.add("-acodec");
                cmd.add("copy");
                // Shifts timestamps so the cut starts at non-negative times.
                cmd.add("-avoid_negative_ts");
                cmd.add("1");
                cmd.add(absolutePath);
                String[] commands = new String[cmd.size()];
                cmd.toArray(commands);
                int result = executeFFmpeg(commands);
                if (result == 0 && callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Builds a track of start seconds of silence followed by audio cut from cutStartSec, joined by
     * mergeAudios through AudioCutCallback and AppendAudioCallback. end is passed where
     * AudioCutCallback takes its cut end, so the cut lasts min(end - start, outputDuration). For
     * example, start 2, end 7, cutStartSec 1 and outputDuration 10 give 2 s of silence, then 5 s
     * taken from 1 s on.
     */
    public static void cutAndMixAudio(String audioPath, float start, float end,
                                      final float cutStartSec, final float cutEndSec,
                                      final float outputDuration, SessionHelper.ResultCallback callback) {
        final List<String> list = new ArrayList<>(2);
        createSilentAudioOfLength(start, new AudioCutCallback(list, audioPath, cutStartSec, end, start, outputDuration, callback));
    }

    /**
     * Joins (int)(length + 1) copies of silent.aac (3 copies for 2.5 s), then cutAudio trims the
     * join to length seconds from 0. If silent.aac is missing, repeatAudio reports a null path,
     * and cutAudio then fails with (false, null).
     */
    public static void createSilentAudioOfLength(final float length, final SessionHelper.ResultCallback callback) {
        File rootDir = new File(SessionHelper.getRootDir());
        final String absolutePath = new File(rootDir, "silent.aac").getAbsolutePath();
        repeatAudio(absolutePath, 0, 0, (int) (length + 1), new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                cutAudio((String) result, 0, length, callback);
            }
        });
    }

    /**
     * Returns {width, height, rotation} as shown on screen. For 90 or 270 degrees the stored sides
     * are swapped, so a 1920x1080 stream rotated 90 gives {1080, 1920, 90}. Any value that cannot
     * be read stays -1, and the array is never null.
     */
    public static int[] getVideoSizeAndRotation(String videoPath) {
        int[] result = {-1, -1, -1};
        if (isFileValid(videoPath)) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(videoPath);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String roStr = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int rotation = StringUtils.parseIntOrMinusOne(roStr);
                VideoLog.warn("xxxxxxxxx w %s h %s r:%s", w, h, rotation);
                if (rotation == 90 || rotation == 270) {
                    String temp = h;
                    h = w;
                    w = temp;
                }
                result[0] = StringUtils.parseIntOrMinusOne(w);
                result[1] = StringUtils.parseIntOrMinusOne(h);
                result[2] = rotation;
            } catch (Exception e) {
                VideoLog.error("MediaMetadataRetriever exception " + e);
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Duration in milliseconds from the container metadata, or -1 for a missing file, an
     * unreadable value or a retriever error.
     */
    public static int getVideoDuration(String videoPath) {
        if (!isFileValid(videoPath)) {
            return -1;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            String time = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return StringUtils.parseIntOrMinusOne(time);
        } catch (Exception e) {
            VideoLog.error("MediaMetadataRetriever exception " + e);
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * Returns seconds as a float, so the -1 failure value becomes -0.001.
     */
    public static float getAudioDuration(final String audioPath) {
        return getVideoDuration(audioPath) / 1000f;
    }

    /**
     * Copies the raw resource over root/silent.aac on each call.
     */
    private static String createSilentAudioFile() {
        File rootDir = new File(SessionHelper.getRootDir());
        String waterpath = new File(rootDir, "silent.aac").getAbsolutePath();
        PrefsStore.copyRawResource(LoverApplication.getInstance(), R.raw.silent, waterpath);
        return waterpath;
    }

    /**
     * Puts audioPath onto videoPath. segregateVideo strips the video's audio, then
     * ReplaceAudioCallback either muxes the new track alone (isRaw) or first mixes it with the
     * extracted original audio. The timing values travel unchanged into that callback.
     */
    public static void mixVideoAndAudio(String videoPath, String audioPath, boolean isRaw,
                                        float start, float end,
                                        final float cutEnd, final float cutStart,
                                        final float duration, final SessionHelper.ResultCallback callback) {
        if (!areFilesValid(videoPath, audioPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        segregateVideo(videoPath, new ReplaceAudioCallback(isRaw, audioPath, start, end,
                cutEnd, cutStart, duration,
                callback, videoPath));
    }

    /**
     * Runs a MixVideoTask on a new thread. Arguments are placed by position, not by name: the
     * sixth and fifth parameters become the task's cutEndSec and cutStartSec, and the fourth and
     * third its endSec and startSec.
     */
    public static void mixCutVideoWithAudio(String path1, String path2,
                                            final float cutEnd, final float cutStart,
                                            final float start, final float end,
                                            final float duration, final SessionHelper.ResultCallback callback) {
        VideoLog.warn("cccccccccc path1 %s path2 %s audioCutEnd = %s audioCutStart %s", path1, path2, end, start);
        if (!areFilesValid(path1, path2)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        new Thread(new MixVideoTask(path1, path2, end, start, cutStart, cutEnd, duration, callback)).start();
    }

    /**
     * Runs a MixAudiosTask on a new thread with the same positional mapping as
     * mixCutVideoWithAudio: the sixth and fifth parameters go to cutEndSec and cutStartSec, and
     * the fourth and third to endSec and startSec.
     */
    public static void mixAudios(String audioPath, String secondAudioPath,
                                 final float cutEnd, final float cutStart,
                                 final float start, final float end,
                                 final SessionHelper.ResultCallback callback) {
        if (!areFilesValid(audioPath, secondAudioPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        VideoLog.warn("mixAudios start %s end %s audioCutEnd = %s audioCutStart %s", cutEnd, cutStart, end, start);
        new Thread(new MixAudiosTask(audioPath, end, start, cutStart, cutEnd, secondAudioPath, callback)).start();
    }

    /**
     * Concatenates times copies of the range from cutStart to cutEnd of one file. Each copy is a
     * separate input of the same file with its own seek and length, and the concat filter joins
     * inputs 0 to times - 1; times 3 with a range of 1 to 4 s gives 9 s. A cutEnd not above
     * cutStart makes each copy run to the end of the file.
     */
    public static void repeatAudio(final String audioPath, final float cutStart, final float cutEnd, final int times, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(audioPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File rootDir = new File(SessionHelper.getRootDir());
                final String absolutePath = new File(rootDir, "repeat_audios_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
                List<String> cmd = new ArrayList<>(20);
                cmd.add("ffmpeg");
                for (int i = 0; i < times; i++) {
                    if (cutStart > 0) {
                        cmd.add("-ss");
                        cmd.add(String.valueOf(cutStart));
                    }
                    if (cutEnd > cutStart) {
                        cmd.add("-t");
                        cmd.add(String.valueOf(cutEnd - cutStart));
                    }
                    cmd.add("-i");
                    cmd.add(audioPath);
                }
                cmd.add("-filter_complex");
                StringBuilder input = new StringBuilder();
                for (int i = 0; i < times; i++) {
                    input.append(String.format("[%s:0]", i));
                }
                cmd.add(String.format("%s concat=n=%s:v=0:a=1 [a]", input.toString(), times));
                cmd.add("-map");
                cmd.add("[a]");
                cmd.add("-y");
                cmd.add(absolutePath);
                String[] commands = new String[cmd.size()];
                cmd.toArray(commands);

                int result = executeFFmpeg(commands);
                if (result == 0 && callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Runs one command line, whose first element is "ffmpeg", and returns its exit code; callers
     * treat 0 as success and read the output as soon as it returns.
     */
    public static int executeFFmpeg(String[] commands) {
        return FFmpegUtils.execute(commands);
    }

    /**
     * Brings clips to one frame size for stream-copy joining. The reference is the clip whose
     * short-to-long side ratio is closest to 1, shrunk to the screen width when both its sides
     * exceed it. Clips whose ratio is 0.05 or more off, or that are rotated 90 or 270 while
     * rotations are mixed, are re-encoded onto a black canvas of the reference size; the others
     * keep their paths. The list passed back has the input's order and size.
     */
    private static void scaleToMaxSize(final List<String> videoList, final SessionHelper.ResultCallback callback) {
        if (StringUtils.isCollectionEmpty(videoList) || !areAllFilesValid(videoList)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] wh = {0, 0};
                List<int[]> list = new ArrayList<>(videoList.size());
                float prevRatio = 0;
                int prevRotation = -1;
                boolean sameRotation = true;
                for (int i = 0; i < videoList.size(); i++) {
                    int[] size = getVideoSizeAndRotation(videoList.get(i));
                    // getVideoSizeAndRotation never returns null and always gives three values, so
                    // every clip is measured here.
                    if (size != null && size.length > 1) {
                        float r = (float) size[0] / size[1];
                        if (prevRatio == 0) {
                            wh[0] = size[0];
                            wh[1] = size[1];
                            prevRotation = size[2];
                            prevRatio = r;
                        } else {
                            // Rotation is compared with the first clip's only, so sameRotation
                            // turns false once any clip differs from it.
                            if (sameRotation && prevRotation != size[2]) {
                                sameRotation = false;
                            }
                            float r1 = r > 1f ? 1f / r : r;
                            float r2 = prevRatio > 1f ? 1f / prevRatio : prevRatio;
                            if (r1 > r2) {
                                wh[0] = size[0];
                                wh[1] = size[1];
                                prevRatio = r;
                            }
                        }
                    }
                    list.add(size);
                }
                // The test holds exactly when both sides exceed the screen width, since the last
                // two conditions already make the first group true. The long side then becomes the
                // screen width: 1440x1440 on a 1080 screen gives 1080x1080.
                if ((videoList.size() > 1 && wh[0] > ScreenUtil.width || wh[1] > ScreenUtil.width) && wh[0] > ScreenUtil.width && wh[1] > ScreenUtil.width) {
                    if (prevRatio > 1f) {
                        wh[0] = ScreenUtil.width;
                        wh[1] = (int) (ScreenUtil.width / prevRatio);
                    } else {
                        wh[1] = ScreenUtil.width;
                        wh[0] = (int) (ScreenUtil.width * prevRatio);
                    }
                }
                VideoLog.info("check the max size w = %s h = %s sameRotation %s lastRotation %s", wh[0], wh[1], sameRotation, prevRotation);

                File rootDir = new File(SessionHelper.getRootDir());
                List<String> videoOutputPaths = new ArrayList<>(videoList);
                for (int i = 0; i < videoList.size(); i++) {
                    int[] size = list.get(i);
                    if (size != null) {
                        float ratio = (float) size[0] / size[1];
                        int toWidth = wh[0];
                        int toHeight = wh[1];
                        int rotation = size[2];
                        boolean sizeNeedAdjust = !(Math.abs(prevRatio - ratio) < 0.05);
                        boolean rotationNeedAdjust = !sameRotation && (rotation == 90 || rotation == 270);
                        // Here at most one side of the reference can still exceed the screen
                        // width, since the clamp needs both.
                        boolean inValidSize = toWidth > ScreenUtil.width || toHeight > ScreenUtil.width;
                        if (sizeNeedAdjust || rotationNeedAdjust) {
                            // With only a rotation change and an oversize reference, the long side
                            // is halved until it fits: a 2160x1080 reference on a 1080 screen
                            // gives 1080x540.
                            if (!sizeNeedAdjust && rotationNeedAdjust && inValidSize) {
                                // 长边减半，直到不超过屏幕宽度
                                int max = (toWidth > toHeight ? toWidth : toHeight) / 2;
                                while (max > ScreenUtil.width) {
                                    max /= 2;
                                }
                                if (toWidth > toHeight) {
                                    toWidth = max;
                                    toHeight = (int) (toWidth / ratio);
                                } else {
                                    toHeight = max;
                                    toWidth = (int) (toHeight * ratio);
                                }
                            }
                            toHeight = toHeight % 2 == 1 ? toHeight + 1 : toHeight;
                            toWidth = toWidth % 2 == 1 ? toWidth + 1 : toWidth;

                            int needWidth = toWidth, needHeight = toHeight;
                            // Fits the clip inside the target while keeping its own ratio: a
                            // 1920x1080 clip in a 1080x1080 target gets 1080x608 (607 rounded up
                            // to even) and is padded at y = (1080 - 608) / 2 = 236.
                            if (prevRatio > ratio) {
                                needWidth = (int) (needHeight * ratio);
                            } else {
                                needHeight = (int) (needWidth / ratio);
                            }
                            needWidth = needWidth % 2 == 1 ? needWidth + 1 : needWidth;
                            needHeight = needHeight % 2 == 1 ? needHeight + 1 : needHeight;


                            String videoPath = videoList.get(i);
                            int newWidth = needWidth;
                            int newHeight = needHeight;
                            int posX = (toWidth - newWidth) / 2;
                            int posY = (toHeight - newHeight) / 2;

                            // The scale-and-pad step is used when the ratio differs or the
                            // reference is oversize.
                            String scale = "";
                            // 放在黑色画布上
                            if (sizeNeedAdjust || inValidSize) {
                                scale = String.format("scale=%s:%s,pad=%s:%s:%s:%s:black", newWidth, newHeight, toWidth, toHeight, posX, posY);
                            }
                            String transpose = "";
                            if (rotationNeedAdjust) {
                                // A comma joins the transpose steps only after a scale part, so
                                // the filter string never begins with one; one of the two parts is
                                // always present here.
                                transpose = (sizeNeedAdjust || inValidSize ? "," : "") + "transpose=2,transpose=1";
                            }
                            String[] cmd = new String[6];
                            cmd[0] = "ffmpeg";
                            cmd[1] = "-i";
                            cmd[2] = videoPath;
                            cmd[3] = "-vf";
                            cmd[4] = String.format("%s%s", scale, transpose);
                            cmd[5] = new File(rootDir, "scale_black_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
                            // The exit code is not checked; the new path replaces the clip's entry
                            // at the same index either way.
                            executeFFmpeg(cmd);
                            videoOutputPaths.remove(i);
                            videoOutputPaths.add(i, cmd[5]);
                        }
                    }
                }
                VideoLog.warn("scaleToMaxSize %s", videoOutputPaths);
                if (callback != null) {
                    callback.onResult(true, videoOutputPaths);
                }
            }
        }).start();
    }

    /**
     * Extracts the audio (-vn drops the video) into the fixed file segregate_audio.aac, so
     * concurrent calls share that file. Only a zero exit code calls back.
     */
    public static void segregateAudio(final String videoPath, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(videoPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] cmd = new String[5];
                cmd[0] = "ffmpeg";
                cmd[1] = "-i";
                File rootDir = new File(SessionHelper.getRootDir());
                File audioFile = new File(rootDir, "segregate_audio.aac");
                final String absolutePath = audioFile.getAbsolutePath();
                // The old output is removed first because the command carries no -y overwrite
                // flag.
                PrefsStore.deleteFile(audioFile);
                cmd[2] = videoPath;
                cmd[3] = "-vn";
                cmd[4] = absolutePath;

                int result = executeFFmpeg(cmd);
                if (result == 0 && callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Copies the video stream without its audio (-an) into the fixed file segregate_video.mp4,
     * which is deleted first as the command has no -y. Only a zero exit code calls back.
     */
    public static void segregateVideo(final String videoPath, final SessionHelper.ResultCallback callback) {
        if (!isFileValid(videoPath)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] cmd = new String[9];
                cmd[0] = "ffmpeg";
                cmd[1] = "-i";
                File rootDir = new File(SessionHelper.getRootDir());
                File videoFile = new File(rootDir, "segregate_video.mp4");
                final String absolutePath = videoFile.getAbsolutePath();
                PrefsStore.deleteFile(videoFile);
                cmd[2] = videoPath;

                cmd[3] = "-vcodec";
                cmd[4] = "copy";
                cmd[5] = "-bsf:v";
                cmd[6] = "h264_mp4toannexb";
                cmd[7] = "-an";
                cmd[8] = absolutePath;

                int result = executeFFmpeg(cmd);
                if (result == 0 && callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Joins the files with ffmpeg's concat protocol, which reads them one after another as a
     * single input. The exit code is not checked, and the callback always gets true with the new
     * path.
     */
    public static void mergeAudios(final List<String> audios, final SessionHelper.ResultCallback callback) {
        if (!areAllFilesValid(audios)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File rootDir = new File(SessionHelper.getRootDir());
                final String absolutePath = new File(rootDir, "audio_merged_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
                // concat协议: concat:a.aac|b.aac
                StringBuilder input = new StringBuilder("concat:");
                for (String audio : audios) {
                    input.append(audio + "|");
                }
                // Drops the trailing "|"; the list is never empty here, because areAllFilesValid
                // rejected empty lists.
                input.deleteCharAt(input.length() - 1);
                executeFFmpeg(new String[]{"ffmpeg", "-i", input.toString(), "-y", absolutePath});
                if (callback != null) {
                    callback.onResult(true, absolutePath);
                }
            }
        }).start();
    }

    /**
     * Two-clip shortcut for stitchMp4Videos; video1 plays first.
     */
    public static void stitchVideos(final String video1, final String video2,
                                    final SessionHelper.ResultCallback callback) {
        List<String> videoList = new ArrayList<>(2);
        videoList.add(video1);
        videoList.add(video2);
        stitchMp4Videos(videoList, callback);
    }
}

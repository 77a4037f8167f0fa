package storage;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import util.UiUtils;

/**
 * Where the app keeps its files: one root in the app's external files folder (internal when there
 * is none) with a sub-folder per kind. Each getter creates its folder.
 */
public class StorageUtils {

    private static File base(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    private static String dir(String name) {
        File root = new File(getRootPath());
        File dir = name == null ? root : new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getRootPath() {
        File root = new File(base(UiUtils.getContext()), "lover");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    public static String getRootDir() { return getRootPath(); }
    public static String getDir() { return dir("media"); }

    public static String getDirectory(Context context, String name) {
        File dir = new File(base(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheDir() { return dir("cache"); }
    public static String getCacheRoot() { return getCacheDir(); }
    public static String getResourceDir() { return dir("resource"); }
    public static String getHttpCachePath() { return dir("http"); }
    public static String getImageCachePath() { return dir("image_cache"); }
    public static String getVideoCachePath() { return dir("video_cache"); }
    public static String getAudioCachePath() { return dir("audio_cache"); }
    public static String getLogPath() { return dir("log"); }
    public static String getCrashLogPath() { return dir("crash"); }
    public static String getTempPath() { return dir("temp"); }
    public static String getCaptureTempDir() { return dir("capture"); }
    public static String getCameraDir() { return dir("camera"); }
    public static String getImageDir() { return dir("image"); }
    public static String getVideoDir() { return dir("video"); }
    public static String getVoiceDir() { return dir("voice"); }
    public static String getRecordDir() { return dir("record"); }
    public static String getLyricDir() { return dir("lyric"); }
    public static String getUploadDir() { return dir("upload"); }
    public static String getDownloadPath() { return dir("download"); }

    public static String getImagePath(String name) { return new File(getImageDir(), name).getAbsolutePath(); }
    public static String getVideoPath(String name) { return new File(getVideoDir(), name).getAbsolutePath(); }
    public static String getCoverPath(String name) { return new File(dir("cover"), name).getAbsolutePath(); }

    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(getRootPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getTotalStorage() {
        try {
            StatFs stat = new StatFs(getRootPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Empties the temporary and capture folders.
     */
    public static void clean() {
        deleteChildren(new File(getTempPath()));
        deleteChildren(new File(getCaptureTempDir()));
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }
}

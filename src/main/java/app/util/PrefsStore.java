package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.elnovio.basic.LoverApplication;
import com.elnovio.webview.SessionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's key-value store (one SharedPreferences file) and the small file helpers that go with
 * it: copy, write, read and delete files, save an image to the gallery folder.
 */
public class PrefsStore {

    /** The application (the process's own one when LoverApplication has not started). */
    static Context context() {
        Context app = LoverApplication.getInstance();
        return app != null ? app : util.UiUtils.getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("lover_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getValue(String key) {
        return getString(key);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putValue(String key, String value) {
        putString(key, value);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clear(String key) {
        remove(key);
    }

    // ---- files ----

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /** A file that exists and holds data. */
    public static boolean isFileReady(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static String getFileName(String pathOrUrl) {
        if (pathOrUrl == null) {
            return "";
        }
        String name = pathOrUrl;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static File createFile(File dir, String name) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean writeBytes(File file, byte[] bytes) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static boolean copy(InputStream in, File target) {
        try {
            return writeBytes(target, readStream(in));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String source, String target) {
        try {
            return copy(new FileInputStream(source), new File(target));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean put(String source, String target) {
        return copyFile(source, target);
    }

    public static boolean copyRawResource(Context context, int rawId, String target) {
        return copy(context.getResources().openRawResource(rawId), new File(target));
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Copies an image (a file, or the cached copy of an image address, as the viewer's list holds) into the
     * public Pictures folder: 0 saved, -1 not readable, 1 not written.
     */
    public static int saveImage(String path) {
        File source = path.startsWith("http") ? new File(SessionHelper.getCachePath(path)) : new File(path);
        if (!isFileReady(source)) {
            return -1;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = getFileName(path);
        if (!name.contains(".")) {
            name = name + ".jpg";
        }
        return copyFile(source.getPath(), new File(dir, name).getAbsolutePath()) ? 0 : 1;
    }
}

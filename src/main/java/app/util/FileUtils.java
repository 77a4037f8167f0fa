package app.util;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * File checks and the system file picker.
 */
public class FileUtils {

    public static String getFileName(String path) {
        return PrefsStore.getFileName(path);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** An existing file with data. */
    public static boolean isFileValid(String path) {
        return path != null && PrefsStore.isFileReady(new File(path));
    }

    /** A path on this device rather than a URL. */
    public static boolean isLocalFile(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://") && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return PrefsStore.deleteFile(file);
    }

    public static boolean deleteFile(String path) {
        return path != null && PrefsStore.deleteFile(new File(path));
    }

    /** Opens the system picker for any file; the result comes back to onActivityResult(requestCode). */
    public static void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static void openFilePicker(Activity activity, int requestCode) {
        pickFile(activity, requestCode);
    }
}

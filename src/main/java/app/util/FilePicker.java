package app.util;

import android.app.Activity;

/**
 * The system file picker; the chosen Uri comes back to onActivityResult(requestCode).
 */
public class FilePicker {

    public static void pickFile(Activity activity, int requestCode) {
        FileUtils.pickFile(activity, requestCode);
    }
}

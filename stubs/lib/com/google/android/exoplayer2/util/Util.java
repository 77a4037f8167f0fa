// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class Util {
    private Util() {
    }

    /** Asks for storage read access when a file URI needs it; true while the request is pending. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        for (Uri uri : uris) {
            if (uri != null && "file".equals(uri.getScheme())
                    && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
    }
}

package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * File and content Uris: a shareable content Uri for a file of the app (FileProvider, authority
 * PACKAGE.fileprovider), the local path behind a picked Uri (a copy in the cache folder when the
 * provider gives no path), and opening a file with the app the system picks.
 */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            String name = null;
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    name = new File(cursor.getString(display)).getName();
                    if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                        name = null;
                    }
                }
            }
            if (name == null) {
                name = "picked_" + System.currentTimeMillis();
            }
            File copy = new File(context.getCacheDir(), name);
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null || !PrefsStore.writeBytes(copy, PrefsStore.readStream(in))) {
                    return null;
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String resolvePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static void openFile(Activity from, File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(from, file), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(file.getName());
        }
    }
}

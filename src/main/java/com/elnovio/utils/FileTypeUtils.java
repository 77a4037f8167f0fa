/*
 * Provides two static helpers: one turns a Uri into a file path and one classifies a file name by
 * its extension. A content Uri is resolved by querying the MediaStore DATA column, a file Uri
 * gives its path directly, and any other scheme gives null. Classification takes the text after
 * the last dot and checks it, with case-sensitive equality, against the video, picture, audio,
 * document and archive lists in that order, falling back to unknown.
 */
package com.elnovio.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class FileTypeUtils {
    /**
     * Matching is case-sensitive, so "MP4" is not found here, and audio's "OGG" matches only the
     * upper-case form.
     */
    static String[] videoExtensions = {"mp4", "mpeg", "mpg", "dat", "avi", "mov", "asf", "wmv", "navi", "3pg", "rm", "flv", "f4v", "rmvb", "h264"};
    static String[] pictureExtensions = {"bmp", "jpg", "jpeg", "png", "tiff", "gif", "pcx", "tga", "psd", "ai", "raw"};
    static String[] audioExtensions = {"mp3", "wav", "cda", "aiff", "mid", "wma", "OGG", "amr", "aac", "ape"};
    static String[] documentExtensions = {"txt", "pdf", "chm", "doc", "docx", "html", "wps", "rtf"};
    static String[] zipExtensions = {"rar", "zip", "7z", "tar", "gz", "bz2", "xz", "wim", "arj"};

    public static String getFilePath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = null;
            try {
                // Any failure in the query or in reading the column is logged, the cursor is still
                // closed in finally, and the method returns null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public enum FileType {
        picture, video, audio, document, zip, unknown
    }

    public static FileType getFileType(String fileName) {

        // 获取文件后缀
        String prefix = "";
        try {
            // "clip.mp4" gives "mp4", "a.tar.gz" gives "gz", and a name with no dot gives the
            // whole name because lastIndexOf returns -1; a null name is caught, leaving "" and so
            // unknown.
            prefix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String extension : videoExtensions) {
            if (prefix.equals(extension)) {
                return FileType.video;
            }
        }

        for (String extension : pictureExtensions) {
            if (prefix.equals(extension)) {
                return FileType.picture;
            }
        }


        for (String extension : audioExtensions) {
            if (prefix.equals(extension)) {
                return FileType.audio;
            }
        }

        for (String extension : documentExtensions) {
            if (prefix.equals(extension)) {
                return FileType.document;
            }
        }

        for (String zipExtension : zipExtensions) {
            if (prefix.equals(zipExtension)) {
                return FileType.zip;
            }
        }
        // Reached when the extension is in none of the lists, including the empty one.
        return FileType.unknown;
    }
}

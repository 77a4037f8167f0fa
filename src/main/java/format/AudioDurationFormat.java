package format;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * How lengths and sizes read in messages, and file names taken from paths and addresses.
 */
public class AudioDurationFormat {

    /** A voice length in seconds: 9" or 1'05". */
    public static String format(int seconds) {
        if (seconds < 60) {
            return seconds + "\"";
        }
        return (seconds / 60) + "'" + String.format(Locale.US, "%02d", seconds % 60) + "\"";
    }

    public static String formatDuration(int seconds) {
        return format(seconds);
    }

    /** A size in bytes: 512B, 1.5KB, 12.3MB, 1.02GB. */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    public static String formatFileSize(long bytes) {
        return format(bytes);
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The file name of a path with its extension replaced: "a/b.mov", "mp4" gives "b.mp4". */
    public static String getFileName(String path, String extension) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base + "." + extension;
    }

    /** The file name of an address, without its query or fragment. */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String s = url;
        int cut = s.length();
        int q = s.indexOf('?');
        int h = s.indexOf('#');
        if (q >= 0) cut = q;
        if (h >= 0 && h < cut) cut = h;
        return getFileName(s.substring(0, cut));
    }

    /** The MIME type for the file's extension, or a binary type when it has none known. */
    public static String getMimeType(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }
}

package com.elnovio.videoplayer.newexoplayer;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/**
 * Text of a track row: resolution, channels and bitrate where the format knows them, else its id.
 */
final class DemoUtil {

    private DemoUtil() {
    }

    public static String buildTrackName(Format format) {
        StringBuilder name = new StringBuilder();
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            name.append(format.width).append('x').append(format.height);
        }
        if (format.channelCount != Format.NO_VALUE) {
            append(name, format.channelCount + "ch");
        }
        if (format.language != null && !"und".equals(format.language)) {
            append(name, format.language);
        }
        if (format.bitrate != Format.NO_VALUE) {
            append(name, String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f));
        }
        if (name.length() == 0) {
            name.append(format.id == null ? "unknown" : format.id);
        }
        return name.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(part);
    }
}

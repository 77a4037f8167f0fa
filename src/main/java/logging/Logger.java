package logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's debug log: messages go to logcat under one tag while logging is enabled. A message
 * with arguments is a String.format pattern.
 */
public class Logger {

    private static final String TAG = "lover";
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    public static void log(String msg, Object... args) {
        if (enabled) {
            Log.d(TAG, format(msg, args));
        }
    }

    public static void logFormat(String msg, Object... args) { log(msg, args); }
    public static void logf(String msg, Object... args) { log(msg, args); }
    public static void printf(String msg, Object... args) { log(msg, args); }
    public static void d(String msg, Object... args) { log(msg, args); }
    public static void debug(String msg, Object... args) { log(msg, args); }
    public static void debugFormat(String msg, Object... args) { log(msg, args); }

    public static void info(String msg, Object... args) {
        if (enabled) {
            Log.i(TAG, format(msg, args));
        }
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}

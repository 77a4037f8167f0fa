/*
 * A logging front end that writes to android.util.Log under one fixed tag. Each level's short
 * method forwards to its WithThrowable variant. That variant compares the level with
 * AppConfig.maxRetry, applies String.format only when arguments are given, and passes the text to
 * logLine. logLine appends the throwable, if any, and prints. Exceptions at each stage are caught
 * and reported through Log.e instead of reaching the caller.
 */
package app.util;

import android.util.Log;

import com.elnovio.basic.AppConfig;

public abstract class VideoLog
{
    public static void debug(String pMessage, Object... pArguments)
    {
        debugWithThrowable(null, pMessage, pArguments);
    }

    public static void debugWithThrowable(Throwable pThrowable, String pMessage, Object... pArguments)
    {
        // A level is logged only when its Log constant is at least AppConfig.maxRetry. With DEBUG
        // 3, INFO 4, WARN 5 and ERROR 6, a threshold of 4 drops debug output but keeps info, warn
        // and error.
        if (Log.DEBUG >= AppConfig.maxRetry)
        {
            try
            {
                // Without arguments the message is printed as it is, so a stray % in it is not
                // parsed. With arguments, a pattern that doesn't match them makes String.format
                // throw, and the catch below logs that.
                if ((pArguments == null) || (pArguments.length == 0))
                {
                    logLine(Log.DEBUG, pMessage, pThrowable);
                }
                else
                {
                    logLine(Log.DEBUG, String.format(pMessage, pArguments), pThrowable);
                }
            }
            catch (Exception e)
            {
                Log.e("VideoHome", "Failed to d: " + e.getMessage());
            }
        }
    }

    public static void error(String pMessage, Object... pArguments)
    {
        errorWithThrowable(null, pMessage, pArguments);
    }

    public static void errorWithThrowable(Throwable pThrowable, String pMessage, Object... pArguments)
    {
        if (Log.ERROR >= AppConfig.maxRetry)
        {
            try
            {
                // Same threshold and format-only-with-arguments rule as the other levels, written
                // as a single expression.
                logLine(Log.ERROR, pArguments != null && pArguments.length > 0 ? String
                        .format(pMessage, pArguments) : pMessage, pThrowable);
            }
            catch (Exception e)
            {
                Log.e("VideoHome", "Failed to e: " + e.getMessage());
            }
        }
    }

    public static void info(String pPattern, Object... pArguments)
    {
        infoWithThrowable(null, pPattern, pArguments);
    }

    public static void infoWithThrowable(Throwable pThrowable, String pPattern, Object... pArguments)
    {
        if (Log.INFO >= AppConfig.maxRetry)
        {
            try
            {
                if ((pArguments == null) || (pArguments.length == 0))
                {
                    logLine(Log.INFO, pPattern, pThrowable);
                }
                else
                {
                    logLine(Log.INFO, String.format(pPattern, pArguments), pThrowable);
                }
            }
            catch (Exception e)
            {
                Log.e("VideoHome", "Failed to i: " + e.getMessage());
            }
        }
    }

    /**
     * With a throwable, levels below ERROR get the short StringUtils.toStringSafe form unless
     * AppConfig.featureFlag1 is set. ERROR, or any level with the flag on, gets the full stack
     * trace. Example: a warning with a throwable and the flag off prints the message, then ",
     * exception:\n\t", then toStringSafe of the throwable.
     */
    private static void logLine(int pLevel, String pMessage, Throwable pThrowable)
    {
        try
        {
            if (pThrowable != null)
            {
                StringBuilder sb = StringUtils.acquireBuilder(0);

                sb.append(pMessage);
                sb.append(", exception:\n\t");
                sb.append(
                        (pLevel < Log.ERROR) && (!AppConfig.featureFlag1) ? StringUtils
                                .toStringSafe(pThrowable) : Log
                                .getStackTraceString(pThrowable));

                Log.println(pLevel, "VideoHome", StringUtils.builderToString(sb));
            }
            else
            {
                StringBuilder sb = StringUtils.acquireBuilder(0);

                sb.append(pMessage);
                Log.println(pLevel, "VideoHome", StringUtils.builderToString(sb));
            }
        }
        catch (Exception e)
        {
            Log.e("VideoHome", "Failed to log: " + e.getMessage());
        }
    }

    public static void warn(String pMessage, Object... pMessages)
    {
        warnWithThrowable(null, pMessage, pMessages);
    }

    public static void warnWithThrowable(Throwable pThrowable, String pMessage, Object... pArguments)
    {
        if (Log.WARN >= AppConfig.maxRetry)
        {
            try
            {
                if ((pArguments == null) || (pArguments.length == 0))
                {
                    logLine(Log.WARN, pMessage, pThrowable);
                }
                else
                {
                    logLine(Log.WARN, String.format(pMessage, pArguments), pThrowable);
                }
            }
            catch (Exception e)
            {
                Log.e("VideoHome", "Failed to w: " + e.getMessage());
            }
        }
    }

    /**
     * Passing the message as the single argument to "%s" prints any % inside it literally rather
     * than treating it as a format.
     */
    public static void e(String message) {
        error("%s", message);
    }

    public static void log(String message) {
        info("%s", message);
    }

    public static void i(String message) {
        info("%s", message);
    }
}

package app.util;

/**
 * Keeps a sent file in the cache under its upload key, so the sender can show it without a download.
 */
public class PtpManager {

    public static boolean copyFile(String source, String target) {
        return PrefsStore.copyFile(source, target);
    }
}

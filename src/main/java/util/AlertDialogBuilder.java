package util;

/**
 * Remembers when the storage permission was last asked for, so it is not asked again within
 * REQUEST_INTERVAL.
 */
public final class AlertDialogBuilder {
    /** One day. */
    public static final long REQUEST_INTERVAL = 24L * 60 * 60 * 1000;
    private static long lastRequestTime;

    private AlertDialogBuilder() {
    }

    public static synchronized long getLastRequestTime() {
        return lastRequestTime;
    }

    public static synchronized void setLastRequestTime(long time) {
        lastRequestTime = time;
    }
}

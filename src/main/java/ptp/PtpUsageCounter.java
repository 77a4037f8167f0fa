package ptp;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.manager.SessionManager;

/**
 * How many videos the user has shared peer to peer; non-VIP users get 6.
 */
public final class PtpUsageCounter {

    private PtpUsageCounter() {
    }

    private static String key() {
        return "ptp_usage_" + SessionManager.getInstance().getUserId();
    }

    public static int getCount() {
        return ImDbOpera.getInstance().getIntegerSetting(key(), 0);
    }

    public static void increase() {
        ImDbOpera.getInstance().updateIntegerSetting(key(), getCount() + 1);
    }
}

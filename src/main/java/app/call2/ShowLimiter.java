/*
 * Counts how often two screen-share show events, start and accept, have occurred, allowing each up
 * to three times. The counts load from stored settings when the singleton is first created, and
 * each increment is written straight back.
 */
package app.call2;

import com.elnovio.im.chat.ImDbOpera;

public class ShowLimiter {

    private static ShowLimiter instance;
    private static int startShowCount;
    private static int acceptShowCount;

    public static ShowLimiter getInstance() {
        if (instance == null) {
            instance = new ShowLimiter();
            startShowCount = ImDbOpera.getInstance().getIntegerSetting("screen_share_start_show_times", 0);
            acceptShowCount = ImDbOpera.getInstance().getIntegerSetting("screen_share_accept_show_times", 0);
        }
        return instance;
    }

    public void incrementAcceptShowCount() {
        ++acceptShowCount;
        ImDbOpera.getInstance().updateIntegerSetting("screen_share_accept_show_times", acceptShowCount);
    }

    public void incrementStartShowCount() {
        ++startShowCount;
        ImDbOpera.getInstance().updateIntegerSetting("screen_share_start_show_times", startShowCount);
    }

    private static final int maxTimes = 3;

    /**
     * Counts keep rising past the limit, so remaining times can go negative; e.g. a count of 4
     * gives -1.
     */
    public int getRemainingAcceptTimes() {
        return maxTimes - acceptShowCount;
    }

    public int getRemainingStartTimes() {
        return maxTimes - startShowCount;
    }

    public boolean canShowAccept() {
        return acceptShowCount < maxTimes;
    }

    public boolean canShowStart() {
        return startShowCount < maxTimes;
    }




}

/*
 * Keeps activity logs in preference storage, appending each music play as a JSON object.
 */
package app.util;

import com.elnovio.manager.SessionManager;

public abstract class LogRecorder {

    /**
     * Clears seven fixed log keys; music_log is the only one of them written in this class.
     */
    public static void clearAllLogs() {
        PrefsStore.clear("video_log");
        PrefsStore.clear("live_log");
        PrefsStore.clear("music_log");
        PrefsStore.clear("chat_log");
        PrefsStore.clear("fri_circle_log");
        PrefsStore.clear("group_circle_log");
        PrefsStore.clear("res_circle_log");
    }

    public static void recordMusicPlay(long musicId) {
        if (musicId > 0 && SessionManager.getInstance().isLoggedIn()) {
            String myLog = PrefsStore.getString("music_log");
            if (StringUtils.isNotEmpty(myLog)) {
                // Entries are joined with commas and no enclosing brackets, e.g.
                // {"id":7,"time":…},{"id":9,"time":…}. Ids of zero or less, or a logged-out
                // session, record nothing.
                myLog += ",{\"id\":" + musicId + ",\"time\":" + System.currentTimeMillis() +"}";
            } else {
                myLog = "{\"id\":" + musicId + ",\"time\":" + System.currentTimeMillis() +"}";
            }
            PrefsStore.putString("music_log", myLog);
        }
    }
}

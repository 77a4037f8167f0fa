/*
 * Remembers when the last login and the last SMS code send happened. The times are held in static
 * fields backed by string entries in PrefsStore, so they survive a restart.
 */
package app.util;

public abstract class LoginTimeCache {

    public static long lastLoginTime = 0;
    public static long lastSmsTime = 0;
    
    private static long getLastLoginTime() {
        // 0 doubles as "not loaded", so while nothing is recorded each call reads PrefsStore
        // again.
        if (lastLoginTime > 0) {
            return lastLoginTime;
        }
        
        String tmp = PrefsStore.getString("last_login_time_prefix", "");
        if (StringUtils.isNotEmpty(tmp)) {
            lastLoginTime = StringUtils.parseLongOrDefault(tmp, 0);
        }
        
        return lastLoginTime;
    }
    
    private static long getLastSmsTime() {
        if (lastSmsTime > 0) return lastSmsTime;
        
        String tmp = PrefsStore.getString("last_sms_time_prefix", "");
        if (StringUtils.isNotEmpty(tmp)) {
            lastSmsTime = StringUtils.parseLongOrDefault(tmp, 0);
        }
        
        return lastSmsTime;
    }
    
    public static boolean isLoginRecent() {
        // With nothing recorded the time is 0, so the difference is huge and the answer is false.
        // A login exactly 60,000 ms ago still counts as recent.
        return System.currentTimeMillis() - getLastLoginTime() <= 1000 * 60;
    }

    public static boolean isSmsRecent() {
        return System.currentTimeMillis() - getLastSmsTime() <= 1000 * 60;
    }

    public static void recordLogin() {
        lastLoginTime = System.currentTimeMillis();
        // Memory and PrefsStore are both written, so the lazy loader only matters after a restart.
        PrefsStore.putString("last_login_time_prefix", lastLoginTime + "");
    }

    /**
     * 记录上一次发送验证码的时间
     */
    public static void recordSms() {
        lastSmsTime = System.currentTimeMillis();
        PrefsStore.putString("last_sms_time_prefix", lastSmsTime + "");
    }
}

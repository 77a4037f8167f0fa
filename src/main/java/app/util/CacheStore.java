package app.util;

import com.elnovio.data.CacheValue;

/**
 * Cached texts that outlive the process (kept in PrefsStore under a "cache_" prefix).
 */
public class CacheStore {

    public static void put(String key, String value) {
        PrefsStore.putString("cache_" + key, value);
    }

    /** The cached value, or null when nothing is stored under the key. */
    public static CacheValue get(String key) {
        String value = PrefsStore.getString("cache_" + key, null);
        return value == null ? null : new CacheValue(value);
    }
}

// Stand-in backend state: the app releases published per system (os 2 = Android), newest last; the update check reads the newest.
package stub.server.start;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Releases {

    private final Map<Integer, JSONObject> latest = new ConcurrentHashMap<>();

    Releases() {
        publish(2, 1, "1.0", false);
    }

    /** A new release for os; an older version than the newest one is refused (false). */
    public synchronized boolean publish(int os, int version, String name, boolean force) {
        JSONObject now = latest.get(os);
        if (now != null && now.getIntValue("version") > version) {
            return false;
        }
        JSONObject release = new JSONObject();
        release.put("version", version);
        release.put("name", name);
        release.put("forceUpdate", force ? 1 : 0);
        latest.put(os, release);
        return true;
    }

    /** The newest release for os, or null when none was published. */
    JSONObject latest(int os) {
        return latest.get(os);
    }
}

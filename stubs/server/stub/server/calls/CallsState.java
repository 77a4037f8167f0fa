// Stand-in: the backend's state for calls and the screen-share wall (wall entries, charged sessions, cut calls), in memory.
package stub.server.calls;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CallsState {
    /** A user on the wall: the sale running under a history id. */
    static final class WallEntry {
        final String historyId;
        int status = 1;
        int waitTime;
        long since = System.currentTimeMillis();

        WallEntry(String historyId) {
            this.historyId = historyId;
        }
    }

    /** One charged call (screen share or voice/video), by history id. */
    public static final class Session {
        public final String historyId;
        public final long anchorId;
        public final long userId;
        public final JSONObject rule;
        public int duration;
        public int sections = 1;
        /** 0 running, 1 ended normally, 2 broken off (error 3 or time-out 4). */
        public int status;
        public int exception;
        public long coins;

        Session(String historyId, long anchorId, long userId, JSONObject rule) {
            this.historyId = historyId;
            this.anchorId = anchorId;
            this.userId = userId;
            this.rule = rule;
        }
    }

    final Map<Long, WallEntry> wall = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<Long, List<Long>> cuts = new ConcurrentHashMap<>();
    final Map<Long, Long> bannedUntil = new ConcurrentHashMap<>();
    final Map<Long, Integer> audits = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    String newHistoryId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Opens a charged session (other parts call this when they sell a call). */
    public Session open(long anchorId, long userId, JSONObject rule) {
        Session s = new Session(newHistoryId(), anchorId, userId, rule == null ? new JSONObject() : rule);
        sessions.put(s.historyId, s);
        return s;
    }

    /** Takes in a session sold elsewhere, under its own history id (once). */
    Session adopt(String historyId, long anchorId, long userId, JSONObject rule) {
        return sessions.computeIfAbsent(historyId, k -> new Session(k, anchorId, userId, rule == null ? new JSONObject() : rule));
    }

    public Session session(String historyId) {
        return historyId == null ? null : sessions.get(historyId);
    }

    List<Long> cutsOf(long userId) {
        return cuts.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}

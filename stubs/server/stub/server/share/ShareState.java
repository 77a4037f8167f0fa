// Stand-in: the backend's screen-share and wall state in memory (follows, shares and their rules, group rooms,
// published wall content, complaints, bids and chat orders).
package stub.server.share;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class ShareState {
    /** A paid share between a user and an anchor, under one rule. */
    static final class Session {
        final String historyId;
        final long userId;
        final long anchorId;
        final JSONObject rule;

        Session(String historyId, long userId, long anchorId, JSONObject rule) {
            this.historyId = historyId;
            this.userId = userId;
            this.anchorId = anchorId;
            this.rule = rule;
        }
    }

    /** Follower to the users followed. */
    final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Group room id to its owner. */
    final Map<Long, Long> groupRooms = new ConcurrentHashMap<>();
    /** Published wall content by id (the SSWallContentModel JSON plus owner and views). */
    final Map<String, JSONObject> contents = new ConcurrentHashMap<>();
    final List<JSONObject> complaints = new CopyOnWriteArrayList<>();
    /** Wall id to its bids (user id to total coins). */
    final Map<String, Map<Long, Integer>> bids = new ConcurrentHashMap<>();
    /** Chat order id to its state (1 confirmed). */
    final Map<Long, Integer> orders = new ConcurrentHashMap<>();
    final AtomicLong ids = new AtomicLong(1000);

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }
}

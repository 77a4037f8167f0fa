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

public final class ShareState {
    /** A paid share between a user and an anchor, under one rule. */
    public static final class Session {
        public final String historyId;
        public final long userId;
        public final long anchorId;
        public final JSONObject rule;

        public Session(String historyId, long userId, long anchorId, JSONObject rule) {
            this.historyId = historyId;
            this.userId = userId;
            this.anchorId = anchorId;
            this.rule = rule;
        }
    }

    /** Follower to the users followed. */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Group room id to its owner. */
    public final Map<Long, Long> groupRooms = new ConcurrentHashMap<>();
    /** Published wall content by id (the SSWallContentModel JSON plus owner and views). */
    public final Map<String, JSONObject> contents = new ConcurrentHashMap<>();
    public final List<JSONObject> complaints = new CopyOnWriteArrayList<>();
    /** Wall id to its bids (user id to total coins). */
    public final Map<String, Map<Long, Integer>> bids = new ConcurrentHashMap<>();
    /** Chat orders by id (the ChatOrderModel fields without the other side's name, ChatOrders). */
    public final Map<Long, JSONObject> orders = new ConcurrentHashMap<>();
    public final AtomicLong ids = new AtomicLong(1000);

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }
}

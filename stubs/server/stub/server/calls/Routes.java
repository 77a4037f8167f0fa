// Stand-in: the backend's call endpoints (screen-share wall, unfinished sessions, content audit, cut-call bans) and the
// charge ledger behind the IM JSON messages 6001-6071, answered from CallsState; plus the relay given to 1:1 calls.
package stub.server.calls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;
import stub.server.StubServer.Request;
import stub.server.start.Wallet;

public final class Routes {
    /** Cut calls allowed in a day before a ban. */
    static final int MAX_CUTS_PER_DAY = 3;
    static final int BAN_HOURS = 24;
    static final long DAY_MS = 24L * 3600 * 1000;

    private Routes() {
    }

    public static void register(StubServer s) {
        CallsState st = s.state(CallsState.class);
        s.route("/api/synch/wall_detail", r -> wallDetail(st, user(s, r)));
        s.route("/api/synch/reuse_wall", r -> reuseWall(st, user(s, r)));
        s.route("/api/synch/remove_from_wall", r -> removeFromWall(st, user(s, r)));
        s.route("/api/synch/unfinished_synch", r -> unfinished(st, user(s, r), r.param("history_id")));
        s.route("/api/file/audit_security", r -> audit(st, r));
        s.route("/api/diy/user_cut_call", r -> cutCall(st, user(s, r), r.intParam("type", 0), System.currentTimeMillis()));
    }

    /** The user a request acts for: the session's user as the part that keeps sessions tells it, else user_id. */
    static long user(StubServer s, Request r) {
        for (String part : new String[]{"account", "start", "core", "im"}) {
            try {
                Method m = Class.forName("stub.server." + part + ".Routes").getMethod("userId", StubServer.class, Request.class);
                Object v = m.invoke(null, s, r);
                if (v instanceof Number && ((Number) v).longValue() > 0) return ((Number) v).longValue();
            } catch (ReflectiveOperationException ignored) {
                // that part keeps no sessions
            }
        }
        return r.longParam("user_id", 0);
    }

    static JSONObject wallDetail(CallsState st, long uid) {
        CallsState.WallEntry e = st.wall.get(uid);
        JSONObject data = new JSONObject();
        data.put("status", e == null ? 0 : e.status);
        data.put("history_id", e == null ? "" : e.historyId);
        data.put("wait_time", e == null ? 0 : e.waitTime);
        return StubServer.ok(data);
    }

    static JSONObject reuseWall(CallsState st, long uid) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        if (st.wall.containsKey(uid)) return StubServer.fail(1114, "already on the wall");
        CallsState.WallEntry e = new CallsState.WallEntry(st.newHistoryId());
        st.wall.put(uid, e);
        JSONObject data = new JSONObject();
        data.put("history_id", e.historyId);
        return StubServer.ok(data);
    }

    static JSONObject removeFromWall(CallsState st, long uid) {
        if (st.wall.remove(uid) == null) return StubServer.fail(1, "not on the wall");
        return StubServer.ok(null);
    }

    /** The user's latest session that broke off (or the one named), as SSUnfinishedModel. */
    static JSONObject unfinished(CallsState st, long uid, String historyId) {
        CallsState.Session found = null;
        for (CallsState.Session s : st.sessions.values()) {
            if (s.status != 2 || (s.userId != uid && s.anchorId != uid)) continue;
            if (historyId != null && !historyId.isEmpty() && !historyId.equals(s.historyId)) continue;
            if (found == null || Long.parseLong(s.historyId) > Long.parseLong(found.historyId)) found = s;
        }
        if (found == null) return StubServer.fail(1, "no unfinished session");
        JSONObject m = new JSONObject();
        m.put("historyId", found.historyId);
        m.put("isAnchor", found.anchorId == uid ? 1 : 0);
        m.put("userId", found.anchorId == uid ? found.userId : found.anchorId);
        m.put("rule", found.rule);
        m.put("currentDuration", found.duration);
        int tp = found.rule.getIntValue("tpDuration");
        m.put("paidSection", found.sections);
        m.put("paidDuration", tp * found.sections);
        return StubServer.ok(m);
    }

    /**
     * param = AES(JSON{url, user_id, to_id, type}) with the app's base key. A frame fails (3000) when the URL is
     * missing or the user is banned; each audit is counted per user.
     */
    static JSONObject audit(CallsState st, Request r) {
        String param = r.param("param");
        JSONObject body = null;
        try {
            String cipher = URLDecoder.decode(param, StandardCharsets.UTF_8.name());
            body = JSON.parseObject(aes("decrypt", cipher, com.ivideo.security.SecurityUtils.getBaseOneKey()));
        } catch (Exception e) {
            return StubServer.fail(400, "bad param");
        }
        long uid = body.getLongValue("user_id");
        st.audits.merge(uid, 1, Integer::sum);
        Long until = st.bannedUntil.get(uid);
        if (body.getString("url") == null || body.getString("url").isEmpty() || (until != null && until > System.currentTimeMillis()))
            return StubServer.fail(3000, "not compliant");
        JSONObject data = new JSONObject();
        data.put("audits", st.audits.get(uid));
        return StubServer.ok(data);
    }

    /**
     * A user cut a call: within a day, the first MAX_CUTS_PER_DAY cuts are counted (ban_type 2, no ban); the next one
     * bans for BAN_HOURS (ban_type 1, or 0 when the cut was of type 1, a paid call).
     */
    static JSONObject cutCall(CallsState st, long uid, int type, long now) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        List<Long> list = st.cutsOf(uid);
        JSONObject data = new JSONObject();
        synchronized (list) {
            list.removeIf(t -> now - t > DAY_MS);
            list.add(now);
            if (list.size() > MAX_CUTS_PER_DAY) {
                st.bannedUntil.put(uid, now + BAN_HOURS * 3600_000L);
                data.put("ban_type", type == 1 ? 0 : 1);
                data.put("ban_hours", BAN_HOURS);
            } else {
                data.put("ban_type", 2);
                data.put("ban_hours", 0);
            }
            data.put("cut_times", list.size());
        }
        return StubServer.ok(data);
    }

    // ---- the charge ledger of the IM JSON messages ----

    /**
     * Applies one charge message sent by fromUser (the IM relay passes the JSON messages 6001-6071 here) and returns
     * the answers to send back to it: 6022 for a granted renewal, 6032 with seq 1017 when the wall sale is over.
     */
    public static List<JSONObject> onChargeMessage(StubServer s, long fromUser, JSONObject msg) {
        CallsState st = s.state(CallsState.class);
        int type = msg.getIntValue("type");
        System.out.println("[charge] " + type + " from " + fromUser + ": " + msg.toJSONString());
        CallsState.Session session = st.session(msg.getString("history_id"));
        if (session == null) session = adoptShared(s, st, msg.getString("history_id"));
        switch (type) {
            case 6001: { // pays into a wall sale: the session runs from here
                if (session == null) {
                    JSONObject rule = new JSONObject();
                    rule.put("type", 1);
                    rule.put("renewPrice", msg.getIntValue("vcoin"));
                    session = st.open(msg.getLongValue("wall_id"), fromUser, rule);
                }
                session.coins += msg.getLongValue("vcoin");
                CallsState.WallEntry e = st.wall.get(session.anchorId);
                if (e != null) e.status = 2;
                String wallId = msg.getString("wall_id");
                if (wallId == null || wallId.isEmpty()) return Collections.emptyList();
                return Collections.singletonList(bidPush(s, fromUser, wallId, msg));
            }
            case 6021: { // asks for one more section, paid from the user's coins
                if (session == null || session.status != 0 || !pay(s, session, msg.getLongValue("vcoin"))) return Collections.emptyList();
                session.sections++;
                JSONObject d = new JSONObject();
                d.put("history_id", session.historyId);
                d.put("section", session.sections);
                return reply(6022, 0, d);
            }
            case 6031: { // wall status (b_type 13: on the wall, 14: in a sale)
                CallsState.WallEntry e = st.wall.get(fromUser);
                if (e == null) return reply(6032, 1017, msg);
                e.status = msg.getIntValue("status");
                e.waitTime = msg.getIntValue("wait_time");
                return Collections.emptyList();
            }
            case 6041: // the running duration, at least once a minute
                if (session != null && session.status == 0) session.duration = Math.max(session.duration, msg.getIntValue("duration"));
                return Collections.emptyList();
            case 6051: // ended normally
                if (session != null) {
                    session.duration = Math.max(session.duration, msg.getIntValue("duration"));
                    session.status = 1;
                    settle(s, session);
                }
                return Collections.emptyList();
            case 6061: // broke off: 3 error, 4 time-out; it can be continued later
                if (session != null && session.status == 0) {
                    session.status = 2;
                    session.exception = msg.getIntValue("exception");
                    settle(s, session);
                }
                return Collections.emptyList();
            case 6071: // the sale on the wall is over
                st.wall.remove(fromUser);
                return reply(6032, 1017, msg);
            default:
                return Collections.emptyList();
        }
    }

    /** Moves coins of a charged call from its user to its anchor, as a gift moves them; false when the user has too few. */
    static boolean pay(StubServer s, CallsState.Session session, long vcoin) {
        Wallet w = s.state(Wallet.class);
        if (!w.spend(session.userId, (int) vcoin)) return false;
        w.add(session.anchorId, (int) vcoin);
        session.coins += vcoin;
        return true;
    }

    /**
     * A call sold by the minute is paid after it (the app keeps the running cost frozen meanwhile): its price for each
     * begun unit of the time reported, less what renewals paid, at most what the user has.
     */
    static void settle(StubServer s, CallsState.Session session) {
        int unit = session.rule.getIntValue("tpDuration");
        if (unit <= 0) return;
        long due = (long) session.rule.getIntValue("renewPrice") * ((session.duration + unit - 1) / unit) - session.coins;
        pay(s, session, Math.min(due, s.state(Wallet.class).balance(session.userId)));
    }

    /**
     * A bid on a wall (6001 naming wall_id): the share part records it and gives the 6003 push; the other members of
     * the wall's room get it on their chat connection, the bidder as the answer.
     */
    static JSONObject bidPush(StubServer s, long fromUser, String wallId, JSONObject msg) {
        JSONObject push;
        try {
            push = (JSONObject) Class.forName("stub.server.share.Routes").getMethod("onBid", StubServer.class, long.class, String.class, int.class)
                    .invoke(null, s, fromUser, wallId, msg.getIntValue("vcoin"));
        } catch (ReflectiveOperationException e) {
            return StubServer.fail(500, "bids are not kept");
        }
        long roomId = msg.getLongValue("room_id");
        push.put("room_id", roomId);
        push.put("b_type", msg.getIntValue("b_type"));
        push.put("code", 0);
        String text = push.toJSONString();
        for (StubServer.Conn c : s.connections("/im")) {
            Object room = c.attributes.get("room"), uid = c.attributes.get("uid");
            if (roomId > 0 && room instanceof Long && (Long) room == roomId && !(uid instanceof Long && (Long) uid == fromUser) && c.isOpen()) c.send(text);
        }
        return push;
    }

    /**
     * A call sold by the share part (api/synch/chat_bid2 and the like) is taken into the ledger under its history id,
     * with its anchor, user and rule; null when no part sold it.
     */
    static CallsState.Session adoptShared(StubServer s, CallsState st, String historyId) {
        if (historyId == null) return null;
        try {
            Object shareState = s.state(Class.forName("stub.server.share.ShareState"));
            java.lang.reflect.Field f = shareState.getClass().getDeclaredField("sessions");
            f.setAccessible(true);
            Object sold = ((java.util.Map<?, ?>) f.get(shareState)).get(historyId);
            if (sold == null) return null;
            long user = field(sold, "userId"), anchor = field(sold, "anchorId");
            java.lang.reflect.Field r = sold.getClass().getDeclaredField("rule");
            r.setAccessible(true);
            return st.adopt(historyId, anchor, user, (JSONObject) r.get(sold));
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private static long field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getLong(o);
    }

    private static List<JSONObject> reply(int type, int seq, JSONObject data) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("seq", seq);
        o.put("data", data);
        List<JSONObject> list = new ArrayList<>();
        list.add(o);
        return list;
    }

    /** The relay a 1:1 call uses (the IM relay puts it in the 104 request): this machine's TURN address, AES-encrypted with the chat key. */
    public static String callRelay() {
        try {
            return aes("encrypt", com.ivideo.security.SecurityUtils.getTurnServerIp(), com.ivideo.security.SecurityUtils.getBaseKey());
        } catch (Exception e) {
            return "";
        }
    }

    private static String aes(String op, String text, String key) throws Exception {
        Class<?> c = Class.forName("crypto.AesCrypto");
        return (String) c.getMethod(op, String.class, String.class).invoke(null, text, key);
    }
}

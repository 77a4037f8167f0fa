// Stand-in: the backend's screen-share and wall endpoints (anchor profiles and follows, paid share requests and their
// results, group share rooms, wall content with its topics and hot lists, complaints, bids and chat orders),
// answered from ShareState and the accounts of the part that keeps them.
package stub.server.share;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;
import stub.server.StubServer.Request;
import stub.server.start.Wallet;

public final class Routes {
    /** A paid share is sold by the minute. */
    static final int UNIT_SECONDS = 60;
    /** The caller's coins do not cover the price: the code the app shows as "balance not enough". */
    static final int BALANCE_SHORT = 8304;
    /** "The share could not be had" (no such anchor, or no price): the app shows the server's message. */
    static final int NO_CHANCE = 8305;

    private Routes() {
    }

    public static void register(StubServer s) {
        ShareState st = s.state(ShareState.class);
        s.route("/api/synchos/anchor_info", r -> anchorInfo(s, st, user(s, r), r.longParam("anchor_uid", 0)));
        s.route("/api/synch/follow", r -> follow(st, user(s, r), r.longParam("follow_uid", 0), true));
        s.route("/api/synch/unfollow", r -> follow(st, user(s, r), r.longParam("follow_uid", 0), false));
        s.route("/api/synch/chat_by_time", r -> chatByTime(s, st, user(s, r), r.longParam("anchor_uid", 0), r.intParam("type", 1), r.intParam("price", 0)));
        s.route("/api/synch/chat_by_time2", r -> chatByTime(s, st, user(s, r), r.longParam("anchor_uid", 0), r.intParam("type", 1), r.intParam("price", 0)));
        s.route("/api/synch/chat_bid2", r -> chatBid(s, st, user(s, r), r.param("param")));
        s.route("/api/synch/synch_result", r -> result(s, st, r.param("history_id")));
        s.route("/api/synch/synch_appeal", r -> appeal(st, user(s, r), r));
        s.route("/api/room/generate_group_token", r -> groupToken(s, st, user(s, r), r.intParam("type", 0)));
        s.route("/api/synch/publish_content", r -> publish(st, user(s, r), r));
        s.route("/api/synch/delete_content", r -> deleteContent(st, user(s, r), r.param("content_id")));
        s.route("/api/synch/my_contents", r -> page(mine(st, user(s, r)), r));
        s.route("/api/synch/hot_topics", r -> page(topics(st), r));
        s.route("/api/synch/compete_list", r -> page(competeList(s, st, r.param("wall_id")), r));
        ChatOrders.register(s, st);
        s.route("/api/news/main_page_info", r -> mainPage(s));
        s.route("/api/news/b_rank", r -> hotList(st, r.intParam("type", 1)));
        s.route("/api/news/toutiao_hot", r -> hotList(st, 3));
        s.route("/api/news/weibo_hot", r -> hotList(st, 2));
        s.route("/api/news/zhihu_billboard", r -> hotList(st, 1));
    }

    /** The app reads an answer's payload under "result". */
    static JSONObject ok(Object result) {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("msg", "ok");
        o.put("result", result == null ? new JSONObject() : result);
        return o;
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

    /** The profile JSON of a user kept by the core accounts, or null. */
    static JSONObject profile(StubServer s, long uid) {
        try {
            Class<?> accounts = Class.forName("stub.server.core.Accounts");
            Object st = s.state(accounts);
            Field byId = accounts.getField("byId");
            Object user = ((Map<?, ?>) byId.get(st)).get(uid);
            if (user == null) return null;
            return (JSONObject) user.getClass().getField("json").get(user);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static boolean follows(ShareState st, long from, long to) {
        Set<Long> set = st.follows.get(from);
        return set != null && set.contains(to);
    }

    static int count(ShareState st, long uid, boolean fans) {
        int n = 0;
        if (!fans) {
            Set<Long> set = st.follows.get(uid);
            return set == null ? 0 : set.size();
        }
        for (Set<Long> set : st.follows.values()) {
            if (set.contains(uid)) n++;
        }
        return n;
    }

    static JSONObject anchorInfo(StubServer s, ShareState st, long uid, long anchor) {
        JSONObject p = profile(s, anchor);
        if (anchor <= 0 || p == null) return StubServer.fail(404, "no such anchor");
        JSONObject a = new JSONObject();
        a.put("userId", anchor);
        a.put("anchorId", anchor);
        a.put("userName", p.getString("nickname"));
        a.put("portrait", p.getString("headIcon"));
        a.put("gender", p.getIntValue("sex"));
        a.put("age", p.getIntValue("age"));
        a.put("anchorType", p.getIntValue("anchor_type"));
        a.put("description", p.getString("sign"));
        a.put("location", p.getString("location"));
        a.put("fans", count(st, anchor, true));
        a.put("followings", count(st, anchor, false));
        int synchs = 0;
        for (ShareState.Session x : st.sessions.values()) {
            if (x.anchorId == anchor) synchs++;
        }
        a.put("synchs", synchs);
        a.put("likes", synchs);
        a.put("fcSwitch", p.getIntValue("fc_switch"));
        a.put("fcPrice", p.getIntValue("fc_price"));
        a.put("isFollow", follows(st, uid, anchor) ? 1 : 0);
        a.put("isMutual", follows(st, uid, anchor) && follows(st, anchor, uid) ? 1 : 0);
        return ok(a);
    }

    static JSONObject follow(ShareState st, long uid, long target, boolean on) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        if (target <= 0 || target == uid) return StubServer.fail(400, "follow_uid missing");
        Set<Long> set = st.follows.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        if (on) set.add(target);
        else set.remove(target);
        JSONObject data = new JSONObject();
        data.put("is_mutual", on && follows(st, target, uid) ? 1 : 0);
        return ok(data);
    }

    public static JSONObject rule(int type, int price, long multiRoomId) {
        JSONObject rule = new JSONObject();
        rule.put("type", type);
        rule.put("tpDuration", UNIT_SECONDS);
        rule.put("startPrice", price);
        rule.put("renewPrice", price);
        rule.put("maxMember", multiRoomId > 0 ? 4 : 2);
        rule.put("multiRoomId", multiRoomId);
        return rule;
    }

    static JSONObject open(StubServer s, ShareState st, long uid, long anchor, JSONObject rule) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        if (anchor <= 0 || anchor == uid || profile(s, anchor) == null || rule.getIntValue("renewPrice") <= 0) {
            return StubServer.fail(NO_CHANCE, "no chance to share with this anchor");
        }
        if (s.state(Wallet.class).balance(uid) < rule.getIntValue("startPrice")) {
            return StubServer.fail(BALANCE_SHORT, "balance not enough");
        }
        ShareState.Session session = new ShareState.Session(st.newId("h"), uid, anchor, rule);
        st.sessions.put(session.historyId, session);
        JSONObject data = new JSONObject();
        data.put("history_id", session.historyId);
        data.put("synch_rule", rule);
        return ok(data);
    }

    static JSONObject chatByTime(StubServer s, ShareState st, long uid, long anchor, int type, int price) {
        return open(s, st, uid, anchor, rule(type, price, 0));
    }

    /** param: the URL-encoded AES text of {anchor_uid, synch_type, price}, under the app's first base key. */
    static JSONObject chatBid(StubServer s, ShareState st, long uid, String param) {
        JSONObject p = decrypt(param);
        if (p == null) return StubServer.fail(400, "param unreadable");
        return open(s, st, uid, p.getLongValue("anchor_uid"), rule(p.getIntValue("synch_type"), p.getIntValue("price"), 0));
    }

    static JSONObject decrypt(String param) {
        if (param == null || param.isEmpty()) return null;
        try {
            String text = URLDecoder.decode(param, StandardCharsets.UTF_8.name());
            byte[] key = com.ivideo.security.SecurityUtils.getBaseOneKey().getBytes(StandardCharsets.UTF_8);
            if (key.length != 16 && key.length != 24 && key.length != 32) key = Arrays.copyOf(key, 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return JSON.parseObject(new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject result(StubServer s, ShareState st, String historyId) {
        ShareState.Session x = historyId == null ? null : st.sessions.get(historyId);
        if (x == null) return StubServer.fail(404, "no such share");
        JSONObject p = profile(s, x.anchorId);
        JSONObject data = new JSONObject();
        data.put("rule", x.rule);
        data.put("anchorUserId", x.anchorId);
        data.put("anchorAvatar", p == null ? "" : p.getString("headIcon"));
        data.put("anchorNickname", p == null ? "" : p.getString("nickname"));
        return ok(data);
    }

    static JSONObject appeal(ShareState st, long uid, Request r) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        String historyId = r.param("history_id");
        ShareState.Session x = historyId == null ? null : st.sessions.get(historyId);
        if (x == null || (x.userId != uid && x.anchorId != uid)) return StubServer.fail(404, "no such share of yours");
        String description = r.param("description", "");
        int reason = r.intParam("reason", 0);
        if (reason <= 0 || description.isEmpty()) return StubServer.fail(400, "reason and description needed");
        JSONObject c = new JSONObject();
        c.put("id", st.newId("c"));
        c.put("history_id", historyId);
        c.put("user_id", uid);
        c.put("against", x.userId == uid ? x.anchorId : x.userId);
        c.put("reason", reason);
        c.put("description", description);
        c.put("screenshot", r.param("screenshot", ""));
        st.complaints.add(c);
        JSONObject data = new JSONObject();
        data.put("id", c.getString("id"));
        return ok(data);
    }

    static JSONObject groupToken(StubServer s, ShareState st, long uid, int type) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        if (type != 15) return StubServer.fail(400, "unknown room type");
        long roomId = st.ids.incrementAndGet();
        st.groupRooms.put(roomId, uid);
        JSONObject data = new JSONObject();
        data.put("room_id", roomId);
        data.put("url", s.httpUrl() + "/share/room?room_id=" + roomId + "&owner=" + uid);
        return ok(data);
    }

    static JSONObject publish(ShareState st, long uid, Request r) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        int type = r.intParam("type", 0);
        String title = r.param("title", "");
        if (type < 1 || type > 3) return StubServer.fail(400, "type must be 1, 2 or 3");
        if (title.isEmpty()) return StubServer.fail(400, "title missing");
        JSONObject c = new JSONObject();
        String id = st.newId("w");
        c.put("id", id);
        c.put("owner", uid);
        c.put("type", type);
        c.put("title", title);
        c.put("topicName", r.param("topic", ""));
        c.put("coverUrl", r.param("cover_url", ""));
        c.put("videoUrl", r.param("video_url", ""));
        c.put("frameUrl", r.param("frame_url", ""));
        c.put("width", r.intParam("width", 0));
        c.put("height", r.intParam("height", 0));
        c.put("lat", parseDouble(r.param("lat")));
        c.put("lng", parseDouble(r.param("lng")));
        c.put("top", r.intParam("top", 0));
        JSONArray pictures = new JSONArray();
        String pics = r.param("pictures");
        if (pics != null && !pics.isEmpty()) {
            pictures = pics.trim().startsWith("[") ? JSON.parseArray(pics) : new JSONArray(new ArrayList<>(Arrays.asList(pics.split(","))));
        }
        c.put("pictures", pictures);
        c.put("pictureNum", pictures.size());
        if (c.getString("coverUrl").isEmpty() && !pictures.isEmpty()) c.put("coverUrl", pictures.getString(0));
        // Content is shown on the wall at once; its views count the times a hot list returned it.
        c.put("status", 1);
        c.put("views", 0);
        c.put("time", System.currentTimeMillis());
        st.contents.put(id, c);
        JSONObject data = new JSONObject();
        data.put("id", id);
        return ok(data);
    }

    static double parseDouble(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject deleteContent(ShareState st, long uid, String id) {
        JSONObject c = id == null ? null : st.contents.get(id);
        if (c == null) return StubServer.fail(404, "no such content");
        if (c.getLongValue("owner") != uid) return StubServer.fail(403, "not your content");
        st.contents.remove(id);
        return ok(null);
    }

    static List<JSONObject> newestFirst(ShareState st) {
        List<JSONObject> all = new ArrayList<>(st.contents.values());
        all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).reversed());
        return all;
    }

    static List<Object> mine(ShareState st, long uid) {
        List<Object> out = new ArrayList<>();
        for (JSONObject c : newestFirst(st)) {
            if (c.getLongValue("owner") == uid) out.add(c);
        }
        return out;
    }

    /** Topics of the published content, most used first. */
    static List<Object> topics(ShareState st) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject c : newestFirst(st)) {
            String t = c.getString("topicName");
            if (t != null && !t.isEmpty()) counts.merge(t, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            JSONObject t = new JSONObject();
            t.put("topic_name", e.getKey());
            t.put("play_times", e.getValue());
            out.add(t);
        }
        return out;
    }

    /**
     * Records a bid (the coins of a 6001 message that names a wall) and returns the 6003 push the wall's room gets:
     * the bidder's total on that wall, the wall and the server clock. The charge ledger calls this.
     */
    public static JSONObject onBid(StubServer s, long user, String wallId, int vcoin) {
        ShareState st = s.state(ShareState.class);
        int total = st.bids.computeIfAbsent(wallId, k -> new ConcurrentHashMap<>()).merge(user, vcoin, Integer::sum);
        JSONObject push = new JSONObject();
        push.put("type", 6003);
        push.put("clock", System.currentTimeMillis());
        push.put("total_vcoin", total);
        push.put("wall_id", wallId);
        push.put("user_id", user);
        return push;
    }

    /** The bids on a wall entry, highest first, with each bidder's name and picture. */
    static List<Object> competeList(StubServer s, ShareState st, String wallId) {
        List<Object> out = new ArrayList<>();
        Map<Long, Integer> bids = wallId == null ? null : st.bids.get(wallId);
        if (bids == null) return out;
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(bids.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<Long, Integer> e : entries) {
            JSONObject p = profile(s, e.getKey());
            JSONObject b = new JSONObject();
            b.put("userId", e.getKey());
            b.put("name", p == null ? "" : p.getString("nickname"));
            b.put("icon", p == null ? "" : p.getString("headIcon"));
            b.put("bid", e.getValue());
            out.add(b);
        }
        return out;
    }

    /** One page (page from 1, per_page) of a list, with has_more. */
    static JSONObject page(List<Object> all, Request r) {
        int perPage = Math.max(1, r.intParam("per_page", 20));
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JSONObject data = new JSONObject();
        data.put("list", new JSONArray(all.subList(from, to)));
        data.put("has_more", to < all.size());
        data.put("current_page", page);
        return ok(data);
    }

    /** The toolkit's home: its shortcuts and the search link of each hot-list source. */
    static JSONObject mainPage(StubServer s) {
        String base = s.httpUrl();
        JSONArray apps = new JSONArray();
        String[][] shortcuts = {{"1", "Wall", "/share/wall"}, {"2", "My content", "/share/mine"}, {"3", "Topics", "/share/topics"}};
        for (String[] a : shortcuts) {
            JSONObject o = new JSONObject();
            o.put("id", Integer.parseInt(a[0]));
            o.put("name", a[1]);
            o.put("icon", "");
            o.put("link", base + a[2]);
            apps.add(o);
        }
        JSONArray search = new JSONArray();
        for (int id = 1; id <= 4; id++) {
            JSONObject o = new JSONObject();
            o.put("type", 1);
            o.put("id", id);
            o.put("key", "{q}");
            o.put("link", base + "/share/search?source=" + id + "&q={q}");
            search.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("app_list", apps);
        data.put("search_list", search);
        return ok(data);
    }

    /**
     * A hot list: the wall content of one kind (1 text, 2 pictures, 3 video; other kinds all of it), most viewed
     * first; each listing counts as a view.
     */
    static JSONObject hotList(ShareState st, int kind) {
        List<JSONObject> all = newestFirst(st);
        all.removeIf(c -> kind >= 1 && kind <= 3 && c.getIntValue("type") != 4 - kind);
        all.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("views")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject c : all) {
            c.put("views", c.getIntValue("views") + 1);
            JSONObject item = new JSONObject();
            item.put("title", c.getString("title"));
            item.put("source_url", c.getString("videoUrl").isEmpty() ? c.getString("coverUrl") : c.getString("videoUrl"));
            item.put("image_url", c.getString("coverUrl"));
            item.put("view_num", c.getIntValue("views"));
            item.put("like_num", 0);
            item.put("duration", 0);
            item.put("user_name", String.valueOf(c.getLongValue("owner")));
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        return ok(data);
    }
}

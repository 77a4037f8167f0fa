// Backend replacement of the cinema part: room ids, movie lists, watch history, upload quota and publishing, reports,
// and the room WebSocket (login, room info, join/leave, clock, call signals, gifts, the room's movie, and the members'
// sync commands and chat relayed to each other).
package stub.server.cinema;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;
import stub.server.StubServer.Conn;
import stub.server.StubServer.Request;
import stub.server.core.Accounts;

public final class Routes {

    /** The room WebSocket path (SecurityUtils.getWsServer4). */
    static final String ROOM_SOCKET = "/room";

    private Routes() {
    }

    public static void register(StubServer s) {
        CinemaState st = s.state(CinemaState.class);
        s.route("/api/room/generate_cinema_room", r -> generateRoom(s, st, r, "cinema:" + r.intParam("type", 1)));
        s.route("/api/room/generate_map_room", r -> generateRoom(s, st, r, "map"));
        s.route("/api/space/get_recommend_movies", r -> movies(st, r, null, 0));
        s.route("/api/space/search_movies", r -> movies(st, r, r.param("search", ""), 0));
        s.route("/api/space/get_my_movies", r -> movies(st, r, null, userId(s, r)));
        s.route("/api/sync/get_video_history", r -> history(s, st, r));
        s.route("/api/space/get_movie_count_code", r -> quota(s, st, r));
        s.route("/api/space/upload_movie_file", r -> publish(s, st, r,
                s.httpUrl() + "/upload2/file/" + r.param("r_id", ""), "", 0));
        s.route("/api/space/upload_cos_movie_file", r -> publish(s, st, r, r.param("play_url", ""),
                r.param("cover_url", ""), r.longParam("duration", 0)));
        s.route("/api/file/audit_picture", r -> stub.server.core.Routes.ok(new JSONObject()));
        s.route("/api/sns/report_comment", r -> report(s, st, r));
        s.route("/api/room/get_recommend_urls", r -> recommendUrls(st));
        s.socket(ROOM_SOCKET, new RoomSocket(s, st));
    }

    static long userId(StubServer s, Request r) {
        return stub.server.core.Routes.userId(s, r);
    }

    /** id, nickname and headicon of a user, from the accounts when known. */
    public static JSONObject member(StubServer s, long userId) {
        JSONObject m = new JSONObject();
        m.put("id", userId);
        Accounts.User u = s.state(Accounts.class).byId.get(userId);
        m.put("nickname", u != null ? u.json.getString("nickname") : "user" + userId);
        m.put("headicon", u != null && u.json.getString("headIcon") != null ? u.json.getString("headIcon") : "");
        return m;
    }

    /** One room per kind and pair (the caller and target_id, in either order). */
    static Object generateRoom(StubServer s, CinemaState st, Request r, String kind) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        long target = r.longParam("target_id", 0);
        String key = kind + ":" + Math.min(me, target) + ":" + Math.max(me, target);
        long id;
        synchronized (st) {
            Long known = st.roomKeys.get(key);
            id = known != null ? known : st.roomIds.getAndIncrement();
            st.roomKeys.put(key, id);
            st.room(id, 1, me);
        }
        JSONObject o = new JSONObject();
        o.put("room_id", id);
        System.out.println("[room] " + kind + " room " + id + " for " + me + " and " + target);
        return stub.server.core.Routes.ok(o);
    }

    /** A member's new name for the cinema room of this pair (the account side's modify_cinema_room): the room carries it. */
    public static void rename(StubServer s, int type, long me, long target, String name) {
        CinemaState st = s.state(CinemaState.class);
        synchronized (st) {
            long id = st.roomKeys.computeIfAbsent("cinema:" + type + ":" + Math.min(me, target) + ":" + Math.max(me, target), k -> st.roomIds.getAndIncrement());
            st.room(id, 1, me).name = name;
        }
    }

    /** Whether a published movie has this id (the wall's movie pushes). */
    public static boolean hasMovie(StubServer s, String id) {
        CinemaState st = s.state(CinemaState.class);
        synchronized (st) {
            return st.movies.stream().anyMatch(m -> m.getString("id").equals(id));
        }
    }

    static JSONObject page(List<?> all, Request r) {
        int perPage = Math.max(1, r.intParam("per_page", 20));
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JSONObject o = new JSONObject();
        o.put("list", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        o.put("has_more", to < all.size());
        return stub.server.core.Routes.ok(o);
    }

    /** Published movies, newest first: all, those whose name holds search, or one user's. */
    static Object movies(CinemaState st, Request r, String search, long owner) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (st) {
            for (int i = st.movies.size() - 1; i >= 0; i--) {
                JSONObject m = st.movies.get(i);
                if (search != null && !m.getString("name").toLowerCase().contains(search.toLowerCase())) {
                    continue;
                }
                if (owner > 0 && m.getLongValue("user_id") != owner) {
                    continue;
                }
                found.add(m);
            }
        }
        return page(found, r);
    }

    /** The rooms user_id (default: the caller) has watched a movie in, newest first. */
    static Object history(StubServer s, CinemaState st, Request r) {
        long user = r.longParam("user_id", 0);
        if (user <= 0) {
            user = userId(s, r);
        }
        List<JSONObject> rooms = new ArrayList<>();
        synchronized (st) {
            List<Long> seen = st.visited.getOrDefault(user, new ArrayList<>());
            for (int i = seen.size() - 1; i >= 0; i--) {
                CinemaState.Room room = st.rooms.get(seen.get(i));
                if (room != null && room.content != null && !room.content.isEmpty()) {
                    rooms.add(CinemaState.roomJson(room, member(s, room.owner)));
                }
            }
        }
        return page(rooms, r);
    }

    /** The caller's uploads since midnight and the server time, AES-encrypted as the app reads them. */
    static Object quota(StubServer s, CinemaState st, Request r) {
        long me = userId(s, r);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int count = 0;
        synchronized (st) {
            for (JSONObject m : st.movies) {
                if (m.getLongValue("user_id") == me && m.getLongValue("time") >= day.getTimeInMillis()) {
                    count++;
                }
            }
        }
        JSONObject q = new JSONObject();
        q.put("count", count);
        q.put("time", System.currentTimeMillis());
        return stub.server.core.Routes.ok(encrypt(q.toJSONString()));
    }

    static String encrypt(String text) {
        try {
            byte[] key = Arrays.copyOf(com.ivideo.security.SecurityUtils.getBaseOneKey().getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object publish(StubServer s, CinemaState st, Request r, String url, String cover, long duration) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        if (r.param("name", "").trim().isEmpty() || url.isEmpty()) {
            return StubServer.fail(1002, "name and video needed");
        }
        JSONObject m = new JSONObject();
        synchronized (st) {
            m.put("id", st.movieIds.getAndIncrement());
            m.put("name", r.param("name"));
            m.put("intro", r.param("intro", ""));
            m.put("url", url);
            m.put("cover", cover);
            m.put("duration", duration);
            m.put("user_id", me);
            m.put("r_id", r.param("r_id", ""));
            m.put("auth_type", r.intParam("auth_type", 0));
            m.put("time", System.currentTimeMillis());
            st.movies.add(m);
        }
        return stub.server.core.Routes.ok(m);
    }

    /** The sites the published network movies come from, once each, newest first. */
    static Object recommendUrls(CinemaState st) {
        JSONArray list = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        synchronized (st) {
            for (int i = st.movies.size() - 1; i >= 0; i--) {
                try {
                    java.net.URI u = java.net.URI.create(st.movies.get(i).getString("url"));
                    if (u.getHost() == null || !seen.add(u.getHost())) {
                        continue;
                    }
                    JSONObject site = new JSONObject();
                    site.put("name", u.getHost());
                    site.put("url", u.getScheme() + "://" + u.getAuthority() + "/");
                    list.add(site);
                } catch (IllegalArgumentException e) {
                    // not a web address
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return stub.server.core.Routes.ok(o);
    }

    static Object report(StubServer s, CinemaState st, Request r) {
        JSONObject rep = new JSONObject();
        rep.put("user_id", userId(s, r));
        rep.put("from_type", r.intParam("from_type", 0));
        rep.put("from_id", r.param("from_id", ""));
        rep.put("content_id", r.param("content_id", ""));
        rep.put("type", r.intParam("type", 0));
        rep.put("reason", r.param("reason", ""));
        synchronized (st) {
            st.reports.add(rep);
        }
        return stub.server.core.Routes.ok(new JSONObject());
    }

    /** A room frame that came over the chat connection (ChatRoomManager): the room protocol, the chat user as member. */
    public static void imRoomFrame(StubServer s, Conn c, long uid, String text) {
        c.attributes.put("user", uid);
        new RoomSocket(s, s.state(CinemaState.class)).onMessage(c, text);
    }

    /** The room WebSocket; a connection keeps its user ("user") and room ("room"). */
    static final class RoomSocket implements StubServer.SocketHandler {
        private final StubServer s;
        private final CinemaState st;

        RoomSocket(StubServer s, CinemaState st) {
            this.s = s;
            this.st = st;
        }

        private static long user(Conn c) {
            Object u = c.attributes.get("user");
            return u == null ? 0 : (Long) u;
        }

        private static long roomOf(Conn c) {
            Object r = c.attributes.get("room");
            return r == null ? 0 : (Long) r;
        }

        private JSONObject reply(int type, int bType) {
            JSONObject o = new JSONObject();
            o.put("type", type);
            o.put("b_type", bType);
            o.put("code", 0);
            o.put("clock", System.currentTimeMillis());
            return o;
        }

        /** Sends to the room's connections, all or one user, leaving out skip; the message names its room (a play room's client drops another room's). */
        private void toRoom(long roomId, JSONObject msg, long onlyUser, Conn skip) {
            msg.put("room_id", roomId);
            String text = msg.toJSONString();
            for (Conn c : s.connections(ROOM_SOCKET)) {
                if (c == skip || roomOf(c) != roomId || !c.isOpen()) {
                    continue;
                }
                if (onlyUser > 0 && user(c) != onlyUser) {
                    continue;
                }
                c.send(text);
            }
        }

        private JSONObject roomJson(CinemaState.Room room) {
            return CinemaState.roomJson(room, member(s, room.owner));
        }

        @Override
        public void onMessage(Conn c, String text) {
            JSONObject in = JSON.parseObject(text);
            if (!(in.get("type") instanceof Number)) {
                return;
            }
            if (in.getIntValue("type") != 5081 && in.getIntValue("type") != 10091) {
                // the clock samples and progress reports come every second: left out of the log
                System.out.println("[room] from " + user(c) + ": " + text);
            }
            int type = in.getIntValue("type");
            int bType = in.getIntValue("b_type");
            long roomId = in.getLongValue("room_id");
            long me = user(c);
            if (type == 5001) {
                c.attributes.put("user", in.getLongValue("user_id"));
                c.send(reply(5002, bType).toJSONString());
                return;
            }
            if (me <= 0) {
                JSONObject refused = reply(type + 1, bType);
                refused.put("code", 1001);
                c.send(refused.toJSONString());
                return;
            }
            if (type == 5011) {
                // A new room of this user (the wall's rooms), holding the content it shows.
                JSONObject o = reply(5012, bType);
                synchronized (st) {
                    CinemaState.Room made = st.room(st.roomIds.getAndIncrement(), bType, me);
                    made.content = in.getString("content") == null ? "" : in.getString("content");
                    o.put("room_id", made.id);
                    o.put("room", roomJson(made));
                }
                c.send(o.toJSONString());
                return;
            }
            CinemaState.Room room;
            synchronized (st) {
                room = st.room(roomId, bType, me);
            }
            switch (type) {
                case 5031: {
                    JSONObject o = reply(5032, bType);
                    synchronized (st) {
                        o.put("room", roomJson(room));
                    }
                    c.send(o.toJSONString());
                    return;
                }
                case 5021: {
                    boolean in1 = in.getIntValue("inout") == 1;
                    JSONObject joined = reply(5022, bType);
                    JSONObject note = reply(5023, bType);
                    synchronized (st) {
                        if (in1) {
                            room.members.put(me, member(s, me));
                            c.attributes.put("room", roomId);
                            st.visit(me, roomId);
                        } else {
                            room.members.remove(me);
                            if (room.host == me && !room.members.isEmpty()) {
                                room.host = room.members.keySet().iterator().next();
                            }
                        }
                        joined.put("room", roomJson(room));
                        note.put("user", member(s, me));
                        note.put("host", room.host);
                    }
                    note.put("inout", in1 ? 1 : 0);
                    note.put("active", in.getIntValue("active"));
                    c.send(joined.toJSONString());
                    toRoom(roomId, note, 0, c);
                    if (!in1) {
                        c.attributes.remove("room");
                    }
                    return;
                }
                case 5041: {
                    long kicked = in.getLongValue("user_id");
                    if (me != room.owner && me != room.host) {
                        JSONObject no = reply(5042, bType);
                        no.put("code", 1003);
                        c.send(no.toJSONString());
                        return;
                    }
                    synchronized (st) {
                        room.members.remove(kicked);
                    }
                    c.send(reply(5042, bType).toJSONString());
                    JSONObject note = reply(5043, bType);
                    note.put("user", member(s, kicked));
                    toRoom(roomId, note, 0, null);
                    return;
                }
                case 5081:
                    c.send(reply(5082, bType).toJSONString());
                    return;
                case 5091: {
                    JSONObject out = reply(5093, bType);
                    out.put("user", member(s, me));
                    out.put("content", in.get("content"));
                    out.put("message_type", in.get("message_type"));
                    toRoom(roomId, out, in.getLongValue("send_to"), c);
                    return;
                }
                case 5101: {
                    JSONObject ack = reply(5102, bType);
                    ack.put("user", member(s, me));
                    ack.put("gift", in.get("gift"));
                    c.send(ack.toJSONString());
                    JSONObject out = reply(5103, bType);
                    out.put("user", member(s, me));
                    out.put("gift", in.get("gift"));
                    toRoom(roomId, out, in.getLongValue("send_to"), c);
                    return;
                }
                case 5051:
                case 5131: {
                    synchronized (st) {
                        room.host = type == 5051 && in.getLongValue("host") > 0 ? in.getLongValue("host") : me;
                    }
                    c.send(reply(type + 1, bType).toJSONString());
                    JSONObject out = reply(5053, bType);
                    out.put("host", room.host);
                    toRoom(roomId, out, 0, null);
                    return;
                }
                case 5061: {
                    synchronized (st) {
                        room.permission = in.getIntValue("permission");
                    }
                    c.send(reply(5062, bType).toJSONString());
                    JSONObject out = reply(5063, bType);
                    out.put("permission", room.permission);
                    toRoom(roomId, out, 0, c);
                    return;
                }
                case 5071: {
                    // The room's content (the cinema's movie): kept for the room info and echoed to everyone.
                    synchronized (st) {
                        room.content = in.getString("content");
                    }
                    c.send(reply(5072, bType).toJSONString());
                    JSONObject out = reply(5073, bType);
                    out.put("content", room.content);
                    toRoom(roomId, out, 0, null);
                    return;
                }
                default:
                    break;
            }
            if (type > 10000 && type % 10 == 1) {
                // A member's command or message: acknowledged, then relayed as type + 2 with the sender.
                JSONObject ack = reply(type + 1, bType);
                ack.put("id", in.getLongValue("id"));
                c.send(ack.toJSONString());
                JSONObject out = new JSONObject(in);
                out.put("type", type + 2);
                out.put("code", 0);
                out.put("clock", System.currentTimeMillis());
                out.put("user", member(s, me));
                toRoom(roomId, out, in.getLongValue("send_to"), c);
            }
        }

        @Override
        public void onClose(Conn c) {
            long roomId = roomOf(c);
            long me = user(c);
            if (roomId <= 0 || me <= 0) {
                return;
            }
            CinemaState.Room room = st.rooms.get(roomId);
            if (room == null) {
                return;
            }
            JSONObject note = reply(5023, room.bType);
            synchronized (st) {
                room.members.remove(me);
                if (room.host == me && !room.members.isEmpty()) {
                    room.host = room.members.keySet().iterator().next();
                }
                note.put("user", member(s, me));
                note.put("host", room.host);
            }
            note.put("inout", 0);
            note.put("active", 0);
            toRoom(roomId, note, 0, c);
        }
    }
}

// Stand-in: the chat server. Carries the chat connection ("/im": login, messages relayed between users and kept for
// users offline, acks, recalls, call signals, chat-room messages), the requests of the Get channel (friends, friend
// groups, friend and troop requests, troops, searches, contact loads) with the server's pushes, and the HTTP
// endpoints of the chat screens, all answered from ImState.
package stub.server.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.StubServer.Conn;

public final class Routes {
    static final int LOGIN = 9000, CHAT = 9059, ACK = 9060, SIGNAL = 9071, CUSTOM = 9080, KICKED = 9098;
    /** A recall is refused (3001) after this long. */
    static final long RECALL_WINDOW_MS = 2 * 60 * 1000;
    static final String NO_SESSION = "there is no cookie!";

    private Routes() {
    }

    public static void register(StubServer s) {
        ImState st = s.state(ImState.class);
        s.socket("/im", new StubServer.SocketHandler() {
            @Override
            public void onMessage(Conn conn, String text) throws Exception {
                Routes.onMessage(s, st, conn, text);
            }

            @Override
            public void onClose(Conn conn) {
                Object uid = conn.attributes.get("uid");
                if (uid != null) st.online.remove((Long) uid, conn);
            }
        });
        s.route("/api/room/get_troop_basic_info", r -> troopBasicInfo(st, r.longParam("troop_id", 0)));
        s.route("/api/room/generate_chat_room", r -> chatRoomLink(s, r.longParam("room_id", 0)));
        TroopFiles.register(s, st);
        Blocks.register(s, st);
        Zones.register(s, st);
        s.route("/api/device/upload_synch_info", r -> record(st, "synch", r));
        s.route("/api/device/call_record", r -> record(st, "call", r));
        s.route("/api/device/append_log", r -> record(st, "log", r));
        s.route("/api/device/security_info", r -> securityInfo(r.param("device_id", ""), System.currentTimeMillis()));
    }

    // ---- AES of the bodies, with the chat key of the app's SecurityUtils ----

    static String key() {
        return com.ivideo.security.SecurityUtils.getBaseKey();
    }

    static String aes(String op, String text, String key) {
        try {
            Class<?> c = Class.forName("crypto.AesCrypto");
            return (String) c.getMethod(op, String.class, String.class).invoke(null, text, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject body(JSONObject frame) {
        String b = frame.getString("body");
        if (b == null) return new JSONObject();
        String json = b.startsWith("{") ? b : aes("decrypt", b, key());
        return json == null ? new JSONObject() : JSON.parseObject(json);
    }

    // ---- the connection ----

    static void onMessage(StubServer s, ImState st, Conn conn, String text) {
        JSONObject frame = JSON.parseObject(text);
        if (frame == null) return;
        int type = frame.getIntValue("type");
        if (type == LOGIN) {
            login(s, st, conn, frame);
            return;
        }
        Object uidObj = conn.attributes.get("uid");
        if (uidObj == null) {
            JSONObject refused = new JSONObject();
            refused.put("type", LOGIN);
            refused.put("error", 401);
            conn.send(refused.toJSONString());
            return;
        }
        long uid = (Long) uidObj;
        if (type >= 5011 && type <= 5131) {
            stub.server.cinema.Routes.imRoomFrame(s, conn, uid, text);
            relayRoomFrame(s, conn, uid, frame);
        } else if (frame.containsKey("room_id") && frame.containsKey("message_type")) {
            roomMessage(st, uid, frame, text);
        } else if ((type == CHAT || type == SIGNAL) && frame.getIntValue("is_troop") != 1
                && Blocks.refuses(s, frame.getLongValue("receiver_id"), uid)) {
            if (type == CHAT) ack(conn, frame.getString("uuid"), Blocks.STRANGER_BLOCKED);
        } else if (type == CHAT || type == SIGNAL) {
            chat(s, st, conn, uid, frame);
        } else if (type == CUSTOM) {
            custom(st, uid, frame);
        } else if (type >= 6001 && type <= 6071) {
            for (JSONObject answer : chargeAnswers(s, uid, frame)) conn.send(answer.toJSONString());
        } else if (frame.containsKey("uuid")) {
            request(st, conn, uid, type, frame);
        }
    }

    /** Whether the session is this user's login session, as the part that keeps sessions (core) knows it. */
    @SuppressWarnings("unchecked")
    static boolean sessionOf(StubServer s, String session, long uid) {
        try {
            Object accounts = s.state(Class.forName("stub.server.core.Accounts"));
            Map<String, Long> sessions = (Map<String, Long>) accounts.getClass().getField("sessions").get(accounts);
            Long owner = sessions.get(session);
            return owner != null && owner == uid;
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    static void login(StubServer s, ImState st, Conn conn, JSONObject frame) {
        long uid = frame.getLongValue("client_user_id");
        String session = frame.getString("session");
        JSONObject answer = new JSONObject();
        answer.put("type", LOGIN);
        if (uid <= 0 || session == null || session.isEmpty() || NO_SESSION.equals(session) || !sessionOf(s, session, uid)) {
            answer.put("error", 401);
            conn.send(answer.toJSONString());
            return;
        }
        ImState.User u = st.user(uid);
        if (frame.getString("nickname") != null && !frame.getString("nickname").isEmpty()) u.nickname = frame.getString("nickname");
        if (frame.getString("headicon") != null) u.headicon = frame.getString("headicon");
        st.groupsOf(uid);
        conn.attributes.put("uid", uid);
        Conn old = st.online.put(uid, conn);
        if (old != null && old != conn) {
            JSONObject kicked = new JSONObject();
            kicked.put("type", KICKED);
            old.send(kicked.toJSONString());
            old.attributes.remove("uid");
        }
        answer.put("error", 0);
        answer.put("version_id", st.version(uid));
        conn.send(answer.toJSONString());
    }

    /** Sends a frame to a user, or keeps it for later when keep is set and the user is offline. */
    static void deliver(ImState st, long to, String frame, boolean keep) {
        Conn c = st.online.get(to);
        if (c != null && c.isOpen()) {
            c.send(frame);
        } else if (keep) {
            st.offlineOf(to).add(frame);
        }
    }

    static void ack(Conn conn, String uuid, int error) {
        JSONObject a = new JSONObject();
        a.put("type", ACK);
        a.put("uuid", uuid);
        a.put("error", error);
        conn.send(a.toJSONString());
    }

    static void chat(StubServer s, ImState st, Conn conn, long uid, JSONObject frame) {
        int type = frame.getIntValue("type");
        String uuid = frame.getString("uuid");
        long to = frame.getLongValue("receiver_id");
        String bodyText = frame.getString("body");
        if (type == CHAT && frame.getIntValue("message_type") == 7021) {
            long[] original = st.sent.get(body(frame).getString("recall_uuid"));
            if (original == null || original[0] != uid || System.currentTimeMillis() - original[1] > RECALL_WINDOW_MS) {
                ack(conn, uuid, 3001);
                return;
            }
        }
        JSONObject b = type == SIGNAL || type == CHAT ? body(frame) : null;
        boolean call = type == SIGNAL && b.getIntValue("signal_type") == 104;
        // userAuto: the server fills in the sender's card (each receiver of a call or invite reads userInfo)
        boolean auto = b != null && b.getIntValue("userAuto") == 1 && b.getString("userInfo") == null;
        if (call || auto) {
            if (call) b.put("relay", callRelay());
            Accounts.User sender = s.state(Accounts.class).byId.get(uid);
            if (auto) {
                JSONObject u = new JSONObject();
                u.put("userId", uid);
                u.put("userName", sender != null ? sender.json.getString("nickname") : st.user(uid).nickname);
                u.put("avatarUrl", sender != null ? sender.json.getString("headIcon") : st.user(uid).headicon);
                b.put("userInfo", u.toJSONString());
            }
            if (call && b.getString("area") == null && sender != null) b.put("area", sender.json.getString("country"));
            bodyText = bodyText != null && bodyText.startsWith("{") ? b.toJSONString() : aes("encrypt", b.toJSONString(), key());
        }
        JSONObject out = new JSONObject();
        out.put("type", type);
        out.put("uuid", uuid);
        out.put("sender_id", uid);
        out.put("body", bodyText);
        String text = out.toJSONString();
        List<Long> targets = new ArrayList<>();
        ImState.Troop troop = frame.getIntValue("is_troop") == 1 ? st.troops.get(to) : null;
        if (troop != null) {
            if (!troop.members.contains(uid)) {
                ack(conn, uuid, 403);
                return;
            }
            for (long m : troop.members) if (m != uid) targets.add(m);
        } else if (to > 0) {
            targets.add(to);
        }
        for (long t : targets) deliver(st, t, text, type == CHAT);
        if (type == CHAT) {
            st.sent.put(uuid, new long[]{uid, System.currentTimeMillis()});
            ack(conn, uuid, targets.isEmpty() ? 404 : 0);
        }
    }

    /**
     * The app's custom data to the partner, as JSON text in "content": settings (type 1) go to their loverId and
     * pair the two users in their zoneId; current data (type 2) go to the sender's partner in their zone_id.
     */
    static void custom(ImState st, long uid, JSONObject frame) {
        JSONObject content = JSON.parseObject(frame.getString("content"));
        if (content == null) return;
        long to = 0;
        if (content.getIntValue("type") == 1 && content.getLongValue("loverId") > 0 && content.getString("zoneId") != null) {
            to = content.getLongValue("loverId");
            st.zones.put(content.getString("zoneId"), new long[]{uid, to});
        } else if (content.getIntValue("type") == 2 && content.getString("zone_id") != null) {
            long[] pair = st.zones.get(content.getString("zone_id"));
            if (pair != null && (pair[0] == uid || pair[1] == uid)) to = pair[0] == uid ? pair[1] : pair[0];
        }
        if (to <= 0) return;
        JSONObject out = new JSONObject();
        out.put("type", CUSTOM);
        out.put("sender_id", uid);
        out.put("content", frame.getString("content"));
        deliver(st, to, out.toJSONString(), true);
    }

    /** A room message (its plain JSON): the sender joins the room, everyone in it gets the message, the sender too. */
    static void roomMessage(ImState st, long uid, JSONObject frame, String text) {
        long room = frame.getLongValue("room_id");
        Set<Long> members = st.roomMembers.computeIfAbsent(room, k -> ConcurrentHashMap.newKeySet());
        members.add(uid);
        if (frame.getLongValue("sender_id") == 0) {
            frame.put("sender_id", uid);
            text = frame.toJSONString();
        }
        for (long m : members) deliver(st, m, text, false);
    }

    /** Room frames that tell the others nothing (create, room info, keep-alive) stay with the sender. */
    static final Set<Integer> OWN_ROOM_FRAMES = Set.of(5011, 5031, 5081);

    /**
     * A member's room frame (cinema's Routes answers the sender and the room's own socket) passed on as sent, with its
     * sender and the sender's card ("user", as the room socket's notes carry it), to the other chat connections in that
     * room (cinema keeps the room of a connection as "room"), or only to send_to when it names one member.
     */
    static void relayRoomFrame(StubServer s, Conn from, long uid, JSONObject frame) {
        long room = frame.getLongValue("room_id");
        long only = frame.getLongValue("send_to");
        if (room <= 0 || OWN_ROOM_FRAMES.contains(frame.getIntValue("type"))) return;
        frame.put("sender_id", uid);
        if (frame.getLongValue("user_id") <= 0) frame.put("user_id", uid);
        if (frame.get("user") == null) frame.put("user", stub.server.cinema.Routes.member(s, uid));
        String text = frame.toJSONString();
        for (Conn c : s.connections("/im")) {
            Object member = c.attributes.get("uid");
            if (c == from || member == null || !Long.valueOf(room).equals(c.attributes.get("room"))) continue;
            if (only > 0 && only != (Long) member) continue;
            c.send(text);
        }
    }

    static String callRelay() {
        try {
            return (String) Class.forName("stub.server.calls.Routes").getMethod("callRelay").invoke(null);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> chargeAnswers(StubServer s, long uid, JSONObject frame) {
        try {
            return (List<JSONObject>) Class.forName("stub.server.calls.Routes")
                    .getMethod("onChargeMessage", StubServer.class, long.class, JSONObject.class).invoke(null, s, uid, frame);
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }

    // ---- the Get channel ----

    static void answer(Conn conn, int type, String uuid, int error, JSONObject data) {
        JSONObject a = new JSONObject();
        a.put("type", type);
        if (uuid != null) a.put("uuid", uuid);
        a.put("error", error);
        a.put("body", aes("encrypt", (data == null ? new JSONObject() : data).toJSONString(), key()));
        conn.send(a.toJSONString());
    }

    static void push(ImState st, long to, int type, JSONObject data) {
        JSONObject p = new JSONObject();
        p.put("type", type);
        p.put("push", 1);
        p.put("error", 0);
        p.put("body", aes("encrypt", data.toJSONString(), key()));
        deliver(st, to, p.toJSONString(), true);
    }

    static void request(ImState st, Conn conn, long uid, int type, JSONObject frame) {
        String uuid = frame.getString("uuid");
        JSONObject b = body(frame);
        JSONObject data = new JSONObject();
        int error = Requests.handle(st, uid, type, b, data);
        if (type == 9006) {
            List<String> kept = st.offlineOf(uid);
            List<String> copy = new ArrayList<>(kept);
            kept.removeAll(copy);
            for (String f : copy) conn.send(f);
            data.put("count", copy.size());
        }
        answer(conn, type, uuid, error, data);
    }

    // ---- HTTP ----

    static JSONObject troopBasicInfo(ImState st, long troopId) {
        ImState.Troop t = st.troops.get(troopId);
        if (t == null) return StubServer.fail(404, "no such group");
        JSONObject info = new JSONObject();
        info.put("troop_headicon", t.headicon);
        info.put("troop_name", t.name);
        info.put("troop_intro", t.intro);
        info.put("member_count", t.members.size());
        JSONObject data = new JSONObject();
        data.put("result", aes("encrypt", info.toJSONString(), com.ivideo.security.SecurityUtils.getBaseOneKey()));
        return StubServer.ok(data);
    }

    /** The link that brings a user into a chat room (an IM link of type 6). */
    static JSONObject chatRoomLink(StubServer s, long roomId) {
        if (roomId <= 0) return StubServer.fail(400, "room_id missing");
        JSONObject data = new JSONObject();
        data.put("url", s.httpUrl() + "/chatroom?room_id=" + roomId);
        data.put("room_id", roomId);
        return StubServer.ok(data);
    }

    /** Keeps one device report (call statistics, call records, app events) with what it carried. */
    static JSONObject record(ImState st, String kind, StubServer.Request r) {
        JSONObject row = new JSONObject();
        row.putAll(r.params);
        row.put("kind", kind);
        row.put("at", System.currentTimeMillis());
        st.deviceReports.add(row);
        JSONObject data = new JSONObject();
        data.put("count", st.deviceReports.size());
        return StubServer.ok(data);
    }

    /** Where a verification photo's mark goes: a point and angle that change with the device and the minute. */
    static JSONObject securityInfo(String deviceId, long now) {
        int seed = (deviceId + "/" + now / 60000).hashCode() & 0x7fffffff;
        JSONObject data = new JSONObject();
        data.put("pointx", 40 + seed % 200);
        data.put("pointy", 40 + (seed / 200) % 300);
        data.put("angle", (seed / 60000) % 360);
        return StubServer.ok(data);
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        a.addAll(list);
        return a;
    }

}

// Stand-in: the backend's couple zones (api/crush/find_zone_info, the two partners of a zone). The chat server learns a
// zone from what the app relays through it: a message that names a zone (zoneId or zone_id, as the partner settings
// carry it) and the partner (loverId, else the message's receiver) makes its sender and that partner the zone's two
// users. The other app of the message migration shares the accounts, so a user's id there (ty_user_a, ty_user_b) is
// the id here.
package stub.server.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.StubServer;

final class Zones {
    /** zone id -> its two users, in the order first named. */
    final Map<String, long[]> pairs = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/api/crush/find_zone_info", r -> find(s.state(Zones.class), stub.server.core.Routes.userId(s, r), r.param("zone_id", "")));
    }

    static JSONObject find(Zones z, long uid, String zone) {
        if (uid <= 0) return StubServer.fail(1001, "not logged in");
        long[] p = z.pairs.get(zone);
        if (p == null || (p[0] != uid && p[1] != uid)) return StubServer.fail(404, "no such zone");
        JSONObject a = new JSONObject(), b = new JSONObject(), info = new JSONObject();
        a.put("id", p[0]);
        a.put("ty_user_a", p[0]);
        b.put("id", p[1]);
        b.put("ty_user_b", p[1]);
        info.put("ua_info", a);
        info.put("ub_info", b);
        return StubServer.ok(info);
    }

    /** A frame the chat server got from uid: the zone named anywhere in it (its body, the JSON text of its members). */
    static void heard(StubServer s, long uid, JSONObject frame) {
        Zones z = s.state(Zones.class);
        long to = frame.getLongValue("receiver_id");
        try {
            scan(z, uid, to, frame, 0);
            if (frame.get("body") != null) scan(z, uid, to, Routes.body(frame), 0);
        } catch (RuntimeException e) {
            // a text that is no JSON names no zone
        }
    }

    private static void scan(Zones z, long uid, long to, Object v, int depth) {
        if (v instanceof String && ((String) v).startsWith("{")) v = JSON.parse((String) v);
        if (!(v instanceof JSONObject) || depth > 3) return;
        JSONObject o = (JSONObject) v;
        String zone = o.getString(o.containsKey("zoneId") ? "zoneId" : "zone_id");
        long partner = o.getLongValue("loverId") > 0 ? o.getLongValue("loverId") : to;
        if (zone != null && !zone.isEmpty() && partner > 0 && partner != uid) {
            long[] old = z.pairs.get(zone);
            if (old == null || old[0] + old[1] != uid + partner || (old[0] != uid && old[1] != uid)) {
                z.pairs.put(zone, new long[]{uid, partner});
            }
        }
        for (Object x : o.values()) scan(z, uid, to, x, depth + 1);
    }
}

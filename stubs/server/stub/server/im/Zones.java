// Stand-in: the backend's couple zones (api/crush/find_zone_info, the two partners of a zone). The zones are the ones
// that the chat server learns from the partner settings relayed through it (Routes.custom: zoneId and loverId). The
// other app of the message migration shares the accounts, so a user's id there (ty_user_a, ty_user_b) is the id here.
package stub.server.im;

import com.alibaba.fastjson.JSONObject;

import stub.server.StubServer;

final class Zones {
    static void register(StubServer s, ImState st) {
        s.route("/api/crush/find_zone_info", r -> find(st, stub.server.core.Routes.userId(s, r), r.param("zone_id", "")));
    }

    static JSONObject find(ImState st, long uid, String zone) {
        if (uid <= 0) return StubServer.fail(1001, "not logged in");
        long[] p = st.zones.get(zone);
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
}

// Stand-in backend for the start part: the address strategy, video tags and categories, gifts and coins (Wallet),
// free message quota, share counts, rewarded-video coins, and the app's web pages (licences, tutorials).
package stub.server.start;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.StubServer.Request;

public final class Routes {

    private Routes() {
    }

    public static void register(StubServer s) {
        StartState st = s.state(StartState.class);
        Wallet wallet = s.state(Wallet.class);
        Releases releases = s.state(Releases.class);
        s.route("/api/strategy/get_st_lover", r -> strategy(r));
        s.route("/api/video/get_tags", r -> ok(st.tags(1)));
        s.route("/api/video/get_video_type", r -> ok(st.tags(2)));
        s.route("/api/video/get_category", r -> ok(st.categories()));
        s.route("/api/synch/get_gift_list_v2", r -> ok(st.giftPage(r.intParam("page", 1), r.intParam("per_page", 20))));
        s.route("/api/account/reward_resource_code", r -> sendGift(s, st, wallet, r));
        s.route("/api/synch/reward_video_task", r -> rewardVideo(s, wallet, r));
        s.route("/api/room/get_free_coin_code", r -> freeCoins(s, st, r));
        s.route("/api/synch/share_content", r -> share(st, r.param("content_id", "")));
        s.route("/api/common/get_version", r -> version(releases, r.intParam("os", 0)));
        s.route("/common/*", r -> page(r));
        s.route("/app_share/*", r -> page(r));
    }

    /** The newest release for the app's system: {version, forceUpdate, name}. */
    static JSONObject version(Releases releases, int os) {
        JSONObject release = releases.latest(os);
        return release == null ? StubServer.fail(404, "no release for os " + os) : ok(release);
    }

    /** The answer the app reads: code 0 and the result. */
    static JSONObject ok(Object result) {
        return stub.server.core.Routes.ok(result);
    }

    static long userId(StubServer s, Request r) {
        long uid = stub.server.core.Routes.userId(s, r);
        return uid > 0 ? uid : r.longParam("user_id", 0);
    }

    /** The base key the app decrypts answers with. */
    static String key(int which) {
        return which == 1 ? com.ivideo.security.SecurityUtils.getBaseOneKey() : com.ivideo.security.SecurityUtils.getBaseTwoKey();
    }

    /**
     * param = AES(baseOneKey, {"version":1,"user_id":…}); answer: result = AES(baseOneKey, strategy) with one
     * address set where every host is this server (as the request reached it), valid for an hour.
     */
    static JSONObject strategy(Request r) throws Exception {
        String param = r.param("param", "");
        String plain = AesCrypto.decrypt(param.contains("%") ? URLDecoder.decode(param, "UTF-8") : param, key(1));
        if (plain == null || JSONObject.parseObject(plain).getIntValue("version") < 1) {
            return StubServer.fail(400, "bad strategy request");
        }
        String host = r.header("Host");
        JSONObject model = new JSONObject();
        model.put("id", 1);
        model.put("type", 1);
        model.put("priority", 1);
        model.put("status", 1);
        for (String field : new String[]{"api", "www", "upload", "file", "file1", "file2", "video", "turn", "stun"}) {
            model.put(field, host);
        }
        // whole URLs, as the built-in set has them (SecurityUtils.getWsServer2 / getWsServer4): the app connects to them as they are
        String ws = System.getProperty("lover.ws", "").replaceFirst("/$", "");
        model.put("ws", ws + "/im");
        model.put("ws1", ws + "/room");
        JSONObject strategy = new JSONObject();
        strategy.put("force", 2);
        strategy.put("priority", 1);
        strategy.put("time", System.currentTimeMillis() + 3600_000L);
        JSONArray models = new JSONArray();
        models.add(model);
        strategy.put("models", models);
        JSONObject o = ok(null);
        o.put("result", AesCrypto.encrypt(strategy.toJSONString(), key(1)));
        return o;
    }

    /** Sends a gift: vcoin moves from the sender to income_uid; answer AES(baseTwoKey) of the charge taken. */
    static JSONObject sendGift(StubServer s, StartState st, Wallet wallet, Request r) {
        long from = userId(s, r);
        long to = r.longParam("income_uid", 0);
        String giftId = r.param("synch_video_id", "");
        JSONObject gift = st.gift(giftId);
        if (from <= 0) {
            return StubServer.fail(401, "not logged in");
        }
        if (gift == null || to <= 0) {
            return StubServer.fail(404, "no such gift or receiver");
        }
        int price = gift.getIntValue("price");
        if (!wallet.spend(from, price)) {
            return StubServer.fail(8304, "balance not enough");
        }
        wallet.add(to, price);
        st.recordGift(from, to, giftId);
        JSONObject charge = new JSONObject();
        charge.put("balance_charge", price);
        charge.put("balance", wallet.balance(from));
        charge.put("value_time", System.currentTimeMillis());
        return ok(AesCrypto.encrypt(charge.toJSONString(), key(2)));
    }

    /** A watched rewarded video earns coins, at most Wallet.REWARD_VIDEOS_A_DAY a day. */
    static JSONObject rewardVideo(StubServer s, Wallet wallet, Request r) {
        long uid = userId(s, r);
        if (uid <= 0) {
            return StubServer.fail(401, "not logged in");
        }
        int coin = wallet.rewardVideo(uid);
        if (coin == 0) {
            return StubServer.fail(8400, "no more rewards today");
        }
        JSONObject o = new JSONObject();
        o.put("coin", coin);
        o.put("balance", wallet.balance(uid));
        return ok(o);
    }

    /** Today's free messages of the user: AES(baseOneKey, {day, num (left), total_num}). */
    static JSONObject freeCoins(StubServer s, StartState st, Request r) {
        long uid = userId(s, r);
        if (uid <= 0) {
            return StubServer.fail(401, "not logged in");
        }
        return ok(AesCrypto.encrypt(st.freeQuota(uid).toJSONString(), key(1)));
    }

    static JSONObject share(StartState st, String contentId) {
        if (contentId.isEmpty()) {
            return StubServer.fail(400, "content_id missing");
        }
        JSONObject o = new JSONObject();
        o.put("content_id", contentId);
        o.put("share_count", st.share(contentId));
        return ok(o);
    }

    /** The app's web pages: a plain page titled after the path ("tp-privacy-mobile" → "tp privacy"). */
    static String page(Request r) {
        r.contentType("text/html; charset=utf-8");
        String path = r.path;
        String name = path.substring(path.lastIndexOf('/') + 1).replace("-mobile", "").replace('-', ' ').replace('_', ' ');
        if (name.isEmpty()) {
            name = path;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + path + "</p></body></html>";
    }
}

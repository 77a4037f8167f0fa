// Stand-in: the backend's chat orders (a user pays an anchor for a service of some minutes; the anchor confirms it and
// the service runs; the user cancels a waiting one, ends a running one or appeals it), kept in ShareState.orders and
// paid from the coins in Wallet. The answers are the ChatOrderModel that the app reads, naming the other side.
package stub.server.share;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stub.server.StubServer;
import stub.server.StubServer.Request;
import stub.server.start.Wallet;

final class ChatOrders {
    /** The states of an order, as the order cards read them. */
    static final int WAITING = 1, IN_SERVICE = 2, FINISHED = 3, CANCELLED = 4, APPEALING = 5, CLOSED = 6;
    /** The order is not in a state that allows this (the app shows its own toast). */
    static final int WRONG_STATE = 8101;

    private ChatOrders() {
    }

    static void register(StubServer s, ShareState st) {
        s.route("/api/account/pay_chat_order", r -> pay(s, st, Routes.user(s, r), r));
        s.route("/api/account/get_chat_order2", r -> list(s, st, Routes.user(s, r), r));
        s.route("/api/account/modify_chat_order", r -> modify(s, st, Routes.user(s, r), r.longParam("order", 0), r.intParam("type", 0)));
        s.route("/api/account/cancel_chat_order", r -> change(s, st, Routes.user(s, r), r.longParam("order", 0), null, WAITING, CANCELLED));
        s.route("/api/account/appeal_chat_order", r -> change(s, st, Routes.user(s, r), r.longParam("order", 0), "user_id", IN_SERVICE, APPEALING));
        s.route("/api/account/appeal_reply", r -> change(s, st, Routes.user(s, r), r.longParam("order", 0), "anchor_uid", APPEALING, CLOSED));
    }

    /** An order as one of its two sides sees it: the nickname and avatar are the other side's. */
    static JSONObject view(StubServer s, JSONObject order, long viewer) {
        JSONObject v = new JSONObject(order);
        JSONObject p = Routes.profile(s, order.getLongValue("user_id") == viewer ? order.getLongValue("anchor_uid") : order.getLongValue("user_id"));
        v.put("nickname", p == null ? "" : p.getString("nickname"));
        v.put("avatar", p == null ? "" : p.getString("headIcon"));
        return v;
    }

    /** The user pays the price of an order from his coins; it waits for the anchor. */
    static JSONObject pay(StubServer s, ShareState st, long uid, Request r) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        long anchor = r.longParam("anchor_uid", 0);
        int price = r.intParam("price", -1);
        int duration = r.intParam("duration", 0);
        if (anchor <= 0 || anchor == uid || Routes.profile(s, anchor) == null || price < 0 || duration <= 0) {
            return StubServer.fail(Routes.NO_CHANCE, "no such service of this anchor");
        }
        if (!s.state(Wallet.class).spend(uid, price)) return StubServer.fail(Routes.BALANCE_SHORT, "balance not enough");
        long id = st.ids.incrementAndGet();
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("order_id", "CO" + id);
        order.put("user_id", uid);
        order.put("anchor_uid", anchor);
        order.put("price", price);
        order.put("duration", duration);
        order.put("type", r.intParam("type", 0));
        order.put("status", WAITING);
        order.put("time", System.currentTimeMillis());
        order.put("service_start", 0L);
        order.put("service_finish", 0L);
        order.put("appeal_vcoin", 0);
        st.orders.put(id, order);
        return Routes.ok(view(s, order, uid));
    }

    /** type 1: the caller's orders, 2: those placed with him as the anchor, 3: both; status 1: the open ones (waiting or in service). */
    static JSONObject list(StubServer s, ShareState st, long uid, Request r) {
        int type = r.intParam("type", 3);
        int status = r.intParam("status", 0);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : st.orders.values()) {
            boolean asUser = o.getLongValue("user_id") == uid, asAnchor = o.getLongValue("anchor_uid") == uid;
            int state = o.getIntValue("status");
            if ((type == 1 ? asUser : type == 2 ? asAnchor : asUser || asAnchor)
                    && (status == 0 || state == status || status == WAITING && state == IN_SERVICE)) {
                mine.add(view(s, o, uid));
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("time")).reversed());
        JSONObject page = Routes.page(new ArrayList<>(mine), r).getJSONObject("result");
        JSONObject data = new JSONObject();
        data.put("dataList", page.get("list"));
        data.put("has_more", page.get("has_more"));
        return Routes.ok(data);
    }

    /** type 1: the anchor confirms a waiting order and its minutes start; type 2: the user ends it and the anchor is paid. */
    static JSONObject modify(StubServer s, ShareState st, long uid, long id, int type) {
        if (type != 1 && type != 2) return StubServer.fail(400, "type must be 1 or 2");
        JSONObject answer = change(s, st, uid, id, type == 1 ? "anchor_uid" : "user_id", type == 1 ? WAITING : IN_SERVICE, type == 1 ? IN_SERVICE : FINISHED);
        JSONObject order = st.orders.get(id);
        if (answer.getIntValue("code") == 0 && type == 1) {
            order.put("service_start", System.currentTimeMillis());
            order.put("service_finish", System.currentTimeMillis() + order.getLongValue("duration") * 60000);
        } else if (answer.getIntValue("code") == 0) {
            s.state(Wallet.class).add(order.getLongValue("anchor_uid"), order.getIntValue("price"));
        }
        return answer.getIntValue("code") == 0 ? Routes.ok(view(s, order, uid)) : answer;
    }

    /**
     * Moves an order from one state to the next, by its side named (user_id or anchor_uid; null: either side); a
     * cancelled order and an upheld appeal are refunded.
     */
    static JSONObject change(StubServer s, ShareState st, long uid, long id, String side, int from, int to) {
        if (uid <= 0) return StubServer.fail(401, "not logged in");
        JSONObject order = st.orders.get(id);
        if (order == null || (side == null ? order.getLongValue("user_id") != uid && order.getLongValue("anchor_uid") != uid
                : order.getLongValue(side) != uid)) {
            return StubServer.fail(404, "no such order of yours");
        }
        synchronized (order) {
            if (order.getIntValue("status") != from) return StubServer.fail(WRONG_STATE, "the order cannot change now");
            order.put("status", to);
        }
        if (to == CANCELLED || to == CLOSED) s.state(Wallet.class).add(order.getLongValue("user_id"), order.getIntValue("price"));
        return Routes.ok(view(s, order, uid));
    }
}

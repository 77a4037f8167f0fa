// Stand-in: the backend's account-part state (captchas, reset sessions, orders, withdrawals, Alipay bindings), in memory.
package stub.server.account;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountState {

    /** Captcha cookie -> the captcha text; and the telephone a reset was applied for. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final Map<String, String> resetPhones = new ConcurrentHashMap<>();
    /** Telephone -> code sent for registration. */
    public final Map<String, String> registerCodes = new ConcurrentHashMap<>();
    /** Recharge orders by id. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final AtomicLong nextOrder = new AtomicLong(1);
    /** user id -> Alipay binding, withdrawals, income (coins that can be withdrawn). */
    public final Map<Long, JSONObject> bindings = new ConcurrentHashMap<>();
    public final Map<Long, List<JSONObject>> withdrawals = new ConcurrentHashMap<>();
    public final Map<Long, Integer> income = new ConcurrentHashMap<>();
    public final Map<Long, List<JSONObject>> consumption = new ConcurrentHashMap<>();
    /** user id -> ids of the anchors this user blocked. */
    public final Map<Long, List<Long>> blocked = new ConcurrentHashMap<>();
    /** user id -> ids of the strangers this user blocked in chat. */
    public final Map<Long, List<Long>> strangers = new ConcurrentHashMap<>();
    /** user id + ":" + type + ":" + target -> the user's name for that cinema room. */
    public final Map<String, String> roomNames = new ConcurrentHashMap<>();
    /** user id -> student verification submitted. */
    public final Map<Long, JSONObject> studentIds = new ConcurrentHashMap<>();

    public List<Long> blockedOf(long uid) {
        return blocked.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    public List<Long> strangersOf(long uid) {
        return strangers.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** Feedback sent from the suggestion screen. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    public List<JSONObject> withdrawalsOf(long uid) {
        return withdrawals.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    public List<JSONObject> consumptionOf(long uid) {
        return consumption.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }
}

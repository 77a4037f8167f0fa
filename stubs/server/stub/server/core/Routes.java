// Stand-in: the backend's session endpoints (register, log in by password / SMS code / token, log out, the current
// user) and the room wall descriptions, answered from Accounts.
package stub.server.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;
import stub.server.StubServer.Request;

public final class Routes {

    /** The cookie that carries the session. */
    public static final String COOKIE = "session";

    private Routes() {
    }

    public static void register(StubServer s) {
        Accounts a = s.state(Accounts.class);
        s.route("/api/user/register", r -> register(a, r));
        s.route("/api/user/login", r -> login(a, r));
        s.route("/api/user/login_by_code", r -> loginByCode(a, r));
        s.route("/api/user/login_by_token", r -> fail(1001, "token not recognised"));
        s.route("/api/user/logout", r -> logout(a, r));
        s.route("/api/user/get_user_info", r -> userInfo(s, a, r));
        s.route("/api/synch/get_wall_descriptions", r -> wallDescriptions(r.intParam("type", 1)));
        Tasks t = s.state(Tasks.class);
        s.route("/api/act/get_app_config", r -> appConfig(t));
        s.route("/api/act/report_stat", r -> reportStat(t, userId(s, r), r.intParam("type", 0)));
        s.route("/api/act/report_act", r -> reportAct(t, userId(s, r), r.intParam("type", 0)));
        s.route("/api/task/complete_task", r -> completeTask(t, userId(s, r), r.intParam("task_id", 0)));
        s.route("/api/task/get_task_reward", r -> taskReward(t, userId(s, r), r.intParam("task_id", 0)));
        s.route("/api/common/get_version", r -> version(t));
    }

    /** The answer the app reads: code 0 and the result. */
    public static JSONObject ok(Object result) {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("msg", "ok");
        o.put("result", result == null ? new JSONObject() : result);
        return o;
    }

    public static JSONObject fail(int code, String msg) {
        return StubServer.fail(code, msg);
    }

    /** The logged-in user of a request (its session cookie), 0 when none: other parts call this. */
    public static long userId(StubServer s, Request r) {
        Accounts.User u = s.state(Accounts.class).bySession(r.cookie(COOKIE));
        return u == null ? 0 : u.id;
    }

    /** The app's password field: AES (ECB, PKCS5) with its base key, Base64. */
    static String decryptPassword(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(com.ivideo.security.SecurityUtils.getBaseKey().getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject loggedIn(Accounts a, Accounts.User u, Request r) {
        r.setCookie(COOKIE, a.openSession(u));
        return ok(u.json);
    }

    static JSONObject register(Accounts a, Request r) {
        String phone = r.param("telephone", "");
        String password = decryptPassword(r.param("password"));
        if (!a.verifiedPhones.contains(phone)) {
            return fail(1118, "telephone not verified");
        }
        if (a.byPhone.containsKey(phone)) {
            return fail(1116, "telephone already registered");
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            return fail(1117, "password must be 6 to 20 characters");
        }
        Accounts.User u = a.create(phone, password);
        u.json.put("sex", r.intParam("sex", 2));
        u.json.put("birthday", r.param("birthday", ""));
        String nickname = r.param("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            u.json.put("nickname", nickname);
        }
        u.json.put("invite_code", r.param("invite_code", ""));
        a.verifiedPhones.remove(phone);
        return loggedIn(a, u, r);
    }

    static JSONObject login(Accounts a, Request r) {
        Accounts.User u = a.byPhone.get(r.param("telephone", ""));
        String password = decryptPassword(r.param("password"));
        if (u == null || password == null || !password.equals(u.password)) {
            return fail(1102, "wrong telephone or password");
        }
        return loggedIn(a, u, r);
    }

    /** An SMS code logs in, creating the account of a new telephone. */
    static JSONObject loginByCode(Accounts a, Request r) {
        String phone = r.param("telephone", "");
        String code = r.param("code", "");
        String sent = a.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return fail(1118, "wrong code");
        }
        a.smsCodes.remove(phone);
        Accounts.User u = a.byPhone.get(phone);
        if (u == null) {
            u = a.create(phone, null);
        }
        return loggedIn(a, u, r);
    }

    static JSONObject logout(Accounts a, Request r) {
        String token = r.cookie(COOKIE);
        if (token == null) {
            String session = r.param("session", "");
            int eq = session.indexOf('=');
            token = eq >= 0 ? session.substring(eq + 1) : session;
        }
        boolean ended = token != null && a.sessions.remove(token) != null;
        JSONObject result = new JSONObject();
        result.put("ended", ended);
        return ok(result);
    }

    /** The caller's own user, or with "id" the asked user and whether he is in the caller's friend list. */
    static JSONObject userInfo(StubServer s, Accounts a, Request r) {
        Accounts.User u = a.bySession(r.cookie(COOKIE));
        if (u == null) {
            return fail(1001, "not logged in");
        }
        long id = r.longParam("id", 0);
        if (id == 0 || id == u.id) {
            return ok(u.json);
        }
        Accounts.User asked = a.byId.get(id);
        if (asked == null) {
            return fail(1004, "no such user");
        }
        JSONObject user = new JSONObject(asked.json);
        user.remove("telephone");
        user.put("is_friend", isFriend(s, u.id, id));
        return ok(user);
    }

    /** Whether friend is in user's friend list, as the chat server (stub.server.im) keeps it. */
    static boolean isFriend(StubServer s, long user, long friend) {
        try {
            Class<?> type = Class.forName("stub.server.im.ImState");
            java.lang.reflect.Field f = type.getDeclaredField("friends");
            f.setAccessible(true);
            java.util.Map<?, ?> lists = (java.util.Map<?, ?>) f.get(s.state(type));
            java.util.Map<?, ?> list = (java.util.Map<?, ?>) lists.get(user);
            return list != null && list.containsKey(friend);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Suggested descriptions for pushing a room to a wall: 1 cinema, 2 play room. */
    static JSONObject wallDescriptions(int type) {
        JSONArray list = new JSONArray();
        if (type == 2) {
            list.add("Anyone up for a round?");
            list.add("Looking for a teammate");
            list.add("Come and play with me");
        } else {
            list.add("Watch this movie with me");
            list.add("Movie night, join in");
            list.add("Looking for someone to watch with");
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return ok(result);
    }

    static JSONObject appConfig(Tasks t) {
        JSONObject result = new JSONObject();
        result.put("synch_time", t.synchTime);
        result.put("wall_time", t.wallTime);
        JSONArray types = new JSONArray();
        for (int type : t.reportTypes) {
            types.add(type);
        }
        result.put("report_types", types);
        JSONObject act = new JSONObject();
        act.put("type", t.actType);
        act.put("title", t.actTitle);
        act.put("game_time", t.actGameTime);
        act.put("golds", t.actGolds);
        act.put("start_time", t.actStart);
        act.put("end_time", t.actEnd);
        result.put("act", act);
        return ok(result);
    }

    static JSONObject reportStat(Tasks t, long uid, int type) {
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        int count = t.reports.merge(uid + ":" + type, 1, Integer::sum);
        JSONObject result = new JSONObject();
        result.put("count", count);
        return ok(result);
    }

    /** The campaign goal reached: its golds, while a campaign of that type runs. */
    static JSONObject reportAct(Tasks t, long uid, int type) {
        long now = System.currentTimeMillis() / 1000;
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        if (type != t.actType || now < t.actStart || now >= t.actEnd) {
            return fail(1201, "no such campaign running");
        }
        t.golds.merge(uid, t.actGolds, Integer::sum);
        return ok(t.actGolds);
    }

    /** A task done: its reward is left to collect the first time only. */
    static JSONObject completeTask(Tasks t, long uid, int taskId) {
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        boolean first = t.doneOf(uid).add(taskId);
        Integer reward = t.taskRewards.get(taskId);
        JSONObject result = new JSONObject();
        result.put("task_id", taskId);
        result.put("reward", first && reward != null ? reward : 0);
        return ok(result);
    }

    static JSONObject taskReward(Tasks t, long uid, int taskId) {
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        Integer reward = t.taskRewards.get(taskId);
        if (reward == null || !t.doneOf(uid).contains(taskId) || !t.collectedOf(uid).add(taskId)) {
            return fail(1202, "no reward to collect");
        }
        int total = t.coins.merge(uid, reward, Integer::sum);
        JSONObject result = new JSONObject();
        result.put("coins", reward);
        result.put("total", total);
        return ok(result);
    }

    static JSONObject version(Tasks t) {
        JSONObject result = new JSONObject();
        result.put("version", t.latestVersion);
        result.put("forceUpdate", t.forceUpdate);
        result.put("name", t.latestVersionName);
        return ok(result);
    }
}

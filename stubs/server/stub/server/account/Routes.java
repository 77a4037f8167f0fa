// Stand-in: the backend's account endpoints: SMS codes for log-in, registration and password reset, the captcha
// image, the password reset, the accounts' own pictures, and the wallet (balance, recharge and purchase orders,
// bills, Alipay binding, withdrawals).
package stub.server.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.StubServer.Request;
import stub.server.core.Accounts;
import stub.server.start.Wallet;

public final class Routes {

    /** Coins per yuan of a recharge. */
    static final int COINS_PER_YUAN = 100;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Routes() {
    }

    public static void register(StubServer s) {
        Accounts a = s.state(Accounts.class);
        AccountState st = s.state(AccountState.class);
        Wallet w = s.state(Wallet.class);
        s.route("/api/user/send_code_vs", r -> sendLoginCode(a, r));
        s.route("/api/user/send_code_before_register_vs", r -> sendRegisterCode(a, st, r));
        s.route("/api/user/verify_code_before_register", r -> verifyRegisterCode(a, st, r));
        s.route("/api/user/verify_code", r -> captcha(st, r));
        a.avatars = s.httpUrl() + "/avatar/";
        s.route("/avatar/*", r -> avatar(a, r));
        s.route("/api/user/apply_reset_password_vs", r -> applyReset(a, st, r));
        s.route("/api/user/check_code_vs", r -> checkResetCode(a, st, r));
        s.route("/api/user/reset_password", r -> resetPassword(a, st, r));
        s.route("/api/account/get_balance_code", r -> balance(s, st, w, r));
        s.route("/api/account/generate_order_info", r -> newOrder(s, st, r));
        s.route("/api/account/generate_business_order", r -> businessOrder(s, st, r));
        s.route("/api/account/sure_pay", r -> surePay(s, st, r));
        s.route("/api/account/check_order_info", r -> checkOrder(s, st, r));
        s.route("/api/account/get_rechg_list", r -> rechargeList(s, st, r));
        s.route("/api/account/get_charge_list", r -> chargeList(s, st, r));
        s.route("/api/account/get_bind_info", r -> bindInfo(s, st, r));
        s.route("/api/account/update_alipay_bind_info", r -> bindAlipay(s, st, r));
        s.route("/api/account/withdraw", r -> withdraw(s, st, r));
        s.route("/api/account/get_withdraw_info", r -> withdrawList(s, st, r));
        s.route("/api/user/alter_user_info", r -> alterUser(s, a, r, "country", "province", "city", "headicon", "hide_phone"));
        s.route("/api/user/alter_gender_age", r -> alterGenderAge(s, a, r));
        s.route("/api/user/alter_tags", r -> alterTags(s, a, r));
        s.route("/api/user/return_suggestion", r -> suggestion(s, st, r));
        s.route("/api/synch/anchor_info", r -> anchorInfo(s, a, r));
        s.route("/api/synch/alter_user_info", r -> alterUser(s, a, r, "background", "set_hide"));
        s.route("/api/synch/get_anchor_info_check", r -> anchorCheck(s, a, r));
        s.route("/api/synch/modify_anchor_info", r -> modifyAnchor(s, a, r));
        s.route("/api/synch/set_voice", r -> alterUser(s, a, r, "v_url", "v_duration"));
        s.route("/api/synch/del_voice", r -> deleteVoice(s, a, r));
        s.route("/api/synch/cancel_state", r -> cancelState(s, st, w, r));
        s.route("/api/synch/cancel_account", r -> cancelAccount(s, a, st, w, r));
        s.route("/api/synch/real_name_auth_code", r -> realName(s, a, r));
        s.route("/api/synch/blacklist", r -> blacklist(s, a, st, r));
        s.route("/api/synch/unblock", r -> unblock(s, st, r));
        s.route("/api/synch/reset_anchor_status_v1", r -> resetAnchorStatus(s, a, r));
        s.route("/api/account/get_reward_list", r -> rewardList(s, r));
        s.route("/api/room/get_stranger_block_list", r -> strangerBlocks(s, a, st, r));
        s.route("/api/room/remove_stranger_block", r -> removeStrangerBlock(s, st, r));
        s.route("/api/room/get_cinema_room", r -> cinemaRoom(s, st, r, false));
        s.route("/api/room/modify_cinema_room", r -> cinemaRoom(s, st, r, true));
        s.route("/api/marketing/submit_identity", r -> submitIdentity(s, st, r));
    }

    /** The blocked anchors, a page at a time, with their counts. */
    static JSONObject blacklist(StubServer s, Accounts a, AccountState st, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (long id : st.blockedOf(uid(s, r))) {
            Accounts.User u = a.byId.get(id);
            JSONObject row = new JSONObject();
            row.put("user_id", id);
            row.put("username", u == null ? "" : u.json.getString("nickname"));
            row.put("avatar", u == null ? "" : u.json.getString("headIcon"));
            row.put("followings", 0);
            row.put("fans", 0);
            row.put("content_num", 0);
            rows.add(row);
        }
        return page(rows, r);
    }

    static JSONObject unblock(StubServer s, AccountState st, Request r) {
        long blockUid = r.longParam("block_uid", 0);
        if (!st.blockedOf(uid(s, r)).remove(Long.valueOf(blockUid))) {
            return fail(1406, "not blocked");
        }
        return ok(new JSONObject());
    }

    /** The strangers blocked in chat, a page at a time (id, nickname, headicon). */
    static JSONObject strangerBlocks(StubServer s, Accounts a, AccountState st, Request r) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (long id : st.strangersOf(uid)) {
            Accounts.User u = a.byId.get(id);
            JSONObject row = new JSONObject();
            row.put("id", id);
            row.put("nickname", u == null ? "" : u.json.getString("nickname"));
            row.put("headicon", u == null ? "" : u.json.getString("headIcon"));
            rows.add(row);
        }
        return page(rows, r);
    }

    static JSONObject removeStrangerBlock(StubServer s, AccountState st, Request r) {
        if (!st.strangersOf(uid(s, r)).remove(Long.valueOf(r.longParam("block_id", 0)))) {
            return fail(1406, "not blocked");
        }
        return ok(new JSONObject());
    }

    /** Clears the review state of a field (1 nickname, 2 avatar, 3 intro, 4 background) so it may change again. */
    static JSONObject resetAnchorStatus(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        String[] keys = {null, "nickname", "headicon", "intro", "bg"};
        int type = r.intParam("type", 0);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        if (type < 1 || type > 4) {
            return fail(1404, "bad type");
        }
        u.json.put("check_" + keys[type] + "_status", 0);
        u.json.put("check_" + keys[type] + "_time", 0);
        return ok(new JSONObject());
    }

    /** Rewards collected: newbie tasks (type 3) and campaign golds (type 5), from the core's records. */
    static JSONObject rewardList(StubServer s, Request r) {
        long uid = uid(s, r);
        stub.server.core.Tasks t = s.state(stub.server.core.Tasks.class);
        List<JSONObject> rows = new ArrayList<>();
        for (int task : t.collectedOf(uid)) {
            JSONObject row = new JSONObject();
            row.put("type", 3);
            row.put("coin", t.taskRewards.getOrDefault(task, 0));
            row.put("time", System.currentTimeMillis() / 1000);
            rows.add(row);
        }
        int golds = t.golds.getOrDefault(uid, 0);
        if (golds > 0) {
            JSONObject row = new JSONObject();
            row.put("type", 5);
            row.put("coin", golds);
            row.put("time", System.currentTimeMillis() / 1000);
            rows.add(row);
        }
        return page(rows, r);
    }

    /** The user's own name for the cinema room with a friend (type 1) or group (type 2); 2 to 12 characters. */
    static JSONObject cinemaRoom(StubServer s, AccountState st, Request r, boolean modify) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        String key = uid + ":" + r.intParam("type", 1) + ":" + r.longParam("target_id", 0);
        if (modify) {
            String name = r.param("room_name", "");
            if (name.length() < 2 || name.length() > 12) {
                return fail(1407, "name must be 2 to 12 characters");
            }
            st.roomNames.put(key, name);
            stub.server.cinema.Routes.rename(s, r.intParam("type", 1), uid, r.longParam("target_id", 0), name);
        }
        JSONObject result = new JSONObject();
        result.put("room_id", Math.abs(key.hashCode()));
        result.put("room_name", st.roomNames.getOrDefault(key, ""));
        return ok(result);
    }

    static JSONObject submitIdentity(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        if (r.param("stu_id", "").isEmpty() || r.param("name", "").isEmpty() || r.param("school", "").isEmpty()) {
            return fail(1408, "fields missing");
        }
        JSONObject id = new JSONObject();
        id.put("stu_id", r.param("stu_id"));
        id.put("name", r.param("name"));
        id.put("school", r.param("school"));
        id.put("picture", r.param("picture", ""));
        st.studentIds.put(uid, id);
        return ok(new JSONObject());
    }

    static Accounts.User user(StubServer s, Accounts a, Request r) {
        return a.byId.get(uid(s, r));
    }

    /** Copies the named fields that the request carries into the user's record. */
    static JSONObject alterUser(StubServer s, Accounts a, Request r, String... fields) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        for (String f : fields) {
            String v = r.param(f);
            if (v != null) {
                u.json.put(f.equals("headicon") ? "headIcon" : f, v);
            }
        }
        return ok(u.json);
    }

    /** The birthday as the app writes it, "2000-7-3" (or "2000-07-03"). */
    static final java.time.format.DateTimeFormatter BIRTHDAY = java.time.format.DateTimeFormatter.ofPattern("y-M-d");

    /** Gender and birthday may each change a limited number of times; adults only. */
    static JSONObject alterGenderAge(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        String sex = r.param("sex");
        String birthday = r.param("birthday");
        if (sex != null) {
            int left = u.json.containsKey("s_remain_times") ? u.json.getIntValue("s_remain_times") : 1;
            if (left <= 0) {
                return fail(1401, "no changes left");
            }
            u.json.put("sex", Integer.parseInt(sex));
            u.json.put("s_remain_times", left - 1);
        }
        if (birthday != null) {
            int left = u.json.containsKey("a_remain_times") ? u.json.getIntValue("a_remain_times") : 1;
            if (left <= 0) {
                return fail(1401, "no changes left");
            }
            if (java.time.LocalDate.parse(birthday, BIRTHDAY).plusYears(18).isAfter(java.time.LocalDate.now())) {
                return fail(1402, "under 18");
            }
            u.json.put("birthday", birthday);
            u.json.put("a_remain_times", left - 1);
        }
        return ok(u.json);
    }

    static JSONObject alterTags(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        for (int i = 1; i <= 3; i++) {
            u.json.put("tag" + i, r.param("tag" + i, ""));
        }
        return ok(u.json);
    }

    static JSONObject suggestion(StubServer s, AccountState st, Request r) {
        String content = r.param("content", "");
        if (content.trim().isEmpty()) {
            return fail(1403, "empty feedback");
        }
        JSONObject f = new JSONObject();
        f.put("user_id", uid(s, r));
        f.put("content", content);
        f.put("pic_url", r.param("pic_url", ""));
        st.feedback.add(f);
        return ok(new JSONObject());
    }

    static JSONObject anchorInfo(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        JSONObject info = new JSONObject();
        for (String f : new String[]{"v_url", "v_duration", "description", "background", "set_hide"}) {
            info.put(f, u.json.get(f));
        }
        info.put("description", u.json.get("signature"));
        info.put("age", u.json.getString("birthday") == null || u.json.getString("birthday").isEmpty() ? 0
                : java.time.Period.between(java.time.LocalDate.parse(u.json.getString("birthday"), BIRTHDAY), java.time.LocalDate.now()).getYears());
        return ok(info);
    }

    /** What may change now: a review status and last change time per field (1 nickname, 2 avatar, 3 intro, 4 background). */
    static JSONObject anchorCheck(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        JSONObject check = new JSONObject();
        check.put("user_id", u.id);
        for (String f : new String[]{"nickname", "headicon", "intro", "bg"}) {
            check.put(f + "_status", u.json.getIntValue("check_" + f + "_status"));
            check.put(f + "_time", u.json.getLongValue("check_" + f + "_time"));
            check.put("new_" + f, u.json.getString("check_new_" + f));
        }
        check.put("nickname_price", 0);
        check.put("avatar_price", 0);
        check.put("intro_price", 0);
        check.put("bg_price", 0);
        return ok(AesCrypto.encrypt(check.toJSONString(), com.ivideo.security.SecurityUtils.getBaseOneKey()));
    }

    /** A change goes in for review (status 1) and is applied at once here (no reviewer). */
    static JSONObject modifyAnchor(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        int type = r.intParam("type", 0);
        String[] keys = {null, "nickname", "headicon", "intro", "bg"};
        String[] fields = {null, "nickname", "headIcon", "signature", "background"};
        if (type < 1 || type > 4) {
            return fail(1404, "bad type");
        }
        String value = r.param("new_content", "");
        u.json.put(fields[type], value);
        u.json.put("check_" + keys[type] + "_status", 1);
        u.json.put("check_" + keys[type] + "_time", System.currentTimeMillis());
        u.json.put("check_new_" + keys[type], value);
        return ok(new JSONObject());
    }

    static JSONObject deleteVoice(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        u.json.remove("v_url");
        u.json.remove("v_duration");
        return ok(new JSONObject());
    }

    /** 2 with advice when coins or income are left, else 1 (may delete). */
    static JSONObject cancelState(StubServer s, AccountState st, Wallet w, Request r) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        JSONObject result = new JSONObject();
        boolean money = w.balance(uid) > 0 || st.income.getOrDefault(uid, 0) > 0;
        result.put("state", money ? 2 : 1);
        result.put("advice", money ? "Spend or withdraw your coins first." : "");
        return ok(result);
    }

    static JSONObject cancelAccount(StubServer s, Accounts a, AccountState st, Wallet w, Request r) {
        Accounts.User u = user(s, a, r);
        if (u == null) {
            return fail(1001, "not logged in");
        }
        if (w.balance(u.id) > 0 || st.income.getOrDefault(u.id, 0) > 0) {
            return fail(8315, "coins left");
        }
        a.byPhone.remove(u.telephone);
        a.byId.remove(u.id);
        a.sessions.values().removeIf(id -> id == u.id);
        return ok(new JSONObject());
    }

    static JSONObject realName(StubServer s, Accounts a, Request r) {
        Accounts.User u = user(s, a, r);
        JSONObject p = null;
        try {
            String raw = r.param("param", "");
            if (raw.contains("%")) {
                raw = URLDecoder.decode(raw, "UTF-8");
            }
            String plain = AesCrypto.decrypt(raw, com.ivideo.security.SecurityUtils.getBaseOneKey());
            p = plain == null ? null : JSON.parseObject(plain);
        } catch (Exception ignored) {
            // unreadable
        }
        if (u == null) {
            return fail(1001, "not logged in");
        }
        if (p == null || p.getString("id_code") == null || p.getString("id_code").length() != 18) {
            return fail(1405, "bad identity");
        }
        u.json.put("is_identify_idcard", "t");
        u.json.put("realname", p.getString("name"));
        return ok(new JSONObject());
    }

    static JSONObject ok(Object result) {
        return stub.server.core.Routes.ok(result);
    }

    static JSONObject fail(int code, String msg) {
        return StubServer.fail(code, msg);
    }

    static long uid(StubServer s, Request r) {
        return stub.server.core.Routes.userId(s, r);
    }

    /** The "param" field: URL-encoded AES (chat key) of a JSON object; null when unreadable. */
    static JSONObject param(Request r) {
        try {
            String p = r.param("param", "");
            if (p.contains("%")) {
                p = URLDecoder.decode(p, "UTF-8");
            }
            String plain = AesCrypto.decrypt(p, com.ivideo.security.SecurityUtils.getBaseKey());
            return plain == null ? null : JSON.parseObject(plain);
        } catch (Exception e) {
            return null;
        }
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** The code goes out by "SMS": the server's log, as a gateway would send it. */
    static void sms(String phone, String code) {
        System.out.println("[sms] to " + phone + ": your code is " + code);
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static JSONObject sendLoginCode(Accounts a, Request r) {
        JSONObject p = param(r);
        String phone = p == null ? null : p.getString("telephone");
        if (!validPhone(phone)) {
            return fail(1119, "bad telephone");
        }
        String code = newCode();
        a.smsCodes.put(phone, code);
        sms(phone, code);
        return ok(new JSONObject());
    }

    static JSONObject sendRegisterCode(Accounts a, AccountState st, Request r) {
        JSONObject p = param(r);
        String phone = p == null ? null : p.getString("telephone");
        if (!validPhone(phone)) {
            return fail(1119, "bad telephone");
        }
        if (a.byPhone.containsKey(phone)) {
            return fail(1116, "telephone already registered");
        }
        String code = newCode();
        st.registerCodes.put(phone, code);
        sms(phone, code);
        return ok(new JSONObject());
    }

    /** The code alone names the telephone it was sent to; that telephone may then register. */
    static JSONObject verifyRegisterCode(Accounts a, AccountState st, Request r) {
        String code = r.param("code", "");
        for (java.util.Map.Entry<String, String> e : st.registerCodes.entrySet()) {
            if (e.getValue().equals(code)) {
                st.registerCodes.remove(e.getKey());
                a.verifiedPhones.add(e.getKey());
                JSONObject result = new JSONObject();
                result.put("telephone", e.getKey());
                return ok(result);
            }
        }
        return fail(1118, "wrong code");
    }

    /** A captcha image of 4 characters; its session (new, or the one the request carries) goes out as a cookie. */
    static Object captcha(AccountState st, Request r) throws Exception {
        String session = r.cookie("captcha");
        if (session == null) {
            session = Long.toHexString(RANDOM.nextLong());
        }
        r.setCookie("captcha", session);
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        st.captchas.put(session, text.toString());
        // what the user reads off the image, for a screen that shows no pictures (the start command)
        System.out.println("[captcha] " + text);
        r.contentType("image/png");
        return picture(100, 50, Color.WHITE, Color.DARK_GRAY, text.toString());
    }

    /** An account's own picture (/avatar/ID.png): the first letter of its nickname on a colour of its own. */
    static Object avatar(Accounts a, Request r) throws Exception {
        Accounts.User u = a.byId.get(Long.parseLong(r.path.replaceAll(".*/|\\.png$", "")));
        if (u == null) {
            r.status(404);
            return fail(404, "no such account");
        }
        r.contentType("image/png");
        return picture(120, 120, new Color(Long.hashCode(u.id * 2654435761L) & 0xffffff), Color.WHITE, u.json.getString("nickname").substring(0, 1).toUpperCase());
    }

    /** A PNG picture of a text on a plain ground. */
    static byte[] picture(int width, int height, Color ground, Color ink, String text) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(ground);
        g.fillRect(0, 0, width, height);
        g.setColor(ink);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height * 28 / 50));
        g.drawString(text, width / 8, height * 36 / 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JSONObject applyReset(Accounts a, AccountState st, Request r) {
        JSONObject p = param(r);
        String session = r.cookie("captcha");
        if (p == null || session == null) {
            return fail(1120, "captcha expired");
        }
        String expected = st.captchas.remove(session);
        if (expected == null || !expected.equalsIgnoreCase(p.getString("verify_code"))) {
            return fail(1120, "wrong captcha");
        }
        String phone = p.getString("telephone");
        if (!a.byPhone.containsKey(phone)) {
            return fail(3010, "no such account");
        }
        String code = newCode();
        a.smsCodes.put(phone, code);
        st.resetPhones.put(session, phone);
        sms(phone, code);
        return ok(new JSONObject());
    }

    static JSONObject checkResetCode(Accounts a, AccountState st, Request r) {
        JSONObject p = param(r);
        String phone = st.resetPhones.get(String.valueOf(r.cookie("captcha")));
        if (p == null || phone == null || !p.getString("code").equals(a.smsCodes.get(phone))) {
            return fail(1118, "wrong code");
        }
        return ok(new JSONObject());
    }

    static JSONObject resetPassword(Accounts a, AccountState st, Request r) {
        String session = String.valueOf(r.cookie("captcha"));
        String phone = st.resetPhones.get(session);
        String code = r.param("code", "");
        if (phone == null || !code.equals(a.smsCodes.get(phone))) {
            return fail(1118, "wrong code");
        }
        String encrypted = r.param("new_password", "");
        try {
            if (encrypted.contains("%")) {
                encrypted = URLDecoder.decode(encrypted, "UTF-8");
            }
        } catch (Exception ignored) {
            // kept as sent
        }
        String password = AesCrypto.decrypt(encrypted, com.ivideo.security.SecurityUtils.getBaseKey());
        if (password == null || password.length() < 6 || password.length() > 20) {
            return fail(1117, "password must be 6 to 20 characters");
        }
        a.byPhone.get(phone).password = password;
        a.smsCodes.remove(phone);
        st.resetPhones.remove(session);
        return ok(new JSONObject());
    }

    // ---- wallet ----

    /** The balance, encrypted with the second base key as the app reads it. */
    static JSONObject balance(StubServer s, AccountState st, Wallet w, Request r) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        JSONObject m = new JSONObject();
        m.put("balance", w.balance(uid));
        m.put("balance_charge", w.balance(uid));
        m.put("balance_frozen", 0);
        m.put("balance_reward", st.income.getOrDefault(uid, 0));
        m.put("value_time", System.currentTimeMillis() / 1000);
        return ok(AesCrypto.encrypt(m.toJSONString(), com.ivideo.security.SecurityUtils.getBaseTwoKey()));
    }

    static JSONObject newOrder(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        int vcoin = r.intParam("vcoin", 0);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        if (vcoin < 100) {
            return fail(1301, "at least 100 coins");
        }
        return ok(order(st, uid, vcoin));
    }

    /** A new order of vcoin coins for the user, kept by its id, unpaid (state 1). */
    static JSONObject order(AccountState st, long uid, int vcoin) {
        JSONObject order = new JSONObject();
        String id = "R" + System.currentTimeMillis() + st.nextOrder.getAndIncrement();
        long now = System.currentTimeMillis() / 1000;
        order.put("order_id", id);
        order.put("user_id", uid);
        order.put("vcoin", vcoin);
        order.put("money", vcoin / COINS_PER_YUAN);
        order.put("time", now);
        order.put("expire_time", now + 1800);
        order.put("state", 1);
        order.put("rechg_type", 0);
        st.orders.put(id, order);
        return order;
    }

    /**
     * A purchase (order_type 7: the VIP card content_id at vcoin) ordered and paid in one step by Alipay (2) or
     * WeChat (4): the order with that way's pay fields; like a recharge it stays unpaid until a payment service says.
     */
    static JSONObject businessOrder(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        int type = r.intParam("type", 0);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        if ((type != 2 && type != 4) || r.intParam("vcoin", 0) <= 0) {
            return fail(1301, "pay by Alipay or WeChat, at a price");
        }
        JSONObject order = order(st, uid, r.intParam("vcoin", 0));
        order.put("order_type", r.intParam("order_type", 0));
        order.put("content_id", r.param("content_id", ""));
        order.put("rechg_type", type);
        JSONObject result = payFields(order, type);
        result.putAll(order);
        return ok(result);
    }

    /** Chooses how to pay: Alipay (2) gets a trade string, WeChat (4) its pay fields; the order stays unpaid until paid. */
    static JSONObject surePay(StubServer s, AccountState st, Request r) {
        JSONObject order = st.orders.get(r.param("order_id", ""));
        if (order == null || order.getLongValue("user_id") != uid(s, r)) {
            return fail(1302, "no such order");
        }
        int type = r.intParam("type", 0);
        order.put("rechg_type", type);
        return ok(payFields(order, type));
    }

    /** What the app pays an order with: Alipay (2) a trade string, WeChat (4) its pay request fields. */
    static JSONObject payFields(JSONObject order, int type) {
        JSONObject result = new JSONObject();
        if (type == 2) {
            result.put("id", order.getString("order_id"));
            result.put("trade_info", "out_trade_no=" + order.getString("order_id") + "&total_amount=" + order.getIntValue("money"));
        } else if (type == 4) {
            result.put("id", order.getString("order_id"));
            result.put("appid", "");
            result.put("partnerid", "");
            result.put("prepayid", "wx" + order.getString("order_id"));
            result.put("package", "Sign=WXPay");
            result.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            result.put("sign", "");
        }
        return result;
    }

    /** State 2 only when a payment service confirmed the order; none does here, so orders stay 1. */
    static JSONObject checkOrder(StubServer s, AccountState st, Request r) {
        JSONObject order = st.orders.get(r.param("order_id", ""));
        if (order == null || order.getLongValue("user_id") != uid(s, r)) {
            return fail(1302, "no such order");
        }
        JSONObject result = new JSONObject();
        result.put("id", order.getString("order_id"));
        result.put("state", order.getIntValue("state"));
        return ok(result);
    }

    static JSONObject page(List<JSONObject> all, Request r) {
        int page = Math.max(1, r.intParam("page", 1));
        int per = Math.max(1, r.intParam("per_page", 10));
        int from = Math.min(all.size(), (page - 1) * per);
        int to = Math.min(all.size(), from + per);
        JSONObject result = new JSONObject();
        result.put("list", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        result.put("has_more", to < all.size());
        return ok(result);
    }

    static JSONObject rechargeList(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : st.orders.values()) {
            if (o.getLongValue("user_id") == uid && !o.containsKey("order_type")) {
                mine.add(o);
            }
        }
        mine.sort((x, y) -> Long.compare(y.getLongValue("time"), x.getLongValue("time")));
        return page(mine, r);
    }

    static JSONObject chargeList(StubServer s, AccountState st, Request r) {
        return page(st.consumptionOf(uid(s, r)), r);
    }

    static JSONObject bindInfo(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        JSONObject b = st.bindings.get(uid);
        return ok(b == null ? new JSONObject() : b);
    }

    static JSONObject bindAlipay(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        String account = r.param("alipay_uid", "");
        String name = r.param("alipay_name", "");
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        if (account.isEmpty() || name.isEmpty()) {
            return fail(1303, "account and name needed");
        }
        JSONObject b = new JSONObject();
        b.put("alipay_uid", account);
        b.put("alipay_name", name);
        b.put("alipay_email", r.param("alipay_email", ""));
        st.bindings.put(uid, b);
        return ok(b);
    }

    /** Takes coins from the income into a withdrawal waiting for review (status 0). */
    static JSONObject withdraw(StubServer s, AccountState st, Request r) {
        long uid = uid(s, r);
        int vcoin = r.intParam("vcoin", 0);
        if (uid <= 0) {
            return fail(1001, "not logged in");
        }
        JSONObject b = st.bindings.get(uid);
        if (b == null) {
            return fail(1304, "bind an Alipay account first");
        }
        synchronized (st) {
            int have = st.income.getOrDefault(uid, 0);
            if (vcoin <= 0 || vcoin > have) {
                return fail(1305, "not enough income");
            }
            st.income.put(uid, have - vcoin);
        }
        JSONObject w = new JSONObject();
        w.put("vcoin", vcoin);
        w.put("money", vcoin * 100 / COINS_PER_YUAN);
        w.put("status", 0);
        w.put("cashout_type", r.intParam("type", 1));
        w.put("alipay_uid", b.getString("alipay_uid"));
        w.put("time", System.currentTimeMillis() / 1000);
        st.withdrawalsOf(uid).add(0, w);
        return ok(w);
    }

    static JSONObject withdrawList(StubServer s, AccountState st, Request r) {
        return page(st.withdrawalsOf(uid(s, r)), r);
    }
}

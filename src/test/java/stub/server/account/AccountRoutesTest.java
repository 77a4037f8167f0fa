package stub.server.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ivideo.security.SecurityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The account screens' server calls as the app makes them (AES "param" and password fields, the
 * session and captcha cookies): register with an SMS code, log in and out, reset a password,
 * and a recharge that no payment confirms.
 */
public class AccountRoutesTest {

    private StubServer server;
    private String cookie;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(String path, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return JSON.parseObject(bytes.toString("UTF-8"));
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The app's "param": URL-encoded AES of the JSON with the chat key. */
    private static String param(Object... kv) throws Exception {
        return URLEncoder.encode(AesCrypto.encrypt(JSON.toJSONString(params(kv)), SecurityUtils.getBaseKey()), "UTF-8");
    }

    private static String password(String plain) {
        return AesCrypto.encrypt(plain, SecurityUtils.getBaseKey());
    }

    private void register(String phone, String pw) throws Exception {
        assertEquals(0, post("/api/user/send_code_before_register_vs", params("param", param("telephone", phone))).getIntValue("code"));
        String code = server.state(AccountState.class).registerCodes.get(phone);
        assertEquals(0, post("/api/user/verify_code_before_register", params("code_type", 0, "code", code)).getIntValue("code"));
        JSONObject user = post("/api/user/register", params("sex", 1, "password", password(pw), "birthday", "1990-01-01",
                "invite_code", "", "telephone", phone)).getJSONObject("result");
        assertEquals(phone, user.getString("telephone"));
    }

    @Test
    public void registeredUserLogsInAndOut() throws Exception {
        register("13800000001", "secret12");
        long id = post("/api/user/get_user_info", params()).getJSONObject("result").getLongValue("id");
        assertTrue(id > 0);

        post("/api/user/logout", params());
        assertEquals(1001, post("/api/user/get_user_info", params()).getIntValue("code"));

        cookie = null;
        assertEquals(1102, post("/api/user/login", params("telephone", "13800000001", "password", password("wrong1"))).getIntValue("code"));
        JSONObject ok = post("/api/user/login", params("telephone", "13800000001", "password", password("secret12")));
        assertEquals(id, ok.getJSONObject("result").getLongValue("id"));
        assertEquals(id, post("/api/user/get_user_info", params()).getJSONObject("result").getLongValue("id"));
    }

    @Test
    public void registrationNeedsACheckedCodeAndANewPhone() throws Exception {
        assertEquals(1118, post("/api/user/register", params("sex", 1, "password", password("secret12"),
                "telephone", "13800000002")).getIntValue("code"));
        assertEquals(1118, post("/api/user/verify_code_before_register", params("code", "000000x")).getIntValue("code"));
        register("13800000002", "secret12");
        cookie = null;
        assertEquals(1116, post("/api/user/send_code_before_register_vs", params("param", param("telephone", "13800000002"))).getIntValue("code"));
        assertEquals(1119, post("/api/user/send_code_vs", params("param", param("telephone", "123"))).getIntValue("code"));
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        assertEquals(0, post("/api/user/send_code_vs", params("param", param("telephone", "13800000003"))).getIntValue("code"));
        String code = server.state(Accounts.class).smsCodes.get("13800000003");
        assertEquals(1118, post("/api/user/login_by_code", params("telephone", "13800000003", "code", "x" + code)).getIntValue("code"));
        JSONObject user = post("/api/user/login_by_code", params("telephone", "13800000003", "code", code)).getJSONObject("result");
        assertEquals("13800000003", user.getString("telephone"));
    }

    @Test
    public void passwordResetNeedsCaptchaAndCode() throws Exception {
        register("13800000004", "oldpass1");
        cookie = null;
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + "/api/user/verify_code").openConnection();
        assertEquals("image/png", c.getContentType());
        cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        String captcha = server.state(AccountState.class).captchas.get(cookie.substring("captcha=".length()));
        assertNotNull(captcha);

        assertEquals(1120, post("/api/user/apply_reset_password_vs", params("param", param("verify_code", "????", "telephone", "13800000004"))).getIntValue("code"));
        c = (HttpURLConnection) new URL(server.httpUrl() + "/api/user/verify_code").openConnection();
        c.setRequestProperty("Cookie", cookie);
        c.getResponseCode();
        captcha = server.state(AccountState.class).captchas.get(cookie.substring("captcha=".length()));
        assertEquals(0, post("/api/user/apply_reset_password_vs", params("param", param("verify_code", captcha, "telephone", "13800000004"))).getIntValue("code"));
        String code = server.state(Accounts.class).smsCodes.get("13800000004");
        assertEquals(0, post("/api/user/check_code_vs", params("param", param("type", 1, "code", code))).getIntValue("code"));
        assertEquals(0, post("/api/user/reset_password", params("type", 1, "new_password", password("newpass1"), "code", code)).getIntValue("code"));

        cookie = null;
        assertEquals(1102, post("/api/user/login", params("telephone", "13800000004", "password", password("oldpass1"))).getIntValue("code"));
        assertEquals(0, post("/api/user/login", params("telephone", "13800000004", "password", password("newpass1"))).getIntValue("code"));
    }

    @Test
    public void rechargeStaysUnpaidAndWithdrawalNeedsIncome() throws Exception {
        register("13800000005", "secret12");
        JSONObject order = post("/api/account/generate_order_info", params("client", 2, "vcoin", 600)).getJSONObject("result");
        assertEquals(6, order.getIntValue("money"));
        String id = order.getString("order_id");
        assertEquals(0, post("/api/account/sure_pay", params("type", 2, "order_id", id)).getIntValue("code"));
        assertEquals(1, post("/api/account/check_order_info", params("order_id", id)).getJSONObject("result").getIntValue("state"));

        String balance = post("/api/account/get_balance_code", params()).getString("result");
        assertEquals(0, JSON.parseObject(AesCrypto.decrypt(balance, SecurityUtils.getBaseTwoKey())).getIntValue("balance"));

        assertEquals(1304, post("/api/account/withdraw", params("type", 1, "vcoin", 100)).getIntValue("code"));
        post("/api/account/update_alipay_bind_info", params("alipay_uid", "13800000005", "alipay_name", "Li"));
        assertEquals(1305, post("/api/account/withdraw", params("type", 1, "vcoin", 100)).getIntValue("code"));
        assertTrue(post("/api/account/get_withdraw_info", params()).getJSONObject("result").getJSONArray("list").isEmpty());
    }
}

package stub.server.start;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import crypto.AesCrypto;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend rules the start part rests on: the address strategy, gifts paid with coins, free messages. */
public class StartRoutesTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + path).openConnection();
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void strategyAnswersAnEncryptedAddressSetOfThisServerAndRefusesAnUnreadableRequest() throws Exception {
        String param = URLEncoder.encode(AesCrypto.encrypt("{\"version\":1,\"user_id\":7}", Routes.key(1)), "UTF-8");
        JSONObject answer = get("/api/strategy/get_st_lover?param=" + URLEncoder.encode(param, "UTF-8"));
        JSONObject strategy = JSONObject.parseObject(AesCrypto.decrypt(answer.getString("result"), Routes.key(1)));
        assertEquals(2, strategy.getIntValue("force"));
        assertTrue(strategy.getLongValue("time") > System.currentTimeMillis());
        JSONObject model = strategy.getJSONArray("models").getJSONObject(0);
        assertEquals(strategy.getIntValue("priority"), model.getIntValue("id"));
        assertEquals(server.httpUrl().replace("http://", ""), model.getString("www"));

        assertEquals(400, get("/api/strategy/get_st_lover?param=nonsense").getIntValue("code"));
    }

    @Test
    public void giftsCostCoinsThatMoveToTheReceiverAndRewardedVideosStopAtTheDailyLimit() throws Exception {
        JSONObject page = get("/api/synch/get_gift_list_v2?page=1&per_page=2").getJSONObject("result");
        assertEquals(2, page.getJSONArray("list").size());
        assertTrue(page.getBooleanValue("has_more"));
        JSONObject heart = page.getJSONArray("list").getJSONObject(1);
        String send = "/api/account/reward_resource_code?user_id=1&income_uid=2&synch_video_id=" + heart.getString("id");

        assertEquals(8304, get(send).getIntValue("code"));

        for (int i = 0; i < Wallet.REWARD_VIDEOS_A_DAY; i++) {
            assertEquals(Wallet.REWARD_VIDEO_COINS, get("/api/synch/reward_video_task?user_id=1").getJSONObject("result").getIntValue("coin"));
        }
        assertEquals(8400, get("/api/synch/reward_video_task?user_id=1").getIntValue("code"));

        JSONObject sent = get(send);
        JSONObject charge = JSONObject.parseObject(AesCrypto.decrypt(sent.getString("result"), Routes.key(2)));
        int price = heart.getIntValue("price");
        assertEquals(price, charge.getIntValue("balance_charge"));
        Wallet wallet = server.state(Wallet.class);
        assertEquals(Wallet.REWARD_VIDEOS_A_DAY * Wallet.REWARD_VIDEO_COINS - price, wallet.balance(1));
        assertEquals(price, wallet.balance(2));
        assertFalse(wallet.spend(2, price + 1));
    }

    @Test
    public void freeMessageQuotaIsEncryptedAndNeedsAUser() throws Exception {
        JSONObject quota = JSONObject.parseObject(AesCrypto.decrypt(get("/api/room/get_free_coin_code?user_id=3").getString("result"), Routes.key(1)));
        assertEquals(StartState.FREE_MESSAGES_A_DAY, quota.getIntValue("num"));
        assertEquals(401, get("/api/room/get_free_coin_code").getIntValue("code"));
    }
}

package stub.server.share;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend rules behind the wall: content and its lists, follows, paid share requests, complaints. */
public class ShareRoutesTest {
    private StubServer server;
    private long anchor;
    private long viewer;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        Accounts accounts = server.state(Accounts.class);
        anchor = accounts.create("13800000001", "pw").id;
        viewer = accounts.create("13800000002", "pw").id;
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void publishedContentPagesTopicsAndHotListsThenOnlyItsOwnerDeletesIt() throws Exception {
        String first = get("/api/synch/publish_content?user_id=" + anchor + "&type=3&title=a+long+enough+title&topic=games")
                .getJSONObject("result").getString("id");
        get("/api/synch/publish_content?user_id=" + anchor + "&type=2&title=pictures&topic=games&pictures=%5B%22http%3A%2F%2Fh%2F1.png%22%5D");
        get("/api/synch/publish_content?user_id=" + viewer + "&type=1&title=video&topic=travel&cover_url=c&video_url=v");
        assertEquals(400, get("/api/synch/publish_content?user_id=" + anchor + "&type=3&title=").getIntValue("code"));

        JSONObject page1 = get("/api/synch/my_contents?user_id=" + anchor + "&per_page=1&page=1").getJSONObject("result");
        assertEquals(1, page1.getJSONArray("list").size());
        assertTrue(page1.getBooleanValue("has_more"));
        JSONObject page2 = get("/api/synch/my_contents?user_id=" + anchor + "&per_page=1&page=2").getJSONObject("result");
        assertFalse(page2.getBooleanValue("has_more"));
        assertEquals(first, page2.getJSONArray("list").getJSONObject(0).getString("id"));

        JSONObject topic = get("/api/synch/hot_topics?per_page=20&page=1").getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("games", topic.getString("topic_name"));
        assertEquals(2, topic.getIntValue("play_times"));
        // b_rank type 2 lists the pictures only, and listing counts as a view.
        JSONObject hot = get("/api/news/b_rank?type=2").getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("pictures", hot.getString("title"));
        assertEquals("http://h/1.png", hot.getString("image_url"));
        assertEquals(2, get("/api/news/b_rank?type=2").getJSONObject("result").getJSONArray("list").getJSONObject(0).getIntValue("view_num"));

        assertEquals(403, get("/api/synch/delete_content?user_id=" + viewer + "&content_id=" + first).getIntValue("code"));
        assertEquals(0, get("/api/synch/delete_content?user_id=" + anchor + "&content_id=" + first).getIntValue("code"));
        assertEquals(404, get("/api/synch/delete_content?user_id=" + anchor + "&content_id=" + first).getIntValue("code"));
    }

    @Test
    public void followsBecomeMutualAndShowInTheAnchorProfile() throws Exception {
        assertEquals(0, get("/api/synch/follow?user_id=" + viewer + "&follow_uid=" + anchor).getJSONObject("result").getIntValue("is_mutual"));
        assertEquals(1, get("/api/synch/follow?user_id=" + anchor + "&follow_uid=" + viewer).getJSONObject("result").getIntValue("is_mutual"));
        JSONObject info = get("/api/synchos/anchor_info?user_id=" + viewer + "&anchor_uid=" + anchor).getJSONObject("result");
        assertEquals(1, info.getIntValue("fans"));
        assertEquals(1, info.getIntValue("isMutual"));
        get("/api/synch/unfollow?user_id=" + viewer + "&follow_uid=" + anchor);
        info = get("/api/synchos/anchor_info?user_id=" + viewer + "&anchor_uid=" + anchor).getJSONObject("result");
        assertEquals(0, info.getIntValue("fans"));
        assertEquals(0, info.getIntValue("isFollow"));
        assertEquals(404, get("/api/synchos/anchor_info?user_id=" + viewer + "&anchor_uid=999999").getIntValue("code"));
    }

    @Test
    public void anEncryptedBidOpensAShareWhoseResultAndComplaintBelongToItsParties() throws Exception {
        JSONObject bid = new JSONObject();
        bid.put("anchor_uid", anchor);
        bid.put("synch_type", 3);
        bid.put("price", 12);
        byte[] key = Arrays.copyOf(com.ivideo.security.SecurityUtils.getBaseOneKey().getBytes(StandardCharsets.UTF_8), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String param = URLEncoder.encode(Base64.getEncoder().encodeToString(c.doFinal(bid.toJSONString().getBytes(StandardCharsets.UTF_8))), "UTF-8");
        JSONObject share = get("/api/synch/chat_bid2?user_id=" + viewer + "&param=" + URLEncoder.encode(param, "UTF-8")).getJSONObject("result");
        assertEquals(3, share.getJSONObject("synch_rule").getIntValue("type"));
        assertEquals(12, share.getJSONObject("synch_rule").getIntValue("renewPrice"));
        String history = share.getString("history_id");

        JSONObject result = get("/api/synch/synch_result?history_id=" + history).getJSONObject("result");
        assertEquals(anchor, result.getLongValue("anchorUserId"));
        // A share with oneself, or one that cannot be read, is refused.
        assertEquals(8304, get("/api/synch/chat_by_time?user_id=" + anchor + "&anchor_uid=" + anchor + "&type=1&price=5").getIntValue("code"));
        assertEquals(400, get("/api/synch/chat_bid2?user_id=" + viewer + "&param=garbage").getIntValue("code"));

        long stranger = server.state(Accounts.class).create("13800000003", "pw").id;
        assertEquals(404, get("/api/synch/synch_appeal?user_id=" + stranger + "&history_id=" + history + "&reason=1&description=x").getIntValue("code"));
        assertEquals(400, get("/api/synch/synch_appeal?user_id=" + viewer + "&history_id=" + history + "&reason=1").getIntValue("code"));
        assertEquals(0, get("/api/synch/synch_appeal?user_id=" + viewer + "&history_id=" + history + "&reason=2&description=no+screen").getIntValue("code"));
        assertEquals(anchor, server.state(ShareState.class).complaints.get(0).getLongValue("against"));
    }

    @Test
    public void bidsAddUpPerBidderAndTheCompeteListRanksThem() throws Exception {
        assertEquals(5, Routes.onBid(server, viewer, "w9", 5).getIntValue("total_vcoin"));
        Routes.onBid(server, anchor, "w9", 8);
        assertEquals(11, Routes.onBid(server, viewer, "w9", 6).getIntValue("total_vcoin"));
        JSONObject top = get("/api/synch/compete_list?wall_id=w9&per_page=20&page=1").getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals(viewer, top.getLongValue("userId"));
        assertEquals(11, top.getIntValue("bid"));
        assertEquals(0, get("/api/synch/compete_list?wall_id=none&per_page=20&page=1").getJSONObject("result").getJSONArray("list").size());
    }
}

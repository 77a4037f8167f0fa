package stub.server.calls;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend rules behind the screen-share wall, paid-call charging and the cut-call ban. */
public class CallsRoutesTest {
    private StubServer server;
    private CallsState st;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        st = server.state(CallsState.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void backOnTheWallOnceThenAlreadyThereUntilRemoved() {
        JSONObject first = Routes.reuseWall(st, 7);
        assertEquals(0, first.getIntValue("code"));
        String history = first.getJSONObject("result").getString("history_id");
        assertEquals(1114, Routes.reuseWall(st, 7).getIntValue("code"));
        JSONObject detail = Routes.wallDetail(st, 7).getJSONObject("result");
        assertEquals(1, detail.getIntValue("status"));
        assertEquals(history, detail.getString("history_id"));
        assertEquals(0, Routes.removeFromWall(st, 7).getIntValue("code"));
        assertEquals(0, Routes.wallDetail(st, 7).getJSONObject("result").getIntValue("status"));
    }

    @Test
    public void renewalAddsASectionAndABrokenSessionIsUnfinished() {
        JSONObject rule = new JSONObject();
        rule.put("type", 1);
        rule.put("tpDuration", 600);
        CallsState.Session s = st.open(7, 8, rule);
        JSONObject renew = new JSONObject();
        renew.put("type", 6021);
        renew.put("history_id", s.historyId);
        renew.put("vcoin", 30);
        List<JSONObject> answers = Routes.onChargeMessage(server, 8, renew);
        assertEquals(6022, answers.get(0).getIntValue("type"));
        assertEquals(2, s.sections);

        assertEquals(1, Routes.unfinished(st, 8, null).getIntValue("code"));
        JSONObject broke = new JSONObject();
        broke.put("type", 6061);
        broke.put("history_id", s.historyId);
        broke.put("exception", 4);
        Routes.onChargeMessage(server, 8, broke);
        JSONObject model = Routes.unfinished(st, 8, null).getJSONObject("result");
        assertEquals(s.historyId, model.getString("historyId"));
        assertEquals(0, model.getIntValue("isAnchor"));
        assertEquals(1200, model.getIntValue("paidDuration"));
    }

    @Test
    public void fourthCutInADayBansAndOldCutsExpire() {
        long now = 1_000_000_000L;
        for (int i = 0; i < 3; i++) assertEquals(2, Routes.cutCall(st, 9, 0, now + i).getJSONObject("result").getIntValue("ban_type"));
        JSONObject ban = Routes.cutCall(st, 9, 0, now + 3).getJSONObject("result");
        assertEquals(1, ban.getIntValue("ban_type"));
        assertEquals(Routes.BAN_HOURS, ban.getIntValue("ban_hours"));
        assertTrue(st.bannedUntil.get(9L) > now);
        JSONObject later = Routes.cutCall(st, 9, 0, now + Routes.DAY_MS + 10).getJSONObject("result");
        assertEquals(2, later.getIntValue("ban_type"));
    }
}

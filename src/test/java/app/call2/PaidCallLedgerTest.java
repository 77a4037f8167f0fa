package app.call2;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.videocall.CalleePhone;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import stub.server.calls.CallsState;
import stub.server.core.Accounts;
import stub.server.start.Wallet;

import static org.junit.Assert.assertEquals;

/**
 * A paid call's time reaches the backend's ledger over the chat connection: the running duration (6041), then the
 * end, normal (6051, the session closed with its duration and paid from the caller's coins to the anchor's) or broken
 * off by a time-out (6061, kept to be continued).
 */
@RunWith(RobolectricTestRunner.class)
public class PaidCallLedgerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void durationsAndEndsReachTheLedger() throws Exception {
        Accounts.User me = CalleePhone.logInApp(server);
        ScreenShareController.getInstance().attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject rule = new JSONObject();
        rule.put("type", 1);
        rule.put("renewPrice", 10);
        rule.put("tpDuration", 60);
        CallsState ledger = server.state(CallsState.class);
        Wallet wallet = server.state(Wallet.class);
        wallet.add(me.id, 15);
        SynchChargeManager charge = SynchChargeManager.getInstance();

        CallsState.Session ended = ledger.open(me.id + 1, me.id, rule);
        charge.startCall(ended.historyId, rule.toJavaObject(SSWallRuleModel.class), false, false, null, true);
        charge.onWallActive();
        for (int s = 1; s <= 25; s++) charge.onElapsedTick(s);
        charge.stopCall(0);
        CalleePhone.waitFor(() -> ended.status == 1);
        assertEquals(25, ended.duration);
        CalleePhone.waitFor(() -> wallet.balance(me.id) == 5);
        assertEquals(10, wallet.balance(me.id + 1));
        charge.reset();

        CallsState.Session broken = ledger.open(me.id + 1, me.id, rule);
        charge.startCall(broken.historyId, rule.toJavaObject(SSWallRuleModel.class), false, false, null, true);
        charge.onWallActive();
        CalleePhone.waitFor(() -> broken.duration == 1);
        charge.stopCall(4);
        CalleePhone.waitFor(() -> broken.status == 2);
        assertEquals(4, broken.exception);
    }
}

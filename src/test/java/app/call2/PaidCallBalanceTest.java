package app.call2;

import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertTrue;

/**
 * A paid call's per-minute check: at each 30th second the caller's balance must cover the time so far plus the next
 * minute at the renew price, else the call is stopped with the "balance too low" toast.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidCallBalanceTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    private static SSWallRuleModel perMinute(int price) {
        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setRenewPrice(price);
        rule.setTpDuration(60);
        return rule;
    }

    @Test
    public void anEmptyWalletStopsTheCaller() throws Exception {
        server.state(Accounts.class).create("13900000011", "secret-11");
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000011", "secret-11", ok -> loggedIn[0] = ok);
        assertTrue(within(10000, () -> loggedIn[0]));
        String refusal = RuntimeEnvironment.getApplication().getString(R.string.ii);
        SynchChargeManager charge = SynchChargeManager.getInstance();

        charge.startCall("h-caller", perMinute(10), false, false, null, true);
        charge.onWallActive();
        charge.onElapsedTick(29);
        charge.onElapsedTick(30);
        assertTrue(within(10000, () -> refusal.equals(ShadowToast.getTextOfLatestToast())));
    }
}

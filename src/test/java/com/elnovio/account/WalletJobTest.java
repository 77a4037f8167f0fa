package com.elnovio.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.pay.PayActivity;
import com.elnovio.baseframework.http.HttpRequest;
import com.elnovio.lover.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.account.AccountState;
import stub.server.start.Wallet;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet against the backend: balance and income shown, the records its row names, a recharge that ends unpaid,
 * binding Alipay and withdrawing.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    private StubServer server;
    private long uid;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        uid = Backend.logIn(server, "13900000021");
        server.state(Wallet.class).add(uid, 1500);
        server.state(AccountState.class).income.put(uid, 250);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void walletShowsTheBalanceAndTheIncome() throws Exception {
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(until(() -> text(wallet, R.id.F0).equals("1,500")));
        assertEquals("250 " + wallet.getString(R.string.P3), text(wallet, R.id.H0));
    }

    @Test
    public void theRecordsRowOpensTheRecordsItNames() {
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().get();
        wallet.findViewById(R.id.gv).performClick();
        Intent records = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BillListActivity list = Robolectric.buildActivity(BillListActivity.class, records).setup().get();
        assertEquals(text(wallet, R.id.gv), text(list, R.id.title_text));
    }

    @Test
    public void anAlipayRechargeEndsUnpaidAndLeavesTheBalance() throws Exception {
        AccountSaleActivity sale = Robolectric.buildActivity(AccountSaleActivity.class).setup().get();
        GridView grid = sale.findViewById(R.id.m2);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        sale.findViewById(R.id.l2).performClick();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent payIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        JSONObject order = server.state(AccountState.class).orders.values().iterator().next();
        assertEquals(1000, order.getIntValue("vcoin"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        ListView ways = pay.findViewById(R.id.pay_way_list);
        ways.getAdapter().getView(2, null, ways).performClick();
        pay.findViewById(R.id.pay_way_button).performClick();
        String failed = pay.getString(R.string.pay_failed);
        assertTrue(until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(2, order.getIntValue("rechg_type"));
        assertEquals(1, order.getIntValue("state"));
        assertEquals(1500, server.state(Wallet.class).balance(uid));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aClearedAmountIsNotSubmittedWithItsOldValue() throws Exception {
        AccountSaleActivity sale = Robolectric.buildActivity(AccountSaleActivity.class).setup().get();
        EditText amount = sale.findViewById(R.id.n2);
        amount.setText("500");
        amount.setText("");
        sale.findViewById(R.id.l2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值金币最低100枚(1元)", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state(AccountState.class).orders.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withdrawingNeedsABoundAlipayAndStaysWithinTheIncome() throws Exception {
        AccountState st = server.state(AccountState.class);
        WithDrawActivity screen = Robolectric.buildActivity(WithDrawActivity.class, new Intent().putExtra("income", 250)).setup().get();
        EditText amount = screen.findViewById(R.id.Bv);
        amount.setText("100");
        screen.findViewById(R.id.ov).performClick();
        assertTrue(until(() -> screen.getString(R.string.Mo).equals(ShadowToast.getTextOfLatestToast())));

        screen.findViewById(R.id.nv).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.bt)).setText("Zhang San");
        ((EditText) bind.findViewById(R.id.Us)).setText("13900000021");
        bind.findViewById(R.id.Xs).performClick();
        assertTrue(until(() -> !bind.isShowing() && st.bindings.containsKey(uid)));
        assertEquals("13900000021", st.bindings.get(uid).getString("alipay_uid"));

        // the screen reloads the binding after the bind; until it has, a tap still asks to bind
        amount.setText("300");
        assertTrue(until(() -> screen.findViewById(R.id.ov).performClick()
                && screen.getString(R.string.Lo).equals(ShadowToast.getTextOfLatestToast())));
        amount.setText("200");
        screen.findViewById(R.id.ov).performClick();
        assertTrue(until(() -> st.withdrawalsOf(uid).size() == 1));
        assertEquals(200, st.withdrawalsOf(uid).get(0).getIntValue("vcoin"));
        assertEquals(50, (int) st.income.get(uid));
    }

    @Test
    public void aGetWithItsOwnCookieKeepsItsQuery() throws Exception {
        server.route("/echo", r -> r.params + " " + r.header("Cookie"));
        HttpRequest get = new HttpRequest(0, server.httpUrl() + "/echo", null, null);
        get.params().put("a", "1").put("cookie", "session=s1");
        assertEquals("{a=1} session=s1", new String(get.execute().data, "UTF-8"));
    }
}

package com.elnovio.setting.login;

import android.os.Looper;

import com.elnovio.account.Backend;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.customview.login.VerifyCodeView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.util.LoginTimeCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's SMS path: agree, switch to the code, get a code, enter it, logged in and closed; log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private LoginActivity openWithCodeSent() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TelephoneEditTextView) activity.findViewById(R.id.dd)).setTelephoneText("13900000003");
        click(activity, R.id.gd);
        click(activity, R.id.ad);
        click(activity, R.id.cd);
        assertTrue(until(() -> server.state(Accounts.class).smsCodes.containsKey("13900000003")));
        return activity;
    }

    @Test
    public void smsCodeLogsInAndClosesTheScreenAfterAWrongCode() throws Exception {
        LoginActivity activity = openWithCodeSent();
        Accounts accounts = server.state(Accounts.class);
        String code = accounts.smsCodes.get("13900000003");
        VerifyCodeView codeInput = activity.findViewById(R.id.md);
        SessionManager session = SessionManager.getInstance();

        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        assertFalse(until(session::isLoggedIn));
        assertFalse(activity.isFinishing());

        codeInput.setText(code);
        assertTrue(until(session::isLoggedIn));
        assertTrue(until(activity::isFinishing));
        assertEquals("13900000003", session.getLastLoginName());
        assertTrue(accounts.smsCodes.isEmpty());
    }

    @Test
    public void aCodeTypedAfterUntickingThePolicyDoesNotLogIn() throws Exception {
        LoginActivity activity = openWithCodeSent();
        Accounts accounts = server.state(Accounts.class);
        LoginTimeCache.lastSmsTime = 0; // the other case's first code asks no captcha
        Thread.sleep(1100); // the box takes one tap a second
        click(activity, R.id.gd);

        ((VerifyCodeView) activity.findViewById(R.id.md)).setText(accounts.smsCodes.get("13900000003"));
        assertFalse(until(SessionManager.getInstance()::isLoggedIn));
        assertFalse(activity.isFinishing());
    }
}

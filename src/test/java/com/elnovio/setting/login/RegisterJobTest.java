package com.elnovio.setting.login;

import android.widget.EditText;

import com.elnovio.account.Backend;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.customview.login.VerifyCodeView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.account.AccountState;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering on the register screen: agree, get a code, enter it, fill the details, registered and logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aNewTelephoneRegistersWithItsNicknameAndIsLoggedIn() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TelephoneEditTextView) screen.findViewById(R.id.Pi)).setTelephoneText("13900000051");
        screen.findViewById(R.id.Oi).performClick();
        screen.findViewById(R.id.Si).performClick();
        AccountState st = server.state(AccountState.class);
        assertTrue(until(() -> screen.getString(R.string.nf).equals(ShadowToast.getTextOfLatestToast())));
        ((VerifyCodeView) screen.findViewById(R.id.Ri)).setText(st.registerCodes.get("13900000051"));
        Accounts accounts = server.state(Accounts.class);
        assertTrue(until(() -> accounts.verifiedPhones.contains("13900000051")));

        EditText password = screen.findViewById(R.id.Ii);
        ((EditText) screen.findViewById(R.id.Hi)).setText("Mia");
        screen.findViewById(R.id.Li).performClick();
        password.setText("12345");
        screen.findViewById(R.id.Di).performClick();
        assertEquals(screen.getString(R.string.rb), ShadowToast.getTextOfLatestToast());
        assertFalse(accounts.byPhone.containsKey("13900000051"));

        password.setText("secret12");
        screen.findViewById(R.id.Di).performClick();
        SessionManager session = SessionManager.getInstance();
        assertTrue(until(session::isLoggedIn));
        assertTrue(until(screen::isFinishing));
        assertEquals(1, shadowOf(screen).getResultCode());
        Accounts.User user = accounts.byPhone.get("13900000051");
        assertEquals("Mia", user.json.getString("nickname"));
        assertEquals(1, user.json.getIntValue("sex"));
        assertEquals(user.id, session.getUserId());
    }
}

package com.elnovio.setting.login;

import android.widget.EditText;

import com.elnovio.account.Backend;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.server.StubServer;
import stub.server.account.AccountState;
import stub.server.core.Accounts;

import static org.junit.Assert.assertTrue;

/** Password reset: a wrong picture code brings a new picture, and its right code then sends the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdJobTest {

    @Test
    public void theReloadedPicturesCodeIsTaken() throws Exception {
        StubServer server = Backend.start();
        try {
            server.state(Accounts.class).create("13900000094", "secret12");
            Map<String, String> captchas = server.state(AccountState.class).captchas;
            ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
            assertTrue(Backend.until(() -> captchas.size() == 1));
            ((TelephoneEditTextView) screen.findViewById(R.id.Zi)).setText("13900000094");
            EditText picture = screen.findViewById(R.id.Rs);

            picture.setText("wrong");
            screen.findViewById(R.id.bj).performClick();
            assertTrue(Backend.until(() -> captchas.size() == 1 && picture.getText().length() == 0));
            picture.setText(captchas.values().iterator().next());
            screen.findViewById(R.id.bj).performClick();
            assertTrue(Backend.until(() -> server.state(AccountState.class).resetPhones.containsValue("13900000094")));
        } finally {
            server.stop();
        }
    }
}

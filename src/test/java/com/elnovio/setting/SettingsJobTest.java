package com.elnovio.setting;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.elnovio.account.Backend;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.account.AccountState;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings that are kept: a switch in the local settings, a choice on the server, the network route in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private StubServer server;
    private Accounts.User user;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.logIn(server, "13900000031");
        user = server.state(Accounts.class).byPhone.get("13900000031");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theWifiImagesSwitchIsStoredAndShownAgain() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch wifi = settings.findViewById(R.id.Dl);
        boolean before = wifi.isChecked();
        wifi.performClick();
        assertEquals(!before, wifi.isChecked());
        int stored = before ? 0 : 1;
        assertTrue(until(() -> ImDbOpera.getInstance().getBooleaSetting("wifi_loading") == stored));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!before, ((Switch) again.findViewById(R.id.Dl)).isChecked());
    }

    @Test
    public void theFansVisibilityGoesToTheServerAndComesBack() throws Exception {
        FansSettingActivity fans = Robolectric.buildActivity(FansSettingActivity.class).setup().get();
        assertTrue(until(() -> ((CheckBox) fans.findViewById(R.id.show_all_check)).isChecked()));
        fans.findViewById(R.id.hide_all_item).performClick();
        assertTrue(until(() -> fans.getString(R.string.fans_setting_saved).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, user.json.getIntValue("set_hide"));

        FansSettingActivity again = Robolectric.buildActivity(FansSettingActivity.class).setup().get();
        assertTrue(until(() -> ((CheckBox) again.findViewById(R.id.hide_all_check)).isChecked()));
        assertFalse(((CheckBox) again.findViewById(R.id.show_all_check)).isChecked());
    }

    @Test
    public void cancellingTheChatServiceQuestionLeavesTheSwitchOff() throws Exception {
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        Switch chatService = general.findViewById(R.id.chat_service_switch);
        assertFalse(chatService.isChecked());
        chatService.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l5).performClick();
        assertFalse(chatService.isChecked());
    }

    @Test
    public void feedbackReachesTheServerAndIsThanked() throws Exception {
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.r)).setText("Please add dark mode");
        feedback.findViewById(R.id.q).performClick();
        assertTrue(until(feedback::isFinishing));
        assertEquals("Please add dark mode", server.state(AccountState.class).feedback.get(0).getString("content"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNetworkRouteIsKept() throws Exception {
        NetworkSettingActivity network = Robolectric.buildActivity(NetworkSettingActivity.class).setup().get();
        network.findViewById(R.id.Pf).performClick();
        assertEquals(1, DomainReplacer.getInstance().getReplaceDomainMode());
        assertTrue(((CheckBox) network.findViewById(R.id.Rf)).isChecked());
        assertFalse(((CheckBox) network.findViewById(R.id.Qf)).isChecked());
        assertEquals("1", app.util.PrefsStore.getString("replace_domain", ""));
    }
}

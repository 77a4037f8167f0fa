package com.elnovio.setting.verify;

import android.Manifest;

import com.elnovio.account.Backend;
import com.elnovio.lover.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice introduction: a clip under the minimum is refused, a longer one is uploaded and set on the profile. */
@RunWith(RobolectricTestRunner.class)
public class RecordVoiceJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.logIn(server, "13900000061");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLongEnoughClipIsUploadedAndSaved() throws Exception {
        RecordVoiceActivity screen = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        screen.findViewById(R.id.record_button).performClick();
        long shortEnd = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > shortEnd);
        screen.findViewById(R.id.record_button).performClick();
        assertEquals(screen.getString(R.string.voice_min_length) + "5s", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.record_button).performClick();
        long end = System.currentTimeMillis() + 6300;
        until(() -> System.currentTimeMillis() > end);
        screen.findViewById(R.id.record_button).performClick();
        screen.findViewById(R.id.record_confirm).performClick();
        assertTrue(until(screen::isFinishing));
        assertEquals(screen.getString(R.string.voice_save_success), ShadowToast.getTextOfLatestToast());

        Accounts.User user = server.state(Accounts.class).byPhone.get("13900000061");
        assertFalse(user.json.getString("v_url").isEmpty());
        assertTrue(user.json.getIntValue("v_duration") >= 6000);
    }

    @Test
    public void aClipOfTheMinimumLengthIsSaved() throws Exception {
        RecordVoiceActivity screen = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        screen.findViewById(R.id.record_button).performClick();
        long end = System.currentTimeMillis() + 5500;
        until(() -> System.currentTimeMillis() > end);
        screen.findViewById(R.id.record_button).performClick();
        screen.findViewById(R.id.record_confirm).performClick();
        assertTrue(until(screen::isFinishing));
        assertEquals(screen.getString(R.string.voice_save_success), ShadowToast.getTextOfLatestToast());
    }
}

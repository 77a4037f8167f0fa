package com.elnovio.interact;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import app.util.IntentLauncher;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user page: another user's profile comes from the backend and shows him as a stranger; an unknown user only gets a toast. */
@RunWith(RobolectricTestRunner.class)
public class UserPageJobTest {
    private static StubServer server;
    private static Accounts.User other;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start().useForApp();
        // The app keeps the address it was given first; tests of one run share it.
        URI uri = URI.create(server.httpUrl());
        AppConfig.host = uri.getHost() + ":" + uri.getPort();
        AppConfig.httpBaseUrl = server.httpUrl();
        AppConfig.serverAddress = AppConfig.host;
        Accounts accounts = server.state(Accounts.class);
        accounts.create("13900000041", "secret41");
        other = accounts.create("13900000042", "secret42");
        other.json.put("nickname", "Mira");
        other.json.put("country", "Chile");
        other.json.put("city", "Valparaiso");
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static InteractUserActivity openUserPage(long userId) throws Exception {
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000041", "secret41", ok -> loggedIn[0] = ok);
        idleUntil(() -> loggedIn[0]);
        assertTrue(loggedIn[0]);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startUserInteract(from, userId, 0, 0);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(InteractUserActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(InteractUserActivity.class, open).setup().get();
    }

    @Test
    public void anotherUsersPageShowsHimAsAStranger() throws Exception {
        InteractUserActivity page = openUserPage(other.id);
        TextView name = page.findViewById(R.id.ws);
        idleUntil(() -> "Mira".contentEquals(name.getText()));
        assertEquals("Mira", name.getText().toString());
        assertEquals("Chile Valparaiso", ((TextView) page.findViewById(R.id.ms)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ts).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.qs).getVisibility());
    }

    @Test
    public void anUnknownUserGetsOnlyAToast() throws Exception {
        InteractUserActivity page = openUserPage(99999);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.qf), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) page.findViewById(R.id.ws)).getText().toString());
    }
}

package com.elnovio.manager;

import android.os.Looper;

import com.elnovio.basic.AppConfig;
import com.elnovio.webview.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens' session calls through SessionManager against the backend replacement:
 * register, log out, log in with a wrong and the right password, refresh the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start().useForApp();
        URI uri = URI.create(server.httpUrl());
        AppConfig.host = uri.getHost() + ":" + uri.getPort();
        AppConfig.httpBaseUrl = server.httpUrl();
        SessionManager.getInstance().clearLoginState();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs a call and waits for its callback on the main thread. */
    private boolean await(java.util.function.Consumer<com.elnovio.webview.SessionHelper.BooleanCallback> call) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        call.accept(result::set);
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return Boolean.TRUE.equals(result.get());
    }

    @Test
    public void registerLogOutLogInAndRefresh() throws Exception {
        SessionManager session = SessionManager.getInstance();
        server.state(Accounts.class).verifiedPhones.add("13900000001");
        assertTrue(await(cb -> session.register(1, "secret12", "1990-01-01", "", "13900000001", null, cb)));
        assertTrue(session.isLoggedIn());
        long id = session.getUserId();
        assertTrue(id > 0);
        assertEquals("13900000001", session.getLastLoginName());

        assertTrue(await(session::logout));
        session.clearLoginState();
        assertFalse(session.isLoggedIn());
        assertEquals(SessionManager.SessionStatus.LOGOUT, session.getSessionStatus());

        assertFalse(await(cb -> session.loginByPassword("13900000001", "wrong12", cb)));
        assertFalse(session.isLoggedIn());
        assertTrue(await(cb -> session.loginByPassword("13900000001", "secret12", cb)));
        assertEquals(id, session.getUserId());

        server.state(Accounts.class).byId.get(id).json.put("nickname", "Mia");
        assertTrue(await(SessionManager::refreshUserInfo));
        assertEquals("Mia", session.getCurrentUser().getNickname());
    }

    @Test
    public void registrationWithoutACheckedCodeFails() throws Exception {
        SessionManager session = SessionManager.getInstance();
        assertFalse(await(cb -> session.register(1, "secret12", "1990-01-01", "", "13900000002", null, cb)));
        assertFalse(session.isLoggedIn());
        assertFalse(await(SessionManager::refreshUserInfo));
    }
}

package com.elnovio.im.chat;

import com.elnovio.manager.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.core.Accounts;

/** Logging out ends the chat session that logging in started: the chat server keeps no connection of the user. */
@RunWith(RobolectricTestRunner.class)
public class ChatLogoutTest extends ChatServerJob {

    @Test
    public void loggingOutClosesTheChatConnection() throws Exception {
        Accounts.User me = server.state(Accounts.class).create("13900000081", "secret-1");
        logInApp("13900000081", "secret-1");
        waitFor(() -> server.connections("/im").stream().anyMatch(c -> Long.valueOf(me.id).equals(c.attributes.get("uid"))));

        // as the settings screen logs out
        SessionManager.getInstance().logout(null);
        SessionManager.getInstance().clearLoginState();
        waitFor(() -> server.connections("/im").stream().noneMatch(c -> Long.valueOf(me.id).equals(c.attributes.get("uid"))));
    }
}

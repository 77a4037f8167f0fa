package com.elnovio.synchwall;

import android.content.Intent;

import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.room.RoomMember;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import chatroom.ChatRoomManager;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The compete page enters its wall's room once, and names a member who comes in after it. */
@RunWith(RobolectricTestRunner.class)
public class SSCompeteRoomTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void thePageJoinsOnceAndNamesAMemberWhoComesIn() throws Exception {
        RoomMember.logIn(server, "13900000046");
        Accounts.User other = server.state(Accounts.class).create("13900000047", "secret-2");
        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setTpDuration(60);
        SSWallModel wall = new SSWallModel();
        wall.setId("w9");
        wall.setRoomId(79);
        wall.setUserId(other.id);
        wall.setUsername("anchor");
        wall.setRule(rule);
        SSCompeteActivityTest.chatServicesBindable();
        Robolectric.buildActivity(SSCompeteActivity.class, new Intent().putExtra("model", wall)).setup();
        // the chat connection comes up with the page shown, and the page enters its room as on its creation
        SlothChatManager.init(RuntimeEnvironment.getApplication());
        assertTrue(RoomMember.idleUntil(() -> SlothChatManager.getInstance().isLogin()));
        ChatRoomManager.getInstance().enterRoom(14, 79);

        RoomMember phone = new RoomMember(server.wsUrl() + "/im");
        phone.send("{\"type\":9000,\"client_user_id\":" + other.id + ",\"session\":\""
                + server.state(Accounts.class).openSession(other) + "\"}");
        phone.next(9000);
        phone.send("{\"type\":5021,\"b_type\":14,\"room_id\":79,\"user_id\":" + other.id + ",\"inout\":1,\"active\":1}");
        assertEquals(0, phone.next(5022).getIntValue("code"));
        String joined = other.json.getString("nickname") + " 加入";
        assertTrue(RoomMember.idleUntil(() -> joined.equals(ShadowToast.getTextOfLatestToast())));
        // the page joined before him: nothing more of it comes into the room
        assertNull(phone.next(5021));
        phone.closeBlocking();
    }
}

package com.elnovio.room;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.lover.R;
import com.elnovio.room.music.MusicChatPrivateActivity;
import com.elnovio.room.workbench.WorkbenchActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invitations into the rooms over chat: the music room's share button sends the partner a link
 * message of type 11 naming the room, and a workbench link (type 15) from the partner, tapped in
 * the chat, opens the pair's workbench.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInviteJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void invitesGoOutAsLinksAndLeadIntoTheRooms() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000062", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000061");
        RoomMember.logInChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        RoomMember phone = new RoomMember(server.wsUrl() + "/im");
        JSONObject login = new JSONObject();
        login.put("type", 9000);
        login.put("client_user_id", partner.id);
        login.put("session", server.state(Accounts.class).openSession(partner));
        phone.send(login.toJSONString());
        assertEquals(0, phone.next(9000).getIntValue("error"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MusicChatPrivateActivity.class)
                .putExtra("type", 1).putExtra("target_id", partner.id);
        MusicChatPrivateActivity music = Robolectric.buildActivity(MusicChatPrivateActivity.class, open).setup().get();
        assertTrue(idleUntil(() -> music.findViewById(R.id.A4) != null
                && ((androidx.recyclerview.widget.RecyclerView) music.findViewById(R.id.A4)).getAdapter().getItemCount() == 1));
        music.findViewById(R.id.sf).performClick();
        JSONObject invite = phone.next(9059);
        assertNotNull(invite);
        String key = com.ivideo.security.SecurityUtils.getBaseKey();
        JSONObject link = JSON.parseObject(AesCrypto.decrypt(invite.getString("body"), key));
        assertEquals(me.id, invite.getLongValue("sender_id"));
        assertEquals(11, link.getIntValue("link_type"));
        assertTrue(link.getLongValue("link_id") > 0);

        link.put("link_type", 15);
        link.put("sender_id", partner.id);
        link.put("receiver_id", me.id);
        JSONObject back = new JSONObject();
        back.put("type", 9059);
        back.put("uuid", UUID.randomUUID().toString());
        back.put("receiver_id", me.id);
        back.put("message_type", link.getIntValue("message_type"));
        back.put("body", AesCrypto.encrypt(link.toJSONString(), key));
        phone.send(back.toJSONString());
        assertEquals(0, phone.next(9060).getIntValue("error"));
        assertTrue(idleUntil(() -> ManagerConversation.getInstance().getConversation(partner.id) != null
                && ImDbOpera.getInstance().loadSlothMsgs(partner.id, Long.MAX_VALUE, 10).stream().anyMatch(m -> m.getIsSend() == 0)));

        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class).putExtra("receiverId", partner.id)).setup().get();
        ListView rows = chat.findViewById(R.id.im_chat_messages);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        row.findViewById(R.id.Lc).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WorkbenchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(partner.id, next.getLongExtra("target_id", 0));
        phone.closeBlocking();
    }
}

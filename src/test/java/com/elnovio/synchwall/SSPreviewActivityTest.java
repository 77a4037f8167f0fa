package com.elnovio.synchwall;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.synchwall.model.SSUnfinishedModel;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The wall preview's start: a session whose rule allows more than two members enters the session's room. */
@RunWith(RobolectricTestRunner.class)
public class SSPreviewActivityTest {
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
    public void aSessionOfMoreThanTwoMembersJoinsItsRoom() throws Exception {
        Accounts.User anchor = server.state(Accounts.class).create("13900000048", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000047");
        RoomMember.logInChat();
        RoomMember anchorPhone = RoomMember.enter(server, anchor.id, 15, 95001);
        assertNotNull(anchorPhone.next(5022));

        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setMaxMember(4);
        rule.setMultiRoomId(95001);
        SSUnfinishedModel session = new SSUnfinishedModel();
        session.setHistoryId("7");
        session.setUserId(anchor.id);
        session.setUserName("anchor");
        session.setRule(rule);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class,
                new Intent().putExtra("unfinished", true).putExtra("model", session)).setup().get();
        preview.findViewById(R.id.vn).performClick();

        // the anchor, in the room, hears this user come in
        JSONObject note = anchorPhone.next(5023);
        assertNotNull(note);
        assertEquals(me.id, note.getJSONObject("user").getLongValue("id"));
        assertEquals(1, note.getIntValue("inout"));
        anchorPhone.closeBlocking();
    }

    @Test
    public void aWallEntryShowsItsRuleDescription() throws Exception {
        RoomMember.logIn(server, "13900000049");
        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setDescription("sing together");
        SSWallModel entry = new SSWallModel();
        entry.setUserId(1);
        entry.setUsername("anchor");
        entry.setRule(rule);
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class,
                new Intent().putExtra("type", 0).putExtra("model", entry)).setup().get();
        assertEquals("sing together", ((TextView) preview.findViewById(R.id.cn)).getText().toString());
    }
}

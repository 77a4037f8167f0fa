package com.elnovio.room.playroom;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.ChatServerJob;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flutter's map and match calls open the play room in their modes: the pair's map room, and the match's room, which tells when the partner leaves. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomModesTest extends ChatServerJob {

    private static Intent opened(Application app) throws InterruptedException {
        assertTrue(RoomMember.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayRoomActivity.class.getName(), room.getComponent().getClassName());
        return room;
    }

    @Test
    public void mapAndMatchOpenTheirRooms() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000102", "secret2");
        RoomMember.logIn(server, "13900000101");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(BasicFlutterActivity.class).setup();

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "loverMap", JSONObject.parseObject("{\"id\":" + partner.id + "}"));
        Intent map = opened(app);
        assertTrue(map.getBooleanExtra("map", false));
        assertTrue(map.getLongExtra("room_id", 0) > 0);

        RoomMember partnerPhone = RoomMember.enter(server, partner.id, 13, 900007);
        String game = server.httpUrl() + "/games/1.html";
        partnerPhone.send("{\"type\":5071,\"b_type\":13,\"room_id\":900007,\"content\":\"{\\\"id\\\":\\\"1\\\",\\\"play_url\\\":\\\"" + game + "\\\"}\"}");
        assertNotNull(partnerPhone.next(5072));
        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "matchGameResult", JSONObject.parseObject(
                "{\"room_id\":900007,\"game_id\":1,\"pair_type\":1,\"user\":{\"id\":" + partner.id + "}}"));
        Intent match = opened(app);
        assertTrue(match.getBooleanExtra("match", false));
        assertFalse(match.getBooleanExtra("ai_mode", false));
        PlayRoomActivity room = Robolectric.buildActivity(PlayRoomActivity.class, match).setup().get();
        WebView page = room.findViewById(R.id.ch);
        assertTrue(RoomMember.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/games/1.html")));
        partnerPhone.send("{\"type\":5021,\"b_type\":13,\"room_id\":900007,\"user_id\":" + partner.id + ",\"inout\":0}");
        assertTrue(RoomMember.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        partnerPhone.closeBlocking();
    }
}

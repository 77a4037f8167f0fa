package com.elnovio.room.music;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private music room as the Flutter method opens it: the room of the pair is looked up, the
 * app joins it, the partner's arrival fills the member strip, and chat goes both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRoomJoinTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean listShows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openingThePairsRoomJoinsItAndChatsWithThePartner() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000012", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000011");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicChatPrivateActivity.class)
                .putExtra("type", 1).putExtra("target_id", partner.id);
        MusicChatPrivateActivity room = Robolectric.buildActivity(MusicChatPrivateActivity.class, intent).setup().get();
        RecyclerView strip = room.findViewById(R.id.A4);
        assertTrue(idleUntil(() -> room.roomId > 0 && strip.getAdapter().getItemCount() == 1));

        RoomMember other = RoomMember.enter(server, partner.id, 1, room.roomId);
        JSONObject joined = other.next(5022);
        assertNotNull(joined);
        assertEquals(me.id, joined.getJSONObject("room").getJSONObject("owner").getLongValue("id"));
        assertTrue(idleUntil(() -> strip.getAdapter().getItemCount() == 2));

        ((TextView) room.findViewById(R.id.R2)).setText("hello partner");
        room.findViewById(R.id.e3).performClick();
        JSONObject said = other.next(11013);
        assertNotNull(said);
        assertEquals("hello partner", said.getString("content"));
        assertEquals(me.id, said.getJSONObject("user").getLongValue("id"));

        other.send("{\"type\":11011,\"b_type\":1,\"room_id\":" + room.roomId + ",\"send_to\":0,\"id\":1,\"content\":\"hello back\"}");
        ListView messages = room.findViewById(R.id.X2);
        assertTrue(idleUntil(() -> listShows(messages, "hello back")));
        other.closeBlocking();
    }
}

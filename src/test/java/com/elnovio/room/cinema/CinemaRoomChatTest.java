package com.elnovio.room.cinema;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Room chat: a line typed in the room reaches the member inside, and his answer shows in the room's chat. */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomChatTest {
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
    public void linesGoBothWays() throws Exception {
        RoomVisit visit = new RoomVisit(server, "13900000031", "13900000032", 90101);
        Accounts.User viewer = visit.viewer;
        Accounts.User friend = visit.friend;
        long room = visit.room;
        CinemaRoomJoinTest.Member inside = visit.inside;
        CinemaPrivateActivity activity = visit.activity;

        ((EditText) activity.findViewById(R.id.R2)).setText("popcorn ready?");
        activity.findViewById(R.id.e3).performClick();
        JSONObject line = visit.next(11013);
        assertNotNull(line);
        assertEquals("popcorn ready?", line.getString("content"));
        assertEquals(viewer.id, line.getJSONObject("user").getLongValue("id"));

        ListView chat = activity.findViewById(R.id.X2);
        int before = chat.getAdapter().getCount();
        inside.send("{\"type\":11011,\"b_type\":1,\"room_id\":" + room + ",\"id\":1,\"content\":\"yes, start it\"}");
        assertTrue(RoomVisit.until(() -> chat.getAdapter().getCount() == before + 1));
        SlothMsg shown = (SlothMsg) chat.getAdapter().getItem(before);
        assertEquals("yes, start it", shown.getContent());
        assertEquals(friend.id, (long) shown.getTalkerId());
        inside.closeBlocking();
    }
}

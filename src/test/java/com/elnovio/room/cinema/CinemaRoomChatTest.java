package com.elnovio.room.cinema;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static JSONObject next(CinemaRoomJoinTest.Member m, int type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject o = m.inbox.poll(50, TimeUnit.MILLISECONDS);
            if (o != null && o.getIntValue("type") == type) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void linesGoBothWays() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User viewer = accounts.create("13900000031", "secret1");
        Accounts.User friend = accounts.create("13900000032", "secret2");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000031", "secret1", ok -> loggedIn[0] = ok);
        assertTrue(until(() -> loggedIn[0]));

        long room = 90101;
        CinemaRoomJoinTest.Member inside = new CinemaRoomJoinTest.Member(server.wsUrl() + "/room");
        inside.send("{\"type\":5001,\"user_id\":" + friend.id + "}");
        inside.send("{\"type\":5021,\"b_type\":1,\"room_id\":" + room + ",\"user_id\":" + friend.id + ",\"inout\":1,\"active\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", room);
        CinemaPrivateActivity activity = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup().get();
        assertNotNull(next(inside, 5023));

        ((EditText) activity.findViewById(R.id.R2)).setText("popcorn ready?");
        activity.findViewById(R.id.e3).performClick();
        JSONObject line = next(inside, 11013);
        assertNotNull(line);
        assertEquals("popcorn ready?", line.getString("content"));
        assertEquals(viewer.id, line.getJSONObject("user").getLongValue("id"));

        ListView chat = activity.findViewById(R.id.X2);
        int before = chat.getAdapter().getCount();
        inside.send("{\"type\":11011,\"b_type\":1,\"room_id\":" + room + ",\"id\":1,\"content\":\"yes, start it\"}");
        assertTrue(until(() -> chat.getAdapter().getCount() == before + 1));
        SlothMsg shown = (SlothMsg) chat.getAdapter().getItem(before);
        assertEquals("yes, start it", shown.getContent());
        assertEquals(friend.id, (long) shown.getTalkerId());
        inside.closeBlocking();
    }
}

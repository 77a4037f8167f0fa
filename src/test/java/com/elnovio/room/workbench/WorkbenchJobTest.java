package com.elnovio.room.workbench;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.room.workbench.whiteboard.WhiteboardView;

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
 * The private workbench as the Flutter method opens it: the pair's room is joined, the partner who
 * comes in gets the board's state from the host, a stroke drawn here reaches him normalised, and
 * his stroke lands on this board.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void touch(WhiteboardView board, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        board.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void strokesTravelBetweenThePairsBoards() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000042", "secret2");
        Accounts.User me = RoomMember.logIn(server, "13900000041");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity.class)
                .putExtra("type", 1).putExtra("target_id", partner.id);
        WorkbenchActivity bench = Robolectric.buildActivity(WorkbenchActivity.class, intent).setup().get();
        RecyclerView strip = bench.findViewById(R.id.A4);
        assertTrue(idleUntil(() -> bench.roomId > 0 && strip.getAdapter().getItemCount() == 1));

        RoomMember other = RoomMember.enter(server, partner.id, 1, bench.roomId);
        JSONObject state = other.next(10203);
        assertNotNull(state);
        assertEquals(me.id, state.getJSONObject("user").getLongValue("id"));
        assertNotNull(state.getJSONObject("draw_info"));
        assertTrue(idleUntil(() -> strip.getAdapter().getItemCount() == 2));

        WhiteboardView board = bench.findViewById(R.id.mv);
        board.layout(0, 0, 400, 800);
        touch(board, MotionEvent.ACTION_DOWN, 100, 200);
        touch(board, MotionEvent.ACTION_MOVE, 200, 200);
        touch(board, MotionEvent.ACTION_UP, 300, 200);
        JSONObject stroke = other.next(10243);
        assertNotNull(stroke);
        JSONObject element = stroke.getJSONObject("element_data");
        assertEquals("pencil", element.getString("toolType"));
        assertEquals(0.25f, element.getJSONArray("points").getFloatValue(0), 0.01f);
        assertEquals(1, board.getSnapshot().size());

        element.put("id", "partner-stroke");
        element.put("userId", partner.id);
        JSONObject back = new JSONObject();
        back.put("type", 10241);
        back.put("b_type", 1);
        back.put("room_id", bench.roomId);
        back.put("send_to", 0);
        back.put("canvas_size", new int[]{400, 800});
        back.put("element_data", element);
        other.send(back.toJSONString());
        assertTrue(idleUntil(() -> board.getSnapshot().size() == 2));
        other.closeBlocking();
    }
}

package com.elnovio.cinemaptp;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.account.Backend;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.table.VideoPtpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.alvenor.VideoPtpStore;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The peer-to-peer video list: what it lists and what each row lets the room do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PtpAdapterTest {

    static final class Room implements PtpAdapter.ConnectionListener {
        final List<String> calls = new ArrayList<>();
        VideoPtpModel last;

        @Override public void onPtpVideo(VideoPtpModel model, boolean fromSelf, int index) { calls.add("send"); last = model; }
        @Override public void onStopPtpVideo(VideoPtpModel model) { calls.add("stop"); last = model; }
        @Override public void onDelPtpVideo(VideoPtpModel model, boolean fromSelf) { calls.add("delete"); last = model; }
        @Override public void onChooseItem(VideoPtpModel model, boolean isOwner) { calls.add(isOwner ? "play-own" : "play"); last = model; }
    }

    private static VideoPtpModel video(String uuid, int mine, int fromType, int status, int progress) {
        VideoPtpModel m = new VideoPtpModel();
        m.setUuid(uuid);
        m.setName(uuid);
        m.setMine(mine);
        m.setFrom_type(fromType);
        m.setPath(mine == 1 ? "/sdcard/" + uuid + ".mp4" : null);
        m.setTrans_status(status);
        m.setTrans_progress(progress);
        return m;
    }

    private static TextView action(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && text.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                return (TextView) row.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void ownVideoIsSentOnlyToAConnectedPartnerAndHalfReceivedOnesAreFilteredOut() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        PtpAdapter adapter = new PtpAdapter(RuntimeEnvironment.getApplication(), list);
        Room room = new Room();
        adapter.setConnectionListener(room);
        VideoPtpModel mine = video("mine", 1, 1, 0, 0);
        VideoPtpModel halfReceived = video("half", 0, 2, 6, 50);
        adapter.setData(Arrays.asList(mine, halfReceived));
        assertEquals(2, adapter.getCount());

        ViewGroup row = (ViewGroup) adapter.getView(0, null, list);
        assertFalse(action(row, "Send").isEnabled());
        adapter.setConnected(true);
        row = (ViewGroup) adapter.getView(0, null, list);
        assertTrue(action(row, "Send").isEnabled());
        action(row, "Send").performClick();
        assertEquals("send", room.calls.get(0));
        assertSame(mine, room.last);

        mine.setTrans_status(6);
        action((ViewGroup) adapter.getView(0, null, list), "Stop").performClick();
        assertEquals("stop", room.calls.get(1));

        action((ViewGroup) adapter.getView(1, null, list), "Play").performClick();
        assertEquals("play", room.calls.get(2));

        adapter.setFilterChecked(true);
        assertEquals(1, adapter.getCount());
        assertSame(mine, adapter.getItem(0));
    }

    @Test
    @Config(application = LoverApplication.class)
    public void deletedAndClearedVideosLeaveTheTable() throws Exception {
        StubServer server = Backend.start();
        try {
            Backend.logIn(server, "13900000301");
            VideoPtpModel gone = video("gone", 1, 1, 8, 100);
            gone.setRoom_id(77);
            VideoPtpStore.getInstance().update(gone);
            VideoPtpStore.getInstance().deleteVideo(77, "gone");
            assertNull(ImDbOpera.getInstance().getOneVideoPtpModel("gone"));

            VideoPtpModel cleared = video("cleared", 1, 1, 8, 100);
            cleared.setRoom_id(78);
            VideoPtpStore.getInstance().update(cleared);
            VideoPtpStore.getInstance().clearVideos(78);
            assertNull(ImDbOpera.getInstance().getOneVideoPtpModel("cleared"));
        } finally {
            server.stop();
        }
    }
}

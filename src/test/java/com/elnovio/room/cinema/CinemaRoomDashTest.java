package com.elnovio.room.cinema;

import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;

/** A DASH movie (an .mpd address) that another member puts on is prepared here and gets ready. */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomDashTest {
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
    public void dashMovieIsPreparedAndGetsReady() throws Exception {
        RoomVisit visit = new RoomVisit(server, "13900000053", "13900000054", 90202);
        JSONObject movie = new JSONObject();
        movie.put("name", "Harbour lights");
        movie.put("url", server.httpUrl() + "/v/harbour.mpd");
        movie.put("r_id", "dlna");
        movie.put("user_id", visit.friend.id);
        JSONObject put = new JSONObject();
        put.put("type", 5071);
        put.put("b_type", 1);
        put.put("room_id", visit.room);
        put.put("content", movie.toJSONString());
        visit.inside.send(put.toJSONString());
        CinemaPlayerLayout player = visit.activity.findViewById(R.id.F3);
        assertTrue(RoomVisit.until(() -> movie.getString("url").equals(player.getVideoUrl())));
        // the player's loading circle (its last child) goes once the prepared source is ready
        View loading = player.getChildAt(player.getChildCount() - 1);
        assertTrue(loading instanceof ProgressBar);
        assertTrue(RoomVisit.until(() -> loading.getVisibility() == View.GONE));
        visit.inside.closeBlocking();
    }
}

package com.elnovio.room.cinema;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Synchronised playback through the room screen: the movie another member puts on plays here, and
 * his pause stops it and is answered with this side's position; this side's seek stands when he answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaRoomPauseTest {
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
    public void remotePauseStopsThePlayerAndIsAnswered() throws Exception {
        RoomVisit visit = new RoomVisit(server, "13900000051", "13900000052", 90201);
        Accounts.User viewer = visit.viewer;
        Accounts.User friend = visit.friend;
        long room = visit.room;
        CinemaRoomJoinTest.Member inside = visit.inside;
        CinemaPrivateActivity activity = visit.activity;

        JSONObject movie = new JSONObject();
        movie.put("name", "Harbour lights");
        movie.put("url", server.httpUrl() + "/v/harbour.mp4");
        movie.put("r_id", "dlna");
        movie.put("user_id", friend.id);
        JSONObject put = new JSONObject();
        put.put("type", 5071);
        put.put("b_type", 1);
        put.put("room_id", room);
        put.put("content", movie.toJSONString());
        inside.send(put.toJSONString());
        CinemaPlayerLayout player = activity.findViewById(R.id.F3);
        assertTrue(RoomVisit.until(player::isPlaying));
        assertEquals(server.httpUrl() + "/v/harbour.mp4", player.getVideoUrl());

        inside.send("{\"type\":10031,\"b_type\":1,\"room_id\":" + room + ",\"send_to\":0,\"progress\":0,\"plan_clock\":"
                + System.currentTimeMillis() + ",\"user_id\":" + friend.id + "}");
        JSONObject answer = visit.next(10043);
        assertNotNull(answer);
        assertEquals(viewer.id, answer.getJSONObject("user").getLongValue("id"));
        assertFalse(player.isPlaying());

        // this side seeks: the member pauses and answers with where he was, and this side's seek stands
        activity.onSeekTo(20000);
        assertNotNull(visit.next(10033));
        inside.send("{\"type\":10041,\"b_type\":1,\"room_id\":" + room + ",\"send_to\":0,\"progress\":0,\"plan_clock\":"
                + System.currentTimeMillis() + ",\"user_id\":" + friend.id + "}");
        assertFalse(RoomVisit.until(() -> player.getCurrentPosition() < 20000));
        inside.closeBlocking();
    }

    @Test
    public void movieLoadedAtAStartPositionBeginsThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CinemaPlayerLayout player = new CinemaPlayerLayout(activity, null);
        player.setActivity(activity);
        player.setStartPosition(30000);
        player.loadVideo(server.httpUrl() + "/v/harbour.mp4", "Harbour lights", false);
        View loading = player.getChildAt(player.getChildCount() - 1);
        assertTrue(RoomVisit.until(() -> loading.getVisibility() == View.GONE));
        assertEquals(30000, player.getCurrentPosition());
    }
}

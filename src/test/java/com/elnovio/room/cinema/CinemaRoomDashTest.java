package com.elnovio.room.cinema;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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

    @Test
    public void secondHlsMovieShowsItsOwnBitrates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CinemaPlayerLayout player = new CinemaPlayerLayout(activity, null);
        player.setActivity(activity);
        Field selector = CinemaPlayerLayout.class.getDeclaredField("trackSelector");
        Field tracks = MappingTrackSelector.class.getDeclaredField("currentMappedTrackInfo");
        selector.setAccessible(true);
        tracks.setAccessible(true);
        for (int kbps : new int[]{800, 1500}) {
            player.loadVideo(server.httpUrl() + "/v/" + kbps + "/index.m3u8", "", false);
            // the stand-in decodes nothing: this stream's variants as a player reports them
            TrackGroup variants = new TrackGroup(new Format("0", "video/avc", kbps * 500, 640, 360, -1, -1, null),
                    new Format("1", "video/avc", kbps * 1000, 1280, 720, -1, -1, null));
            tracks.set(selector.get(player), new MappingTrackSelector.MappedTrackInfo(new int[]{2},
                    new TrackGroupArray[]{new TrackGroupArray(variants)}, new int[][][]{{{4, 4}}}));
            assertTrue(RoomVisit.until(() -> shows(player, kbps + "kbps")));
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

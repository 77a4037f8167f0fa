package com.elnovio.room.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a movie: a picked video with title, intro, a tag (a video type) and the agreement ticked is uploaded and listed by the server. */
@RunWith(RobolectricTestRunner.class)
public class MoviePublishJobTest {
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
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static JSONArray search(String name) throws Exception {
        try (InputStream in = new URL(server.httpUrl() + "/api/space/search_movies?search=" + name).openStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return answer.getJSONObject("result").getJSONArray("list");
        }
    }

    @Test
    public void pickedVideoIsUploadedAndListed() throws Exception {
        Accounts.User me = server.state(Accounts.class).create("13900000041", "secret1");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000041", "secret1", ok -> loggedIn[0] = ok);
        assertTrue(until(() -> loggedIn[0]));

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.flv");
        byte[] bytes = new byte[4096];
        System.arraycopy("FLV".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 3);
        Files.write(video.toPath(), bytes);
        LocalImageHelper.LocalVideoFile picked = new LocalImageHelper.LocalVideoFile();
        picked.setPath(video.getPath());
        picked.setUri(video.toURI().toString());

        MoviePublishActivity activity = Robolectric.buildActivity(MoviePublishActivity.class).setup().get();
        until(() -> false);
        ((ListView) activity.findViewById(R.id.de)).performItemClick(null, 0, 0);
        assertEquals("Games", ((TextView) activity.findViewById(R.id.ee)).getText().toString());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("video", picked));
        ((EditText) activity.findViewById(R.id.Wd)).setText("Holiday");
        ((EditText) activity.findViewById(R.id.Vd)).setText("A week by the sea");
        activity.findViewById(R.id.ae).performClick();
        assertEquals(0, search("Holiday").size());

        activity.findViewById(R.id.Yd).performClick();
        Thread.sleep(1100);
        activity.findViewById(R.id.ae).performClick();
        assertTrue(until(() -> {
            try {
                return search("Holiday").size() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject movie = search("Holiday").getJSONObject(0);
        assertEquals("A week by the sea", movie.getString("intro"));
        assertEquals(me.id, movie.getLongValue("user_id"));
    }
}

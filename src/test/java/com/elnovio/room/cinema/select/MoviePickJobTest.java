package com.elnovio.room.cinema.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.MovieModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie picker of the cinema room: the published movies are listed, a search narrows them, a tap hands one back. */
@RunWith(RobolectricTestRunner.class)
public class MoviePickJobTest {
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

    /** Another user publishes a network movie. */
    private static void publish(String session, String name) throws Exception {
        String query = "name=" + URLEncoder.encode(name, "UTF-8") + "&intro=x&duration=60&cover_url="
                + "&play_url=" + URLEncoder.encode(server.httpUrl() + "/v/" + name.hashCode() + ".mp4", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + "/api/space/upload_cos_movie_file?" + query).openConnection();
        c.setRequestProperty("Cookie", "session=" + session);
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchNarrowsTheListAndATapHandsTheMovieBack() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        accounts.create("13900000021", "secret1");
        String uploader = accounts.openSession(accounts.create("13900000022", "secret2"));
        publish(uploader, "Blue Sky");
        publish(uploader, "Red River");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000021", "secret1", ok -> loggedIn[0] = ok);
        assertTrue(until(() -> loggedIn[0]));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaSelectActivity.class).putExtra("index", 1);
        ActivityController<CinemaSelectActivity> controller = Robolectric.buildActivity(CinemaSelectActivity.class, intent).setup();
        Activity activity = controller.get();
        EditText search = find(activity.findViewById(android.R.id.content), EditText.class);
        ViewGroup movieTab = (ViewGroup) search.getParent().getParent();
        ListView list = find(movieTab, ListView.class);
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        assertEquals("Red River", list.getAdapter().getItem(0));

        search.setText("blue");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertEquals("Blue Sky", list.getAdapter().getItem(0));

        list.performItemClick(list, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        MovieModel picked = (MovieModel) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("Blue Sky", picked.getName());
    }
}

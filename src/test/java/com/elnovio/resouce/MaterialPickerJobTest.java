package com.elnovio.resouce;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnovio.account.Backend;
import com.elnovio.basic.AppConfig;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;
import com.elnovio.utils.BigFileUploadUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music materials: a track uploaded to the backend is listed on the materials page, tapping it downloads it
 * beside the app's media, and the downloaded track is handed back for the mix.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialPickerJobTest {
    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start().useForApp();
        // The app keeps the address it was given first; tests of one run share it.
        URI uri = URI.create(server.httpUrl());
        AppConfig.host = uri.getHost() + ":" + uri.getPort();
        AppConfig.httpBaseUrl = server.httpUrl();
        AppConfig.serverAddress = AppConfig.host;
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void anUploadedTrackIsDownloadedAndHandedBack() throws Exception {
        server.state(Accounts.class).create("13900000051", "secret51");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000051", "secret51", ok -> loggedIn[0] = ok);
        idleUntil(() -> loggedIn[0]);
        File track = File.createTempFile("waves", ".mp3");
        byte[] bytes = {'I', 'D', '3', 4, 0, 0, 1, 2, 3, 4, 5, 6};
        Files.write(track.toPath(), bytes);
        assertTrue(Backend.upload(track.getPath(), BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC));

        MaterialChooseActivity picker = Robolectric.buildActivity(MaterialChooseActivity.class).setup().get();
        ListView materials = (ListView) ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.A2)).getChildAt(0);
        idleUntil(() -> materials.getAdapter() != null && materials.getAdapter().getCount() == 1);
        Music music = (Music) materials.getAdapter().getItem(0);
        assertEquals(track.getName(), music.getName());
        assertEquals(1, music.getState());

        View row = materials.getAdapter().getView(0, null, materials);
        row.findViewById(R.id.Me).performClick();
        idleUntil(() -> music.getState() == 3);
        assertEquals(3, music.getState());
        assertEquals(MaterialChooseActivity.MEDIA_DIR + "m_" + music.getId() + ".mp3", music.getLocalPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(music.getLocalPath()).toPath()));

        materials.getAdapter().getView(0, null, materials).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Music chosen = (Music) shadowOf(picker).getResultIntent().getSerializableExtra("music");
        assertEquals(music.getLocalPath(), chosen.getLocalPath());
    }
}

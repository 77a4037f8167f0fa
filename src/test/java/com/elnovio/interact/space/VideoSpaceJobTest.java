package com.elnovio.interact.space;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.elnovio.basic.AppConfig;
import com.elnovio.interact.model.FolderModel;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import app.dialog.MessageDialog2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video space as the editor opens it: the rendered video is uploaded into a video folder the owner makes and
 * picks, the screen closes, and the folder then lists the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSpaceJobTest {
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
    public void anEditedVideoIsSavedIntoAFolderOfTheVideoSpace() throws Exception {
        server.state(Accounts.class).create("13900000032", "secret32");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000032", "secret32", ok -> loggedIn[0] = ok);
        idleUntil(() -> loggedIn[0]);
        assertTrue(loggedIn[0]);

        File video = File.createTempFile("rendered", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), SocialVideoActivity.class)
                .putExtra("local_video_path", video.getPath());
        final SocialVideoActivity activity = Robolectric.buildActivity(SocialVideoActivity.class, fromEditor).setup().get();
        idleUntil(() -> activity.popupListView != null);
        ListAdapter picker = activity.popupListView.getAdapter();
        picker.getView(picker.getCount() - 1, null, activity.popupListView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.a6)).setText("Edits");
        ((MessageDialog2) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.popupAdapter.getCount() == 1);

        activity.popupListView.performItemClick(null, 0, 0);
        assertEquals("Edits", activity.currentFolder.getName());
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());

        final SocialVideoActivity space = Robolectric.buildActivity(SocialVideoActivity.class).setup().get();
        idleUntil(() -> space.folderAdapter.getCount() == 1);
        space.enterFolder((FolderModel) space.folderAdapter.getItem(0));
        Field field = SocialVideoActivity.class.getDeclaredField("adapter");
        field.setAccessible(true);
        final SpaceVideoGridAdapter grid = (SpaceVideoGridAdapter) field.get(space);
        idleUntil(() -> grid.getCount() > 0 && grid.getDataItem(0) != null);
        assertEquals(video.getName(), grid.getDataItem(0).getName());
    }
}

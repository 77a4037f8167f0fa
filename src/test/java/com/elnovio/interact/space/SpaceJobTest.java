package com.elnovio.interact.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.elnovio.basic.AppConfig;
import com.elnovio.interact.model.AlbumModel;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal space: the owner makes an album folder, picks a photo into it, and the photo is uploaded and shows in the folder. */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobTest {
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
    public void aPhotoPickedIntoANewFolderShowsThere() throws Exception {
        server.state(Accounts.class).create("13900000031", "secret31");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword("13900000031", "secret31", ok -> loggedIn[0] = ok);
        idleUntil(() -> loggedIn[0]);
        assertTrue(loggedIn[0]);

        final SocialAlbumActivity activity = Robolectric.buildActivity(SocialAlbumActivity.class).setup().get();
        idleUntil(() -> activity.popupListView != null);
        // The folder picker's footer opens the create-folder dialog.
        ListAdapter picker = activity.popupListView.getAdapter();
        picker.getView(picker.getCount() - 1, null, activity.popupListView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.a6)).setText("Trips");
        ((MessageDialog2) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.popupAdapter.getCount() == 1);
        assertEquals(1, activity.folderAdapter.getCount());

        activity.popupListView.performItemClick(null, 0, 0);
        assertEquals("Trips", activity.currentFolder.getName());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photo = File.createTempFile("trip", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        LocalImageHelper.LocalFile image = new LocalImageHelper.LocalFile();
        image.setPath(photo.getPath());
        ArrayList<LocalImageHelper.LocalFile> images = new ArrayList<>();
        images.add(image);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", images));

        idleUntil(() -> activity.folderAdapter.getCount() == 1 && activity.folderAdapter.getItem(0) != null);
        Thread.sleep(500);
        activity.enterFolder(activity.currentFolder);
        Field field = SocialAlbumActivity.class.getDeclaredField("adapter");
        field.setAccessible(true);
        final SpaceAlbumGridAdapter grid = (SpaceAlbumGridAdapter) field.get(activity);
        idleUntil(() -> grid.getCount() > 0);
        List<AlbumModel> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getAlbum(i) != null) {
                shown.add(grid.getAlbum(i));
            }
        }
        assertEquals(1, shown.size());
        assertEquals(photo.getName(), shown.get(0).getName());
    }
}

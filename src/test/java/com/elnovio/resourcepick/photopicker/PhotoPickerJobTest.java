package com.elnovio.resourcepick.photopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.elnovio.lover.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker: the device's pictures are grouped by folder (plus all of them; gone and broken ones left out),
 * a folder's pictures are picked up to the asked count, and the picks go back through the album list; a rescan leaves
 * a shown grid as it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerJobTest {
    private static File trip1;
    private static File trip2;
    private static File shot;
    private static File broken;

    /** The device's media store: two trip photos, a screenshot, a broken picture and one whose file is gone. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                // One picture's size and type.
                c.addRow(new Object[]{last.equals("4") ? 0 : 2048, "image/jpeg"});
                return c;
            }
            c.addRow(new Object[]{1, trip1.getPath(), 0});
            c.addRow(new Object[]{2, trip2.getPath(), 90});
            c.addRow(new Object[]{3, shot.getPath(), 0});
            c.addRow(new Object[]{4, broken.getPath(), 0});
            c.addRow(new Object[]{5, "/sdcard/DCIM/gone/lost.jpg", 0});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        return f;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Before
    public void newDevice() throws Exception {
        File root = Files.createTempDirectory("dcim").toFile();
        trip1 = photo(new File(root, "trip"), "a.jpg");
        trip2 = photo(new File(root, "trip"), "b.jpg");
        shot = photo(new File(root, "Screenshots"), "c.png");
        broken = photo(new File(root, "Screenshots"), "d.jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        java.lang.reflect.Field helper = LocalImageHelper.class.getDeclaredField("instance"); // a scan of this test's device
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void photosOfAFolderArePickedUpToTheLimitAndHandedBack() throws Exception {
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("max_count", 1)).setup().get();
        ListView list = find(albums.getWindow().getDecorView(), ListView.class);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        List all = LocalImageHelper.getInstance().getAlbum(albums.getString(R.string.ef));
        assertEquals(3, all.size());
        assertEquals(1, LocalImageHelper.getInstance().getAlbum("Screenshots").size());

        int trip = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("trip".equals(list.getAdapter().getItem(i))) trip = i;
        }
        list.performItemClick(null, trip, 0);
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals("trip", open.getStringExtra("album_key"));
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, open).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        first.findViewById(R.id.Gg).performClick();
        second.findViewById(R.id.Gg).performClick();
        assertEquals(String.format(select.getString(R.string.ah), 1), ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.right_text_button).performClick();
        assertTrue(select.isFinishing());
        shadowOf(albums).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(albums.isFinishing());
        assertEquals(10, shadowOf(albums).getResultCode());
        List picked = (List) shadowOf(albums).getResultIntent().getSerializableExtra("images");
        assertEquals(1, picked.size());
        assertEquals(trip1.getPath(), ((LocalImageHelper.LocalFile) picked.get(0)).getPath());
    }

    @Test
    public void aPhotoDeletedWhileAllPhotosAreShownLeavesTheShownGridWhole() throws Exception {
        String all = RuntimeEnvironment.getApplication().getString(R.string.ef);
        idleUntil(() -> LocalImageHelper.getInstance().getAlbum(all) != null);
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhotoSelectActivity.class).putExtra("album_key", all).putExtra("max_count", 1)).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class);
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        // another app deletes the screenshot: the media store tells of the change and the pictures are scanned again
        shot.delete();
        select.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idleUntil(() -> LocalImageHelper.getInstance().getAlbum(all) != null && LocalImageHelper.getInstance().getAlbum(all).size() == 2);
        assertEquals(2, LocalImageHelper.getInstance().getAlbum(all).size());
        // the shown grid keeps the three cells it was given until it is opened again
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(shot.getPath(), ((LocalImageHelper.LocalFile) grid.getAdapter().getItem(2)).getPath());
    }

    /** The screen's first view of a type (the pickers build their lists in code, without ids). */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

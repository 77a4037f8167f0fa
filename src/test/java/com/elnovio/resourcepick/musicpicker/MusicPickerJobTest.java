package com.elnovio.resourcepick.musicpicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.interact.model.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local music picker: the device's songs are listed without system sounds, and a tapped row is handed back. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerJobTest {

    /** The device's media store, holding two songs and one system sound. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"rain.mp3", 185000, "Ana", "/sdcard/Music/rain.mp3", "Clouds"});
            c.addRow(new Object[]{"ring.ogg", 3000, null, "/system/media/audio/ring.ogg", null});
            c.addRow(new Object[]{"sea.mp3", 61000, null, "/sdcard/Music/sea.mp3", null});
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

    @Test
    public void songsAreListedAndATappedOneIsHandedBack() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MusicSelectActivity activity = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.Le);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("sea.mp3", ((TextView) row.findViewById(R.id.Oe)).getText().toString());
        assertEquals(activity.getString(R.string.Il), ((TextView) row.findViewById(R.id.Ne)).getText().toString());

        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(16, shadowOf(activity).getResultCode());
        Music picked = (Music) shadowOf(activity).getResultIntent().getSerializableExtra("music");
        assertEquals("/sdcard/Music/sea.mp3", picked.getUrl());
    }
}

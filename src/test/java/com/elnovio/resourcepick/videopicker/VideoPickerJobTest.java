package com.elnovio.resourcepick.videopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video picker: the device's videos within the size limit are offered (again on every opening), and the tapped
 * one is handed back, as it is or through the cover and trim editor.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerJobTest {
    private static File small;
    private static File big;

    /** The device's media store: a small video, a big one and one whose file is gone. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{7, small.getPath(), 12000, 3 * 1024 * 1024, small.getName(), 640, 360});
            c.addRow(new Object[]{8, big.getPath(), 600000, 80 * 1024 * 1024, big.getName(), 1920, 1080});
            c.addRow(new Object[]{9, "/sdcard/Movies/gone.mp4", 5000, 1024, "gone.mp4", 320, 240});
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

    @BeforeClass
    public static void videos() throws Exception {
        small = File.createTempFile("walk", ".mp4");
        big = File.createTempFile("concert", ".mp4");
        Files.write(small.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Files.write(big.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    /** Opens the picker with a 50 MB limit and taps the first video; answers the picker after its done button. */
    private static VideoSelectActivity pick(boolean edit) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity.class)
                .putExtra(VideoSelectActivity.EXTRA_MAX_SIZE, 50 * 1024 * 1024).putExtra(VideoSelectActivity.EXTRA_EDIT_VIDEO, edit);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, i).setup().get();
        GridView grid = picker.findViewById(R.id.ku);
        for (int k = 0; k < 100 && grid.getAdapter().getCount() == 0; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.right_text_button).performClick();
        return picker;
    }

    @Test
    public void aPickedVideoIsHandedBackAsItIsOrEdited() throws Exception {
        VideoSelectActivity picker = pick(false);
        assertTrue(picker.isFinishing());
        assertEquals(11, shadowOf(picker).getResultCode());
        LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) shadowOf(picker).getResultIntent().getSerializableExtra("video");
        assertEquals(small.getPath(), video.getPath());
        assertEquals(12000, video.getDuration());

        // A second opening offers the same videos; this time the picked one goes through the editor.
        picker = pick(true);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.cyranor.video.activity.VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(small.getPath(), editor.getStringExtra("videoPath"));
        File edited = File.createTempFile("walk-edited", ".mp4");
        shadowOf(picker).receiveResult(editor, 110, new Intent().putExtra("video_result_path", edited.getPath())
                .putExtra("video_cover_path", "/cover.jpg").putExtra("video_duration", 8000L));
        assertEquals(11, shadowOf(picker).getResultCode());
        video = (LocalImageHelper.LocalVideoFile) shadowOf(picker).getResultIntent().getSerializableExtra("video");
        assertEquals(edited.getPath(), video.getPath());
        assertEquals(8000, video.getDuration());
    }
}

package com.elnovio.ffmpeg;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import adapter.FolderAdapter;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import mediapicker.PhotoPickerFragment;
import mediapicker.VideoPickerFragment;
import stub.host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The editor's clip picker: a video of the device chosen on its Videos tab joins the strip, and Next opens the editor with it. */
@RunWith(RobolectricTestRunner.class)
public class ClipPickerJobTest {

    /** Taps row position of a list, laid out on a phone-sized screen as the finger finds it. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        for (int i = 0; i < 600 && (list.getAdapter() == null || list.getAdapter().getItemCount() <= position); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aChosenVideoGoesToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's media store over a folder holding one video
        File folder = new File(app.getCacheDir(), "media/Movies");
        folder.mkdirs();
        File clip = new File(folder, "walk.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        System.setProperty("lover.media", folder.getParent());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        ((ViewPager) picker.findViewById(R.id.Ou)).setCurrentItem(1);
        RecyclerView list = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPickerFragment) list = f.getView().findViewById(R.id.Mu);
        }
        tap(list, 0);
        tap(list, 0);
        assertEquals("You have added 1 clips", ((TextView) picker.findViewById(R.id.Lu)).getText().toString());

        picker.findViewById(R.id.right_text_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), ((com.elnovio.ffmpeg.model.EditorVideo) ((List<?>) editor.getSerializableExtra("videos")).get(0)).getPath());
    }

    @Test
    public void aFolderOfManyPhotosListsEachPhotoOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // more photos than the scan's first report (at 100), so the Photos tab hears of the folder twice
        File folder = new File(app.getCacheDir(), "shots/Camera");
        folder.mkdirs();
        for (int i = 0; i < 101; i++) {
            Files.write(new File(folder, "p" + i + ".jpg").toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        System.setProperty("lover.media", folder.getParent());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Field helper = LocalImageHelper.class.getDeclaredField("instance"); // a scan of this test's device
        helper.setAccessible(true);
        helper.set(null, null);

        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        ((ViewPager) picker.findViewById(R.id.Ou)).setCurrentItem(2);
        RecyclerView list = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoPickerFragment) list = f.getView().findViewById(R.id.Mu);
        }
        // the folder and "All photos", which the scan adds at its end
        for (int i = 0; i < 600 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(101, ((FolderAdapter) list.getAdapter()).getFolderFiles("Camera").size());
    }
}

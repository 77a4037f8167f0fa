package com.elnovio.ffmpeg;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.elnovio.customview.videoEditView.DynamicGridView;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video editor's trim: a clip is picked in the strip, the trim screen opens on it, and the A-B range it hands
 * back is cut by ffmpeg into a new clip after it; removing a range keeps the two parts around it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimJobTest {
    private static File clip;

    @BeforeClass
    public static void makeClip() throws Exception {
        // A 4-second clip with a key frame every half second, so stream-copy cuts land on the asked times.
        clip = File.createTempFile("clip", ".mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x160:rate=10",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", clip.getPath()).redirectErrorStream(true).redirectOutput(new File(clip.getPath() + ".log")).start();
        assertEquals(0, p.waitFor());
    }

    private static double seconds(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=duration", "-of", "csv=p=0", path).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            return Double.parseDouble(r.readLine().trim());
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Opens the editor on the clip, picks it in the strip and taps trim; the trim screen's answer is handed back. */
    private static ListAdapter trim(int resultCode, int start, int end) throws Exception {
        EditorVideo video = new EditorVideo();
        video.setPath(clip.getPath());
        video.setDuration(4000);
        ArrayList<EditorVideo> videos = new ArrayList<>();
        videos.add(video);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("videos", videos)).setup().get();
        DynamicGridView strip = editor.findViewById(R.id.Gt);
        strip.performItemClick(null, 0, 0);
        ((LinearLayout) editor.findViewById(R.id.xt)).getChildAt(0).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(VEEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(clip.getPath(), ((EditorVideo) open.getSerializableExtra("video")).getPath());
        shadowOf(editor).receiveResult(open, resultCode, new Intent().putExtra("start", start).putExtra("end", end));
        ListAdapter clips = strip.getAdapter();
        idleUntil(() -> clips.getCount() == 2 && new File(((EditorVideo) clips.getItem(1)).getPath()).length() > 0);
        return clips;
    }

    @Test
    public void aTrimmedRangeBecomesANewClipAfterThePickedOne() throws Exception {
        ListAdapter clips = trim(21, 1000, 3000);
        assertEquals(2, clips.getCount());
        assertEquals(clip.getPath(), ((EditorVideo) clips.getItem(0)).getPath());
        EditorVideo cut = (EditorVideo) clips.getItem(1);
        assertEquals(2000, cut.getDuration());
        assertEquals(2.0, seconds(cut.getPath()), 0.3);
    }

    @Test
    public void aRemovedRangeLeavesThePartsAroundIt() throws Exception {
        ListAdapter clips = trim(23, 1000, 3000);
        assertEquals(2, clips.getCount());
        EditorVideo before = (EditorVideo) clips.getItem(0);
        EditorVideo after = (EditorVideo) clips.getItem(1);
        assertEquals(1000, before.getDuration());
        assertEquals(1000, after.getDuration());
        assertTrue(!before.getPath().equals(clip.getPath()));
        assertEquals(1.0, seconds(before.getPath()), 0.3);
        assertEquals(1.0, seconds(after.getPath()), 0.3);
    }
}

package com.elnovio.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.ffmpeg.model.Subtitle;
import com.elnovio.ffmpeg.view.SubOverlayView;
import com.elnovio.interact.model.Music;
import com.elnovio.interact.space.SocialVideoActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.util.ScreenUtil;
import app.util.VideoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video editor's render: confirm joins the clips, mixes the chosen music and burns the subtitles with ffmpeg into
 * one file, and the output menu hands that file on (to the video space).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRenderJobTest {
    private static File clip;
    private static File music;

    private static File ffmpeg(String suffix, String... args) throws Exception {
        File out = File.createTempFile("media", suffix);
        java.util.List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        for (String a : args) cmd.add(a);
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(out.getPath() + ".log")).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    @BeforeClass
    public static void makeMedia() throws Exception {
        clip = ffmpeg(".mp4", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x160:rate=10", "-f", "lavfi", "-i", "sine=duration=3",
                "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        music = ffmpeg(".m4a", "-f", "lavfi", "-i", "sine=frequency=660:duration=5", "-c:a", "aac");
    }

    private static String probe(String entries, String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) out.append(l.trim()).append('\n');
        }
        return out.toString().trim();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static VideoEditActivity editor(int clips) {
        // The app's main screen reads the screen size and readies the editors' silent track at start.
        ScreenUtil.init(RuntimeEnvironment.getApplication());
        VideoUtils.init();
        ArrayList<EditorVideo> videos = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            EditorVideo v = new EditorVideo();
            v.setPath(clip.getPath());
            v.setDuration(3000);
            videos.add(v);
        }
        return Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("videos", videos)).setup().get();
    }

    /** Taps a tool of the editor's bar (0 trim, 2 music, 4 subtitles; dividers between) and answers the screen it opens. */
    private static Intent tool(VideoEditActivity editor, int child) {
        ((LinearLayout) editor.findViewById(R.id.xt)).getChildAt(child).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Confirms and waits for the output menu; answers the rendered file. */
    private static String render(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.yt).performClick();
        View menu = editor.findViewById(R.id.Ft);
        idleUntil(() -> menu.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, menu.getVisibility());
        Field path = VideoEditActivity.class.getDeclaredField("videoPath");
        path.setAccessible(true);
        String out = (String) path.get(editor);
        assertNotNull(out);
        return out;
    }

    @Test
    public void twoClipsWithASubtitleRenderToOneFileForTheVideoSpace() throws Exception {
        VideoEditActivity editor = editor(2);
        SubOverlayView overlay = new SubOverlayView(RuntimeEnvironment.getApplication());
        Subtitle s = new Subtitle();
        s.setText("Hello");
        s.setStartTime(500);
        s.setEndTime(2500);
        overlay.addSubtitle(s);
        ArrayList<Subtitle> subtitles = new ArrayList<>(overlay.getSubtitles());
        Intent open = tool(editor, 4);
        assertEquals(SubtitleEditActivity.class.getName(), open.getComponent().getClassName());
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("subtitles", subtitles));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        String out = render(editor);
        assertEquals(6.0, Double.parseDouble(probe("format=duration", out)), 0.5);

        editor.findViewById(R.id.Ot).performClick();
        Intent space = shadowOf(editor).getNextStartedActivity();
        assertEquals(SocialVideoActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(out, space.getStringExtra("local_video_path"));
    }

    @Test
    public void chosenMusicIsMixedIntoTheRenderedClip() throws Exception {
        VideoEditActivity editor = editor(1);
        AudioMix mix = new AudioMix();
        mix.setPath(music.getPath());
        mix.setName("tone");
        mix.setDuration(5000);
        mix.setStartTime(0);
        mix.setEndTime(3000);
        mix.setClipStartTime(1000);
        mix.setClipEndTime(4000);
        mix.setKeepVideoSound(false);
        // The device's player knows the track (the editor previews the mix with it).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The device's metadata reader knows the length of the picture track the mix takes apart.
        ShadowMediaMetadataRetriever.addMetadata(new File(SessionHelper.getRootDir(), "segregate_video.mp4").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Intent open = tool(editor, 2);
        assertEquals(AudioMixActivity.class.getName(), open.getComponent().getClassName());
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("audio", mix));

        String out = render(editor);
        assertEquals(3.0, Double.parseDouble(probe("format=duration", out)), 0.5);
        assertEquals("video\naudio", probe("stream=codec_type", out).replace("\n\n", "\n"));
    }

    @Test
    public void aTrackShorterThanTheSpanPlaysAlongWhenTheVideoIsTapped() throws Exception {
        VideoEditActivity editor = editor(2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioMixActivity mix = Robolectric.buildActivity(AudioMixActivity.class, tool(editor, 2)).setup().get();
        // The 5 s track is shorter than the 6 s of the two clips, so it loops.
        mix.findViewById(R.id.A0).performClick();
        Music tone = new Music();
        tone.setLocalPath(music.getPath());
        tone.setName("tone.mp3");
        tone.setDuration(5000, true);
        shadowOf(mix).receiveResult(shadowOf(mix).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("music", tone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // A tap on the preview plays the video; the mix's player has not been prepared yet.
        View video = ((ViewGroup) mix.findViewById(R.id.r0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Field field = AudioMixActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(mix);
        // The music joins the playing video (the screen stays up).
        for (int i = 0; i < 40 && !player.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(player.isPlaying());
    }
}

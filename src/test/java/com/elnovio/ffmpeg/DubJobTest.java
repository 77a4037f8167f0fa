package com.elnovio.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dubbing from the music mix: the dub screen refuses to finish before a take, records one from the microphone, and
 * the take comes back to the mix as its track, which the mix hands on to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DubJobTest {

    @Test
    public void aRecordedTakeBecomesTheMixTrack() throws Exception {
        ArrayList<EditorVideo> videos = new ArrayList<>();
        EditorVideo clip = new EditorVideo();
        clip.setPath("/sdcard/clip.mp4");
        clip.setDuration(3000);
        videos.add(clip);
        // The device's player knows the take the dub screen and the mix play back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SessionHelper.getRecordAudioPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioMixActivity mix = Robolectric.buildActivity(AudioMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioMixActivity.class).putExtra("videos", videos)).setup().get();

        mix.findViewById(R.id.o0).performClick();
        Intent open = shadowOf(mix).getNextStartedActivity();
        assertEquals(VideoDubActivity.class.getName(), open.getComponent().getClassName());
        VideoDubActivity dub = Robolectric.buildActivity(VideoDubActivity.class, open).setup().get();

        dub.findViewById(R.id.right_text_button).performClick();
        assertFalse(dub.isFinishing());
        assertEquals(dub.getString(R.string.dub_no_record), ShadowToast.getTextOfLatestToast());

        TextView record = dub.findViewById(R.id.dub_record_button);
        record.performClick();
        assertEquals(dub.getString(R.string.dub_recording), record.getText().toString());
        record.performClick();
        assertEquals(dub.getString(R.string.dub_rerecord), record.getText().toString());
        // The title bar takes one tap in 200 ms (wall clock).
        Thread.sleep(300);
        dub.findViewById(R.id.right_text_button).performClick();
        assertTrue(dub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dub).getResultCode());
        AudioMix take = (AudioMix) shadowOf(dub).getResultIntent().getSerializableExtra("audio");
        assertEquals(SessionHelper.getRecordAudioPath(), take.getAudioPath());
        assertEquals(0, take.getCutStart());

        shadowOf(mix).receiveResult(open, Activity.RESULT_OK, shadowOf(dub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dub.getString(R.string.dub_audio_name), ((TextView) mix.findViewById(R.id.A0)).getText().toString());
        mix.findViewById(R.id.right_text_button).performClick();
        assertTrue(mix.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mix).getResultCode());
        assertEquals(SessionHelper.getRecordAudioPath(), ((AudioMix) shadowOf(mix).getResultIntent().getSerializableExtra("audio")).getAudioPath());
    }
}

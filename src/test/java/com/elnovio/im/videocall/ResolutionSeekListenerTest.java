package com.elnovio.im.videocall;

import android.app.Application;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The capture-quality slider picks the best format the target bitrate affords; 0 mutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolutionSeekListenerTest {
    @Test
    public void halfwayPicks640x480AndZeroMutes() {
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        int[] chosen = new int[3];
        ResolutionSeekListener l = new ResolutionSeekListener(status, (w, h, fps) -> {
            chosen[0] = w;
            chosen[1] = h;
            chosen[2] = fps;
        });
        l.onProgressChanged(bar, 50, true);
        l.onStopTrackingTouch(bar);
        assertArrayEquals(new int[]{640, 480, 16}, chosen);
        assertEquals("640_480 16fps", status.getText().toString());

        l.onProgressChanged(bar, 0, true);
        l.onStopTrackingTouch(bar);
        assertArrayEquals(new int[]{0, 0, 0}, chosen);
        assertEquals("muted", status.getText().toString());
    }
}

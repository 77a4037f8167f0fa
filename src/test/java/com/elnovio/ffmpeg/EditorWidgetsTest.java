package com.elnovio.ffmpeg;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovio.customview.MusicCut.MusicCutClipsView;
import com.elnovio.customview.videoEditView.VideoEditTimelineView;
import com.elnovio.ffmpeg.model.Subtitle;
import com.elnovio.ffmpeg.view.SubOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timeline.OnTimeHandleListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the editor's screens rest on: a subtitle shows only in its time span and is burnt from
 * its own image and place; trim markers stay in order inside the video; the music cut window
 * stays inside the track and reports what it covers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorWidgetsTest {

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void subtitleShowsInItsSpanAndExportsItsImageAndPlace() {
        SubOverlayView overlay = new SubOverlayView(RuntimeEnvironment.getApplication());
        overlay.setEditMode(false);
        Subtitle s = new Subtitle();
        s.setText("Hello");
        s.setStartTime(1000);
        s.setEndTime(2000);
        overlay.addSubtitle(s);

        overlay.setCurrentTime(500);
        assertEquals(View.INVISIBLE, overlay.getSubtitleView(0).getVisibility());
        overlay.setCurrentTime(1500);
        assertEquals(View.VISIBLE, overlay.getSubtitleView(0).getVisibility());
        overlay.setCurrentTime(2500);
        assertEquals(View.INVISIBLE, overlay.getSubtitleView(0).getVisibility());

        Subtitle out = overlay.getSubtitles().get(0);
        assertTrue(new File(out.getImagePath()).length() > 0);
        assertTrue(out.getRect().width() > 0 && out.getRect().height() > 0);

        overlay.removeSubtitle(0);
        assertTrue(overlay.getSubtitles().isEmpty());
    }

    @Test
    public void trimMarkersStayInOrderInsideTheVideo() {
        VideoEditTimelineView timeline = new VideoEditTimelineView(RuntimeEnvironment.getApplication());
        final List<String> changes = new ArrayList<>();
        timeline.setListener(new OnTimeHandleListener() {
            @Override
            public void onTimeSelected(int type, int time) {
                changes.add("select " + type);
            }

            @Override
            public void onTimeChanged(int type, int time) {
                changes.add(type + "=" + time);
            }
        });
        timeline.layout(0, 0, 1000, 40);
        timeline.setMax(10000);
        timeline.reset();
        assertEquals(-1, timeline.getTimeB());

        timeline.setTimeA(12000);
        assertEquals(10000, timeline.getTimeA());
        timeline.setTimeA(2000);
        timeline.initTimeB();
        assertEquals(10000, timeline.getTimeB());
        timeline.setTimeB(6000);

        // dragging A past B stops at B
        float ax = 10 + 980 * 0.2f;
        touch(timeline, MotionEvent.ACTION_DOWN, ax);
        touch(timeline, MotionEvent.ACTION_MOVE, 900);
        touch(timeline, MotionEvent.ACTION_UP, 900);
        assertEquals(6000, timeline.getTimeA());
        assertTrue(changes.contains("select 1"));
        assertTrue(changes.contains("1=6000"));

        timeline.clearTimeB();
        assertEquals(-1, timeline.getTimeB());
    }

    @Test
    public void musicCutWindowStaysInTheTrack() {
        MusicCutClipsView clips = new MusicCutClipsView(RuntimeEnvironment.getApplication());
        final long[] cut = new long[3];
        clips.setOnCutListener(new MusicCutClipsView.OnCutListener() {
            @Override
            public void onScrollChanged(long offset, long progress) {
            }

            @Override
            public void onCut(int index, long start, long end) {
                cut[0] = index;
                cut[1] = start;
                cut[2] = end;
            }
        });
        clips.initClips(3000, 10000);
        assertEquals(0, cut[1]);
        assertEquals(3000, cut[2]);

        clips.layout(0, 0, 1000, 60);
        touch(clips, MotionEvent.ACTION_DOWN, 100);
        touch(clips, MotionEvent.ACTION_MOVE, 600);
        touch(clips, MotionEvent.ACTION_UP, 600);
        assertEquals(5000, cut[1]);
        assertEquals(8000, cut[2]);

        touch(clips, MotionEvent.ACTION_DOWN, 100);
        touch(clips, MotionEvent.ACTION_MOVE, 990);
        touch(clips, MotionEvent.ACTION_UP, 990);
        assertEquals(7000, cut[1]);
        assertEquals(10000, cut[2]);

        clips.setClipsLength(5000);
        assertEquals(5000, cut[1]);
        assertEquals(10000, cut[2]);
    }
}

package com.elnovio.tasklist;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload-mode chooser: all three modes when standard is recommended, else speed and HD only; the tapped one goes back. */
@RunWith(RobolectricTestRunner.class)
public class UploadModeJobTest {

    private static UploadVideoChooseActivity open(int chosen, int recommended) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadVideoChooseActivity.class)
                .putExtra("video_choose_mode", chosen).putExtra("video_recommend_mode", recommended)
                .putExtra("video_path", "/sdcard/Movies/holiday.mp4").putExtra("video_size", 30L * 1024 * 1024)
                .putExtra("video_duration", 300L);
        return Robolectric.buildActivity(UploadVideoChooseActivity.class, i).setup().get();
    }

    @Test
    public void theTappedModeIsHandedBack() {
        UploadVideoChooseActivity chooser = open(1, 1);
        ListView modes = chooser.findViewById(R.id.upload_mode_list);
        assertEquals(3, modes.getAdapter().getCount());
        TextView current = chooser.findViewById(R.id.upload_mode_current);
        assertEquals(chooser.getString(R.string.chosen_mode_standard), current.getText().toString());

        modes.getAdapter().getView(2, null, modes).findViewById(R.id.upload_mode_row).performClick();
        assertEquals(chooser.getString(R.string.chosen_mode_hd), current.getText().toString());
        chooser.findViewById(R.id.upload_mode_confirm).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(19024, shadowOf(chooser).getResultCode());
        assertEquals(3, shadowOf(chooser).getResultIntent().getIntExtra("video_change_mode", 0));
    }

    @Test
    public void withoutStandardRecommendedOnlySpeedAndHdAreOffered() {
        UploadVideoChooseActivity chooser = open(2, 2);
        ListView modes = chooser.findViewById(R.id.upload_mode_list);
        assertEquals(2, modes.getAdapter().getCount());
        TextView info = modes.getAdapter().getView(0, null, modes).findViewById(R.id.upload_mode_info);
        assertEquals(String.format(chooser.getString(R.string.upload_mode_video_info), "holiday.mp4", 5L, 30L), info.getText().toString());
    }
}

/*
 * Lets the user pick an upload mode for one video and returns it to the caller. The current mode,
 * recommended mode, path, size and duration come from the launching Intent. Size and duration are
 * normalized and the file name trimmed before they feed an UploadVideoAdapter. Each selection
 * updates chosenMode and the label. The confirm button returns chosenMode as "video_change_mode"
 * with result code 19024.
 */
package com.elnovio.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.tasklist.model.VideoUploadModel;

import app.util.FileUtils;
import app.util.StringUtils;

public class UploadVideoChooseActivity extends BasicActivity {
    private int recommendMode;
    private int chosenMode;

    private ListView listView;
    private TextView modeText;

    private TextView confirmButton;

    private UploadVideoAdapter adapter;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_upload_video_choose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upload_video_choose_title);

        listView = (ListView) findViewById(R.id.upload_mode_list);
        modeText = (TextView) findViewById(R.id.upload_mode_current);
        confirmButton = (TextView) findViewById(R.id.upload_mode_confirm);

        chosenMode = getIntent().getIntExtra("video_choose_mode", 0);
        recommendMode = getIntent().getIntExtra("video_recommend_mode", 0);
        String path = getIntent().getStringExtra("video_path");
        long size = getIntent().getLongExtra("video_size", 0);
        long duration = getIntent().getLongExtra("video_duration", 0);
        // Size in megabytes and duration in minutes, each at least 1
        if (size >= 1024 * 1024)
            size = size / 1024 / 1024;
        else
            size = 1;
        // Integer division truncates. For example, 3,500,000 bytes becomes 3417 and then 3, and
        // 150 seconds becomes 2. Anything under the thresholds becomes 1.
        if (duration >= 60)
            duration = duration / 60;
        else
            duration = 1;
        // A missing or empty name becomes "Video". Longer names are cut to their first 16
        // characters before being shown in the mode details.
        String fileName = FileUtils.getFileName(path);
        if (StringUtils.isEmpty(fileName)) {
            fileName = "Video";
        } else if (fileName.length() > 16) {
            fileName = fileName.substring(0, 16);
        }

        // Runs before the adapter exists, so the label first shows the mode passed in.
        updateModeText();

        adapter = new UploadVideoAdapter(this, chosenMode, recommendMode, duration, size, fileName);
        adapter.setListener(new UploadVideoAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(VideoUploadModel videoUploadModel, int pos) {
                // A null model is ignored, so chosenMode keeps its previous value.
                if (videoUploadModel != null) {
                    chosenMode = videoUploadModel.modeType;
                    updateModeText();
                }
            }
        });
        listView.setAdapter(adapter);

        confirmButton.setOnClickListener(v -> {
            // Uses the custom code 19024 rather than RESULT_OK, so the caller has to match this
            // code. Leaving with back sends no mode.
            setResult(19024, new Intent().putExtra("video_change_mode", chosenMode));
            finish();
        });
    }

    private void updateModeText() {
        // Zero or negative modes leave the label unchanged. Mode 1 is shown as standard, 2 as
        // speed and any other positive value as HD.
        if (chosenMode > 0) {
            int textRes;
            switch (chosenMode) {
                case 1:
                    textRes = R.string.chosen_mode_standard;
                    break;
                case 2:
                    textRes = R.string.chosen_mode_speed;
                    break;
                default:
                    textRes = R.string.chosen_mode_hd;
                    break;
            }
            modeText.setText(getString(textRes));
        }
    }
}

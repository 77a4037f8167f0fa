// Stand-in for the media SDK's video cover/trim editor screen: shows the video's path and, on "Done", returns it unchanged with a cover frame (FFmpegUtils) and its duration (result 110).
package com.cyranor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyranor.media.FFmpegUtils;

import java.io.File;

public class VideoEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("videoPath");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(path);
        root.addView(name);
        Button done = new Button(this);
        done.setText("Done");
        root.addView(done);
        setContentView(root);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(path);
            }
        });
    }

    private void finishWith(String path) {
        Intent data = new Intent();
        data.putExtra("video_result_path", path);
        if (getIntent().getBooleanExtra("edit_cover", false) && path != null) {
            File cover = new File(getCacheDir(), new File(path).getName() + "_cover.jpg");
            if (FFmpegUtils.execute(new String[]{"-y", "-i", path, "-frames:v", "1", cover.getPath()}) == 0) {
                data.putExtra("video_cover_path", cover.getPath());
            }
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException ignored) {
            // unreadable: no duration
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        data.putExtra("video_duration", duration);
        setResult(110, data);
        finish();
    }
}

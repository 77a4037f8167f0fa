// Stand-in for the camera SDK's preview screen (no camera here): "Record" starts a recording and "Stop" ends it;
// the recording is a plain grey video with silent sound for the time it ran (Debian's ffmpeg through FFmpegUtils),
// in the preview's aspect ratio, reported to the capture listener as a video (type 1) with its seconds. Back
// leaves without a report.
package com.cyranor.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.cyranor.camera.camera.CameraParam;
import com.cyranor.media.FFmpegUtils;

import java.io.File;

public class CameraActivity extends Activity {
    private long started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button record = new Button(this);
        record.setText("Record");
        setContentView(record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started == 0) {
                    started = SystemClock.uptimeMillis();
                    record.setText("Stop");
                } else {
                    stopRecording();
                }
            }
        });
    }

    private void stopRecording() {
        CameraParam param = CameraParam.getInstance();
        double seconds = Math.max(0.1, (SystemClock.uptimeMillis() - started) / 1000.0);
        int height = 480 * param.aspectRatio.width / param.aspectRatio.height / 2 * 2;
        File out = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".mp4");
        int code = FFmpegUtils.execute(new String[]{"-f", "lavfi", "-i", "color=c=gray:s=480x" + height + ":r=25",
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", out.getPath()});
        if (param.captureListener != null) {
            param.captureListener.onMediaSelectedListener(code == 0 ? out.getPath() : null, Math.round(seconds), 1);
        }
        finish();
    }
}

package com.elnovio.ffmpeg.connect;

import android.Manifest;
import android.os.Looper;
import android.widget.GridView;

import com.cyranor.camera.camera.CameraParam;
import com.elnovio.account.Backend;
import com.elnovio.lover.R;
import com.elnovio.utils.BigFileUploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video connect: a material video of the backend is downloaded, the camera's recording is stitched after it, and
 * the stitched video is shown in the player and handed back by Done.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConnectJobTest {
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static File clip(String name, int seconds) throws Exception {
        File f = File.createTempFile(name, ".mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x160:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", f.getPath()).redirectErrorStream(true).redirectOutput(new File(f.getPath() + ".log")).start();
        assertEquals(0, p.waitFor());
        return f;
    }

    private static double seconds(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            return Double.parseDouble(r.readLine().trim());
        }
    }

    @Test
    public void theRecordingIsStitchedAfterTheMaterial() throws Exception {
        StubServer server = Backend.start();
        try {
            Backend.logIn(server, "13900000061");
            assertTrue(Backend.upload(clip("material", 3).getPath(), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

            VideoConnectActivity screen = Robolectric.buildActivity(VideoConnectActivity.class).setup().get();
            GridView materials = screen.findViewById(R.id.jt);
            idleUntil(() -> materials.getAdapter().getCount() == 1);
            screen.findViewById(R.id.gt).performClick();
            // once the material is down, the camera's preview opens; its capture listener gets the recording
            idleUntil(() -> CameraParam.getInstance().captureListener != null);
            CameraParam.getInstance().captureListener.onMediaSelectedListener(clip("take", 3).getPath(), 3, 1);
            idleUntil(() -> screen.findViewById(R.id.q7).isShown());
            assertTrue(screen.findViewById(R.id.q7).isShown());
            assertFalse(materials.isShown());

            screen.findViewById(R.id.p7).performClick();
            assertEquals(1501, shadowOf(screen).getResultCode());
            assertEquals(6, seconds(shadowOf(screen).getResultIntent().getStringExtra("path")), 0.5);
        } finally {
            server.stop();
        }
    }
}

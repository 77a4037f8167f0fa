package com.elnovio.setting.verify;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.elnovio.account.Backend;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification: both sides of the ID card photographed and uploaded, the details checked and sent. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.logIn(server, "13900000081");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps a side, "takes" a photo into the file the camera was handed, and answers the screen. */
    private static void photograph(RealNameCertificationActivity screen, int side) throws Exception {
        screen.findViewById(side).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        // the camera writes the file the handed address names (a file in the capture folder)
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File folder = new File(SessionHelper.getCaptureTempPath("")).getParentFile();
        try (OutputStream out = new FileOutputStream(new File(folder, target.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theCardAndDetailsAreCheckedAndSent() throws Exception {
        RealNameCertificationActivity screen = Robolectric.buildActivity(RealNameCertificationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oi)).setText("Zhao Liu");
        ((EditText) screen.findViewById(R.id.pi)).setText("1390000008");
        ((EditText) screen.findViewById(R.id.ni)).setText("11010119900101123X");
        screen.findViewById(R.id.mi).performClick();
        assertEquals(screen.getString(R.string.Df), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.pi)).setText("13900000081");
        screen.findViewById(R.id.mi).performClick();
        assertEquals(screen.getString(R.string.Ff), ShadowToast.getTextOfLatestToast());

        photograph(screen, R.id.ki);
        photograph(screen, R.id.li);
        // the two photos upload in the background; submitting asks for them until both are in
        assertTrue(until(() -> {
            if (!screen.isFinishing()) {
                screen.findViewById(R.id.mi).performClick();
            }
            return screen.isFinishing();
        }));
        Accounts.User user = server.state(Accounts.class).byPhone.get("13900000081");
        assertEquals("t", user.json.getString("is_identify_idcard"));
        assertEquals("Zhao Liu", user.json.getString("realname"));
    }
}

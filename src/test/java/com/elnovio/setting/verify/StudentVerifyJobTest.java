package com.elnovio.setting.verify;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.Backend;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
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

import java.io.FileOutputStream;

import stub.server.StubServer;
import stub.server.account.AccountState;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Student verification: a photo of the card is marked and uploaded, then the details go in for review. */
@RunWith(RobolectricTestRunner.class)
public class StudentVerifyJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.logIn(server, "13900000071");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theCardPhotoAndDetailsAreSubmitted() throws Exception {
        StudentVerifyActivity screen = Robolectric.buildActivity(StudentVerifyActivity.class, new Intent().putExtra("aid", 3)).setup().get();
        ((EditText) screen.findViewById(R.id.student_name)).setText("Wang Wu");
        ((EditText) screen.findViewById(R.id.student_school)).setText("No. 1 Middle School");
        ((EditText) screen.findViewById(R.id.student_id)).setText("2024001");
        screen.findViewById(R.id.student_submit).performClick();
        assertEquals("请上传学生证照片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.student_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(SessionHelper.getCaptureTempPath("8"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);

        // the marked photo uploads in the background; submitting asks for it until it is in
        assertTrue(until(() -> {
            if (!screen.isFinishing()) {
                screen.findViewById(R.id.student_submit).performClick();
            }
            return screen.isFinishing();
        }));
        assertEquals(1, shadowOf(screen).getResultCode());
        JSONObject sent = server.state(AccountState.class).studentIds.get(SessionManager.getInstance().getUserId());
        assertEquals("2024001", sent.getString("stu_id"));
        assertEquals("Wang Wu", sent.getString("name"));
        assertFalse(sent.getString("picture").isEmpty());
    }
}

package com.elnovio.room.workbench;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.server.StubServer;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workbench's document list: a picked PDF is confirmed, stored on the file server, registered
 * as the user's document and listed; tapping it hands it back to the workbench.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentUploadJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedPdfIsUploadedListedAndHandedBack() throws Exception {
        RoomMember.logIn(server, "13900000051");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        WorkbenchDocListActivity list = Robolectric.buildActivity(WorkbenchDocListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.Dv);

        list.findViewById(R.id.lc).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(pick);
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 plan".getBytes());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        withText(confirm.getWindow().getDecorView(), list.getString(R.string.Yc)).performClick();
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1));

        View row = grid.getAdapter().getView(0, null, grid);
        assertNotNull(withText(row, "plan.pdf"));
        row.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        JSONObject picked = JSON.parseObject(shadowOf(list).getResultIntent().getStringExtra("synch_file_info"));
        assertEquals("plan.pdf", picked.getString("name"));
        assertEquals("pdf", picked.getString("format"));
        assertTrue(picked.getString("url").length() > 0);
    }
}

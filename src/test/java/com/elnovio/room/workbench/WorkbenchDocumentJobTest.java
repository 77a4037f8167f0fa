package com.elnovio.room.workbench;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnovio.account.Backend;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.webview.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workbench opens a document chosen from the document list in its page, with the session's cookie for that page. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchDocumentJobTest {

    @Test
    public void aChosenDocumentOpensWithTheSession() throws Exception {
        StubServer server = Backend.start();
        try {
            Accounts.User partner = server.state(Accounts.class).create("13900000046", "secret2");
            RoomMember.logIn(server, "13900000045");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkbenchActivity.class)
                    .putExtra("type", 1).putExtra("target_id", partner.id);
            WorkbenchActivity bench = Robolectric.buildActivity(WorkbenchActivity.class, intent).setup().get();
            assertTrue(idleUntil(() -> bench.roomId > 0));

            String document = server.httpUrl() + "/upload2/file/1/plan.pdf";
            bench.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("synch_file_info",
                    "{\"name\":\"plan.pdf\",\"format\":\"pdf\",\"url\":\"" + document + "\"}"));
            WebView page = bench.findViewById(R.id.lg);
            assertTrue(idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
            assertTrue(shadowOf(page).getLastLoadedUrl().contains(java.net.URLEncoder.encode(document, "UTF-8")));
            assertEquals(SessionHelper.getCookie(), CookieManager.getInstance().getCookie(shadowOf(page).getLastLoadedUrl()));
        } finally {
            server.stop();
        }
    }
}

package com.elnovio.lover;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.elnovio.synchwall.model.SSToolContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.InputDialog;
import app.util.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files shared in from other apps land in the synch toolkit's lists by kind. */
@RunWith(RobolectricTestRunner.class)
public class ShareInJobTest {

    /** A file of this type shared in from another app, saved under a title on the share screen. */
    public static ShareActivity shareIn(File file, String type, String title) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        ((EditText) share.findViewById(R.id.Iq)).setText(title);
        share.findViewById(R.id.Cq).performClick();
        return share;
    }

    @Test
    public void sharedDocumentIsSavedUnderItsTitle() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        ShareActivity share = shareIn(pdf, "application/pdf", "Trip notes");

        List<SSToolContentModel> docs = JSON.parseArray(PrefsStore.getString("ss_tool_list_4"), SSToolContentModel.class);
        assertEquals(1, docs.size());
        assertEquals("Trip notes", docs.get(0).getTitle());
        assertEquals(pdf.getAbsolutePath(), docs.get(0).getFilePath());
        assertEquals(1, JSON.parseArray(PrefsStore.getString("ss_tool_list_0")).size());
        assertEquals(1, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void severalSharedFilesAreListedAndSavedUnderTheirNewNames() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            new FileOutputStream(f).close();
            streams.add(Uri.fromFile(f));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().visible().get();
        ListView list = share.findViewById(R.id.Dq);
        assertTrue(list.isShown());
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.Eq).performClick();
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.P5)).setText("Blue sky");
        rename.findViewById(R.id.n5).performClick();
        share.findViewById(R.id.Cq).performClick();

        List<SSToolContentModel> pictures = JSON.parseArray(PrefsStore.getString("ss_tool_list_2"), SSToolContentModel.class);
        assertEquals("Blue sky", pictures.get(0).getTitle());
        assertEquals("a.png", pictures.get(1).getTitle());
    }

    @Test
    public void shareWithoutAFileClosesAndSavesNothing() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertTrue(share.isFinishing());
        assertEquals("", PrefsStore.getStringOrDefault("ss_tool_list_4", ""));
    }
}

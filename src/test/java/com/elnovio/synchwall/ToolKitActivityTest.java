package com.elnovio.synchwall;

import android.widget.GridView;

import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSToolContentModel;
import com.elnovio.synchwall.toolkit.ToolKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.elnovio.lover.ShareInJobTest.shareIn;
import static org.junit.Assert.assertEquals;

/** The toolkit page (Flutter's toolBoxPage) shows the toolkit's saved items. */
@RunWith(RobolectricTestRunner.class)
public class ToolKitActivityTest {

    @Test
    public void theToolkitPageShowsASharedInDocument() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        shareIn(pdf, "application/pdf", "Plan");

        ToolKitActivity page = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
        GridView grid = page.findViewById(R.id.er);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Plan", ((SSToolContentModel) grid.getAdapter().getItem(0)).getTitle());
    }
}

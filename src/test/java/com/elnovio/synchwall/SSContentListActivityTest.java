package com.elnovio.synchwall;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSWallContentModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.ShareState;

import static com.elnovio.synchwall.SSComplaintActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My wall content: the backend's list after the publish cell, a long press deletes, a refused item cannot be picked, a tap picks. */
@RunWith(RobolectricTestRunner.class)
public class SSContentListActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject content(ShareState st, long owner, String title, int status, long time) {
        JSONObject c = new JSONObject();
        c.put("id", st.newId("w"));
        c.put("owner", owner);
        c.put("type", 2);
        c.put("pictures", new com.alibaba.fastjson.JSONArray(java.util.Collections.singletonList(server.httpUrl() + "/upload2/file/1/p.jpg")));
        c.put("pictureNum", 1);
        c.put("title", title);
        c.put("status", status);
        c.put("time", time);
        st.contents.put(c.getString("id"), c);
        return c;
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((TextView) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void myContentIsListedDeletedAndPicked() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create("13900000051", "secret-1");
        Accounts.User other = accounts.create("13900000052", "secret-2");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000051", "secret-1", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        ShareState st = server.state(ShareState.class);
        long now = System.currentTimeMillis();
        JSONObject refused = content(st, me.id, "Held back for review", 0, now - 3000);
        JSONObject old = content(st, me.id, "An older post on the wall", 1, now - 2000);
        JSONObject newest = content(st, me.id, "The newest post on the wall", 1, now - 1000);
        content(st, other.id, "Someone else's post", 1, now);

        SSContentListActivity activity = Robolectric.buildActivity(SSContentListActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.Sm);
        assertTrue(until(() -> grid.getAdapter().getCount() == 4));
        SSWallContentModel first = (SSWallContentModel) grid.getAdapter().getItem(1);
        assertEquals(newest.getString("id"), first.getId());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        button(confirm.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.Yc)).performClick();
        assertTrue(until(() -> grid.getAdapter().getCount() == 3));
        assertFalse(st.contents.containsKey(old.getString("id")));

        grid.performItemClick(null, 2, 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Gh), ShadowToast.getTextOfLatestToast());
        assertEquals(refused.getString("id"), ((SSWallContentModel) grid.getAdapter().getItem(2)).getId());
        assertFalse(activity.isFinishing());

        grid.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        SSWallContentModel picked = (SSWallContentModel) shadowOf(activity).getResultIntent().getSerializableExtra("content");
        assertEquals(newest.getString("id"), picked.getId());
    }
}

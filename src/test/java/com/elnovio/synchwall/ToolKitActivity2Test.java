package com.elnovio.synchwall;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.toolkit.ToolKitActivity2;
import com.elnovio.synchwall.toolkit.ToolKitItemActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.ShareState;

import static com.elnovio.synchwall.SSComplaintActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sharer's toolkit: the backend's shortcuts, a hot list of the wall's videos, and the picture, video and document shelves. */
@RunWith(RobolectricTestRunner.class)
public class ToolKitActivity2Test {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void shortcutsHotVideosAndShelvesOpenWhatTheyShow() throws Exception {
        Accounts.User me = server.state(Accounts.class).create("13900000061", "secret-1");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000061", "secret-1", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        ShareState st = server.state(ShareState.class);
        JSONObject video = new JSONObject();
        video.put("id", st.newId("w"));
        video.put("owner", me.id);
        video.put("type", 1);
        video.put("title", "River at night");
        video.put("videoUrl", server.httpUrl() + "/upload2/file/7/river.mp4");
        video.put("coverUrl", server.httpUrl() + "/upload2/file/8/river.jpg");
        video.put("pictures", new JSONArray());
        video.put("time", System.currentTimeMillis());
        st.contents.put(video.getString("id"), video);

        ToolKitActivity2 activity = Robolectric.buildActivity(ToolKitActivity2.class).setup().get();
        GridView apps = activity.findViewById(R.id.tool_kit_app_grid);
        assertTrue(until(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 3));
        apps.performItemClick(null, 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.httpUrl() + "/share/wall", web.getStringExtra("url"));

        activity.findViewById(R.id.tool_kit_toutiao).performClick();
        ListView results = activity.findViewById(R.id.tool_kit_result_list);
        assertTrue(until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        results.performItemClick(null, 0, 0);
        assertEquals(video.getString("videoUrl"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals(1, video.getIntValue("views"));

        int[] shelves = {R.id.tool_kit_pic, R.id.tool_kit_video, R.id.tool_kit_doc};
        for (int i = 0; i < shelves.length; i++) {
            activity.findViewById(shelves[i]).performClick();
            Intent shelf = shadowOf(activity).getNextStartedActivity();
            assertEquals(ToolKitItemActivity.class.getName(), shelf.getComponent().getClassName());
            assertEquals(i + 2, shelf.getIntExtra("type", 0));
        }
    }
}

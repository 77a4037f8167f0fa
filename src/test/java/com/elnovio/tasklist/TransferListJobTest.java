package com.elnovio.tasklist;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.tasklist.model.JsonMeta;
import com.elnovio.utils.BigFileUploadUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.upload.FileUploader;
import app.util.PrefsStore;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The transfer list: an upload to the backend runs as an ongoing task and lands in the history tab and the stored history; a failed one is kept as failed. */
@RunWith(RobolectricTestRunner.class)
public class TransferListJobTest {
    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start().useForApp();
        // The app keeps the address it was given first; tests of one run share it.
        URI uri = URI.create(server.httpUrl());
        AppConfig.host = uri.getHost() + ":" + uri.getPort();
        AppConfig.httpBaseUrl = server.httpUrl();
        AppConfig.serverAddress = AppConfig.host;
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static Object[] upload(String path) throws InterruptedException {
        final BlockingQueue<Object[]> done = new LinkedBlockingQueue<>();
        TransferManager.getInstance().uploadFiles(Collections.singletonList(path),
                BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE, 0, new FileUploader.UploadListener() {
                    @Override
                    public void onProgress(long pos, long all) {
                    }

                    @Override
                    public void onFinished(boolean success, Object result) {
                        done.add(new Object[]{success, result});
                    }
                });
        Object[] answer = null;
        for (int i = 0; i < 100 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            answer = done.poll(100, TimeUnit.MILLISECONDS);
        }
        return answer;
    }

    @Test
    public void aFileThatIsGoneFailsAndIsKeptAsFailed() throws Exception {
        String path = new File(System.getProperty("java.io.tmpdir"), "gone-" + System.nanoTime() + ".jpg").getPath();
        Object[] answer = upload(path);
        assertNotNull(answer);
        assertEquals(false, answer[0]);
        List<JsonMeta> history = JSON.parseArray(PrefsStore.getString("upload_history"), JsonMeta.class);
        assertEquals(JSON.toJSONString(Collections.singletonList(path)), history.get(0).getPathString());
        assertEquals(4, history.get(0).getState());
        assertEquals(0, TransferManager.getInstance().getPendingCount());
    }

    @Test
    public void anUploadGoesFromOngoingToHistory() throws Exception {
        TransferListActivity activity = Robolectric.buildActivity(TransferListActivity.class).setup().get();
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        Object[] answer = upload(file.getPath());
        assertNotNull(answer);
        assertEquals(true, answer[0]);
        assertTrue(((JSONObject) answer[1]).getString("key").length() > 0);
        ShadowLooper.idleMainLooper();

        List<JsonMeta> history = JSON.parseArray(PrefsStore.getString("upload_history"), JsonMeta.class);
        assertEquals(JSON.toJSONString(Collections.singletonList(file.getPath())), history.get(0).getPathString());
        assertEquals(3, history.get(0).getState());
        assertEquals(0, TransferManager.getInstance().getPendingCount());

        ViewPager pager = activity.findViewById(R.id.transfer_list_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView historyList = (ListView) pager.getChildAt(1);
        assertTrue(historyList.getAdapter().getCount() >= 1);

        // The list opened again shows no finished task in its ongoing tab.
        TransferListActivity again = Robolectric.buildActivity(TransferListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) ((ViewPager) again.findViewById(R.id.transfer_list_pager)).getChildAt(0)).getAdapter().getCount());
    }
}

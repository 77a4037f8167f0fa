package com.elnovio.interact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import app.util.IntentLauncher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stub.host.MediaStoreProvider;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing: a text post to a group goes to the backend, the circle is told it changed and the screen closes; an empty text post is not sent; a photo from the camera button is shown. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {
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

    private static InteractPublishActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InteractPublishActivity.class)
                .putExtra("type", 0).putExtra("circle_id", "").putExtra("group_id", 5L).putExtra("is_publish", false);
        return Robolectric.buildActivity(InteractPublishActivity.class, i).setup().get();
    }

    private static boolean circleChanged() {
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("broadcast_action_circle_changed_ivideo".equals(b.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Taps Publish; the screen must close once the post has reached the circle. */
    private static void publishAndAwaitClose(InteractPublishActivity activity) throws Exception {
        activity.findViewById(R.id.right_text_button).performClick();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertTrue(circleChanged());
    }

    @Test
    public void aTextPostIsPublished() throws Exception {
        InteractPublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.Ah)).setText("Hello circle");
        publishAndAwaitClose(activity);
    }

    @Test
    public void anEmptyTextPostIsNotSent() throws Exception {
        InteractPublishActivity activity = open();
        activity.findViewById(R.id.right_text_button).performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertFalse(circleChanged());
        assertEquals(activity.getString(R.string.kg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoFromTheCameraIsShown() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        InteractPublishActivity activity = open();
        activity.findViewById(R.id.th).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // the camera app writes the photo where it was asked and answers with no data
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String shown = (String) ((ViewGroup) activity.findViewById(R.id.zh)).getChildAt(0).getTag();
        assertTrue(new File(shown).length() > 0);
    }

    @Test
    public void aPostSharedToACircleShowsItsTitleAndGoesOut() throws Exception {
        // a circle post on the server, then the share screen opened for it as the app opens it
        String circle = JSON.parseObject(new String(new URL(server.httpUrl() + "/api/sns/add_circle_state?type=text&content=first&group_id=5")
                .openStream().readAllBytes(), "UTF-8")).getJSONObject("result").getString("circle_id");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startInteractPublishDetail(host, 0, circle, -1, false, null);
        InteractPublishActivity activity = Robolectric.buildActivity(InteractPublishActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.Lh);
        assertEquals(View.VISIBLE, title.getVisibility());
        title.setText("My topic");
        ((EditText) activity.findViewById(R.id.Ah)).setText("Hello circle");
        publishAndAwaitClose(activity);
    }
}

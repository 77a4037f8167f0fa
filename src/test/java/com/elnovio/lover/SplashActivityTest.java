package com.elnovio.lover;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.webview.WebActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PrivacyDialog;
import app.util.PrefsStore;
import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, privacy consent, and the main screen with its Flutter channels. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    public void firstRunAsksConsentAndAcceptOpensMainWithChannels() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.findViewById(R.id.hh).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(AppConfig.tabConfigJson, PrefsStore.getString("style_config"));
        assertTrue(LoverApplication.styleConfigured);
        assertTrue(splash.get().isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        List<String> toFlutter = new ArrayList<>();
        FlutterHostBridge.setListener((channel, message) -> {
            toFlutter.add(channel);
            return null;
        });
        Robolectric.buildActivity(MainActivity.class, main).setup();
        FlutterBasicManager.getManager().sendMsg("ping", null);
        ShadowLooper.idleMainLooper();
        assertTrue(toFlutter.contains(LoverApplication.baseChannel));
        FlutterHostBridge.Reply reply = FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "getPrivacy", null);
        assertEquals("success true", reply.toString());
    }

    @Test
    public void laterRunSkipsConsentAndPassesDeepLinkContent() {
        PrefsStore.putString("style_config", AppConfig.tabConfigJson);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lover://tp-content?id=42"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, link).setup();
        ShadowLooper.idleMainLooper();

        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("42", main.getStringExtra("content_id"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void termsLinksOpenTheirPagesInTheBrowser() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.fh);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(message);
        Intent licence = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals(AppConfig.tpLicenceUrl, licence.getStringExtra("url"));
        links[1].onClick(message);
        assertEquals(AppConfig.tpPrivacyUrl, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void disagreeClosesWithoutConsent() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.gh).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(splash.get().isFinishing());
        assertEquals("", PrefsStore.getStringOrDefault("style_config", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

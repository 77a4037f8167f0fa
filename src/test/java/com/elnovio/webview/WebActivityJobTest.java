package com.elnovio.webview;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.elnovio.account.Backend;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser: the app's own pages get the JS bridge, whose sendHttp is answered by the backend. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityJobTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static WebActivity activity;

    private static WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return activity.findViewById(R.id.kv);
    }

    @Test
    public void ownPageSendsApiRequestsThroughTheBridge() throws Exception {
        WebView web = open(AppConfig.httpBaseUrl + "/common/tp-licence-mobile");
        assertEquals(AppConfig.httpBaseUrl + "/common/tp-licence-mobile", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("jsBridgeChannel");
        assertNotNull(bridge);

        Method sendHttp = bridge.getClass().getMethod("sendHttp", String.class);
        sendHttp.setAccessible(true);
        sendHttp.invoke(bridge, "{\"url\":\"api/video/get_tags\",\"method\":\"get\",\"uid\":\"7\",\"data\":{}}");
        String js = waitForScript(web, "http_callback_7");
        assertTrue(js, js.contains("Movies"));
    }

    @Test
    public void otherSitesGetNoBridge() {
        WebView web = open("http://pages.other.invalid/index.html");
        assertNull(shadowOf(web).getJavascriptInterface("jsBridgeChannel"));
    }

    @Test
    public void aLinkToAnotherSiteLeavesTheBridgeBehindAndBackBringsItBack() {
        WebView web = open(AppConfig.httpBaseUrl + "/common/tp-licence-mobile");
        shadowOf(web).pushEntryToHistory(AppConfig.httpBaseUrl + "/common/tp-licence-mobile");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pages.other.invalid/index.html"));
        shadowOf(web).pushEntryToHistory("http://pages.other.invalid/index.html");
        assertNull(shadowOf(web).getJavascriptInterface("jsBridgeChannel"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(shadowOf(web).getJavascriptInterface("jsBridgeChannel"));
    }

    @Test
    public void anAnswerWithAnApostropheReachesThePageAsSent() throws Exception {
        Backend.logIn(server, "13900000095");
        WebView web = open(AppConfig.httpBaseUrl + "/common/tp-licence-mobile");
        Object bridge = shadowOf(web).getJavascriptInterface("jsBridgeChannel");
        Method sendHttp = bridge.getClass().getMethod("sendHttp", String.class);
        sendHttp.setAccessible(true);
        sendHttp.invoke(bridge, "{\"url\":\"api/account/update_alipay_bind_info\",\"method\":\"post\",\"uid\":\"9\","
                + "\"data\":{\"alipay_uid\":\"13900000095\",\"alipay_name\":\"O'Neil\"}}");
        String js = waitForScript(web, "http_callback_9");
        String arg = js.substring("javascript:window.http_callback_9(".length(), js.length() - 1);
        assertTrue(js, arg.startsWith("\""));
        assertEquals("O'Neil", JSON.parseObject(JSON.parseObject(arg, String.class)).getString("alipay_name"));
    }

    private static String waitForScript(WebView web, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.contains(part)) {
                return js;
            }
            Thread.sleep(50);
        }
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }
}

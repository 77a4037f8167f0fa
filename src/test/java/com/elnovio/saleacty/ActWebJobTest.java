package com.elnovio.saleacty;

import android.content.Intent;
import android.webkit.WebView;

import com.elnovio.account.WithDrawActivity;
import com.elnovio.account.Backend;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.CinemaChatWallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stub.server.StubServer;
import stub.server.account.AccountState;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaign page's bridge: the page calls the app's API with the user's session and gets the answer back. */
@RunWith(RobolectricTestRunner.class)
public class ActWebJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.logIn(server, "13900000041");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void thePageCallsTheApiAsTheUserAndHearsBack() throws Exception {
        ActWebActivity page = Robolectric.buildActivity(ActWebActivity.class,
                new Intent().putExtra("url", server.httpUrl() + "/act/index.html")).setup().get();
        WebView web = page.findViewById(R.id.ch);
        ShadowWebView shadow = shadowOf(web);
        Object bridge = shadow.getJavascriptInterface("jsBridgeChannel");

        call(bridge, "sendHttp", "{\"uid\":\"7\",\"url\":\"api/account/update_alipay_bind_info\",\"method\":\"post\","
                + "\"data\":{\"alipay_uid\":\"13900000041\",\"alipay_name\":\"Li Si\"}}");
        assertTrue(until(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:window.http_callback_7(")));
        long uid = SessionManager.getInstance().getUserId();
        assertEquals("Li Si", server.state(AccountState.class).bindings.get(uid).getString("alipay_name"));

        call(bridge, "sendHttp", "{\"uid\":\"8\",\"url\":\"api/marketing/no_such_call\",\"method\":\"get\"}");
        assertTrue(until(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:window.http_callback_8(")));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("status"));

        call(bridge, "bindAlipay");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WithDrawActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theWallTaskOpensTheWallScreen() throws Exception {
        ActWebActivity page = Robolectric.buildActivity(ActWebActivity.class,
                new Intent().putExtra("url", server.httpUrl() + "/act/index.html")).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.ch)).getJavascriptInterface("jsBridgeChannel");

        call(bridge, "doTask", "wall");
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CinemaChatWallActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }
}

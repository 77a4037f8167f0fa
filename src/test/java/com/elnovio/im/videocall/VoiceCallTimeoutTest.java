package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outgoing voice call that nobody answers: the request reaches the callee, and after 30 s the caller cancels it and closes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTimeoutTest {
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
    public void unansweredCallIsCancelledAfterThirtySeconds() throws Exception {
        CalleePhone phone = CalleePhone.callFromApp(server);
        Application app = RuntimeEnvironment.getApplication();
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, new Intent(app, VoiceCallActivity.class)
                .putExtra("com.elnovio.im.CONVID", phone.user.id).putExtra("com.elnovio.im.INITIATOR", true)
                .putExtra("com.elnovio.im.CHARGE", false)).setup().get();

        JSONObject request = phone.next(104);
        assertNotNull(request);
        assertEquals(7019, request.getIntValue("message_type"));
        assertEquals(28, request.getIntValue("business_type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(call.isFinishing());
        assertEquals(app.getString(R.string.R9), ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.next(106));
        phone.closeBlocking();
    }
}

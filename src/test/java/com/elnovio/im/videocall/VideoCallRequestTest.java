package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A video call: the caller requests it with the video button (a 7017 request, free: business 29) and cancels it with the cancel button. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallRequestTest {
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
    public void videoButtonRequestsTheCallAndCancelEndsIt() throws Exception {
        CalleePhone phone = CalleePhone.callFromApp(server);
        Application app = RuntimeEnvironment.getApplication();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, new Intent(app, CallActivity.class)
                .putExtra("com.elnovio.im.CONVID", phone.user.id).putExtra("com.elnovio.im.INITIATOR", true)
                .putExtra("com.elnovio.im.VIDEO_CALL", true)).setup().get();

        call.findViewById(R.id.video_button).performClick();
        JSONObject request = phone.next(104);
        assertNotNull(request);
        assertEquals(7017, request.getIntValue("message_type"));
        assertEquals(29, request.getIntValue("business_type"));
        call.findViewById(R.id.cancel_button).performClick();
        assertTrue(call.isFinishing());
        assertNotNull(phone.next(106));
        phone.closeBlocking();
    }
}

package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.VideoCallManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An outgoing voice call that the other side answers: its answer comes back over the chat socket and the caller makes the offer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallAnswerTest {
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
    public void answeredCallGetsTheCallersOffer() throws Exception {
        CalleePhone phone = CalleePhone.callFromApp(server);
        Application app = RuntimeEnvironment.getApplication();
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, new Intent(app, VoiceCallActivity.class)
                .putExtra("com.elnovio.im.CONVID", phone.user.id).putExtra("com.elnovio.im.INITIATOR", true)
                .putExtra("com.elnovio.im.CHARGE", false)).setup().get();
        assertNotNull(phone.next(104));

        JSONObject answer = new JSONObject();
        answer.put("message_type", 7019);
        answer.put("signal_type", 105);
        answer.put("is_agree", 1);
        answer.put("business_type", 28);
        phone.signal(answer);

        JSONObject offer = phone.next(100);
        assertNotNull(offer);
        assertTrue(offer.getString("content").startsWith("v=0"));
        assertEquals(VideoCallManager.VIDEO_CALL_STATE_CONNECTING, VideoCallManager.getState());
        assertFalse(call.isFinishing());
        phone.closeBlocking();
    }
}

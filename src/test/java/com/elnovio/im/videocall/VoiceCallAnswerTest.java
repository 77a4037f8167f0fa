package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.service.ChatFrames;
import com.elnovio.manager.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import crypto.AesCrypto;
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
        answer.put("type", 9071);
        answer.put("message_type", 7019);
        answer.put("signal_type", 105);
        answer.put("is_agree", 1);
        answer.put("business_type", 28);
        answer.put("sender_id", phone.user.id);
        answer.put("receiver_id", SessionManager.getInstance().getUserId());
        JSONObject frame = new JSONObject();
        frame.put("type", ChatFrames.SIGNAL);
        frame.put("uuid", UUID.randomUUID().toString());
        frame.put("receiver_id", SessionManager.getInstance().getUserId());
        frame.put("body", AesCrypto.encrypt(answer.toJSONString(), com.ivideo.security.SecurityUtils.getBaseKey()));
        phone.send(frame.toJSONString());

        JSONObject offer = phone.next(100);
        assertNotNull(offer);
        assertTrue(offer.getString("content").startsWith("v=0"));
        assertEquals(VideoCallManager.VIDEO_CALL_STATE_CONNECTING, VideoCallManager.getState());
        assertFalse(call.isFinishing());
        phone.closeBlocking();
    }
}

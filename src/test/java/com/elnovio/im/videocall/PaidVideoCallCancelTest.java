package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ChatServerJob;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A paid video call (business 9) that the caller cancels while it rings: the callee's call screen closes. */
@RunWith(RobolectricTestRunner.class)
public class PaidVideoCallCancelTest extends ChatServerJob {

    @Test
    public void theCallersCancelClosesTheRingingScreen() throws Exception {
        CalleePhone caller = CalleePhone.callFromApp(server);
        Application app = RuntimeEnvironment.getApplication();
        JSONObject request = new JSONObject();
        request.put("message_type", 7017);
        request.put("signal_type", 104);
        request.put("business_type", 9);
        request.put("charge", 1);
        request.put("historyId", "h1");
        request.put("chargeRule", "{\"type\":9,\"startPrice\":10,\"renewPrice\":10,\"tpDuration\":60}");
        caller.signal(request);
        Intent[] ringing = new Intent[1];
        CalleePhone.waitFor(() -> (ringing[0] = shadowOf(app).peekNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), ringing[0].getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, ringing[0]).setup().get();

        JSONObject cancel = new JSONObject();
        cancel.put("message_type", 7017);
        cancel.put("signal_type", 106);
        cancel.put("business_type", 9);
        caller.signal(cancel);
        CalleePhone.waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.S9), ShadowToast.getTextOfLatestToast());
        caller.closeBlocking();
    }
}

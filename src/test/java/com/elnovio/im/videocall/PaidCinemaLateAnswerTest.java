package com.elnovio.im.videocall;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.ChatServerJob;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.CinemaPrivateActivity;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid cinema call that nobody answers in 30 s: the caller's screen closes, and an accept that comes after it is only told. */
@RunWith(RobolectricTestRunner.class)
public class PaidCinemaLateAnswerTest extends ChatServerJob {

    @Test
    public void anAcceptAfterTheTimeOutFindsTheScreenGone() throws Exception {
        CalleePhone callee = CalleePhone.callFromApp(server);
        SimpleUser user = new SimpleUser();
        user.setUserId(callee.user.id);
        VideoCallManager.setChargeCallInfo(true, 10, "h1", user,
                JSON.parseObject("{\"type\":10,\"startPrice\":10,\"renewPrice\":10,\"tpDuration\":60}", SSWallRuleModel.class));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CinemaPrivateActivity> calling = Robolectric.buildActivity(CinemaPrivateActivity.class,
                new Intent(app, CinemaPrivateActivity.class).putExtra("type", 3).putExtra("target_id", callee.user.id)
                        .putExtra("initiator", true)).setup();
        assertEquals(33, callee.next(104).getIntValue("business_type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(calling.get().isFinishing());
        calling.pause().stop().destroy();

        JSONObject accept = new JSONObject();
        accept.put("message_type", 7017);
        accept.put("signal_type", 105);
        accept.put("business_type", 33);
        accept.put("is_agree", 1);
        callee.signal(accept);
        CalleePhone.waitFor(() -> app.getString(R.string.gk).equals(ShadowToast.getTextOfLatestToast()));
        callee.closeBlocking();
    }
}

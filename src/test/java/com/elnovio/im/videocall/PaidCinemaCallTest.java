package com.elnovio.im.videocall;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ChatServerJob;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.RoomMember;
import com.elnovio.room.cinema.CinemaPrivateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid cinema call (business 33) to the app's user: his invitation screen opens, and his accept answers the caller and takes him into the pair's room. */
@RunWith(RobolectricTestRunner.class)
public class PaidCinemaCallTest extends ChatServerJob {

    @Test
    public void anAcceptedCinemaCallGoesIntoThePairsRoom() throws Exception {
        CalleePhone caller = CalleePhone.callFromApp(server);
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.getInstance().setActivity(front);
        JSONObject request = new JSONObject();
        request.put("message_type", 7017);
        request.put("signal_type", 104);
        request.put("business_type", 33);
        request.put("historyId", "h1");
        request.put("chargeRule", "{\"type\":10,\"startPrice\":10,\"renewPrice\":10,\"tpDuration\":60}");
        request.put("userInfo", "{\"user_id\":" + caller.user.id + ",\"nickname\":\"caller\"}");
        caller.signal(request);
        Intent[] invited = new Intent[1];
        CalleePhone.waitFor(() -> (invited[0] = shadowOf(front).peekNextStartedActivity()) != null);
        assertEquals(CinemaPrivateActivity.class.getName(), invited[0].getComponent().getClassName());
        assertFalse(invited[0].getBooleanExtra("initiator", true));

        CinemaPrivateActivity room = Robolectric.buildActivity(CinemaPrivateActivity.class, invited[0]).setup().get();
        room.findViewById(R.id.cinema_call_audio_button).performClick();
        JSONObject answer = caller.next(105);
        assertNotNull(answer);
        assertEquals(33, answer.getIntValue("business_type"));
        assertEquals(1, answer.getIntValue("is_agree"));
        RecyclerView members = room.findViewById(R.id.A4);
        assertTrue(RoomMember.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1));
        caller.closeBlocking();
    }
}

package com.elnovio.im.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.synchshare.ScreenShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.core.Accounts;
import ui.playroom.PlayRoomCardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A play room's invite card (IM 7023) from the partner: the card shows, and Enter opens that room. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomCardTest extends ChatServerJob {

    private static PlayRoomCardView card() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof PlayRoomCardView) {
                return (PlayRoomCardView) v;
            }
        }
        return null;
    }

    @Test
    public void theReceivedCardShowsAndEnterOpensItsRoom() throws Exception {
        OtherUser phone = writtenToBy("13900000097", "13900000098");
        ScreenShareController.getInstance().attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject invite = new JSONObject();
        invite.put("type", 9071);
        invite.put("signal_type", 104);
        invite.put("multiRoomId", 90077);
        invite.put("userAuto", 1);
        BlockThroughServerTest.send(phone, user("13900000098"), user("13900000097"), 7023, invite);

        assertTrue(RoomMember.idleUntil(() -> card() != null));
        card().findViewById(R.id.ah).performClick();
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(90077, room.getLongExtra("room_id", 0));
        phone.closeBlocking();
    }
}

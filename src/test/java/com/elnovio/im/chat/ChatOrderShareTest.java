package com.elnovio.im.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;
import com.elnovio.synchshare.SSStartActivity;
import com.elnovio.synchshare.ScreenShareController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.server.core.Accounts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen-share order (type 1) in service: the order card's button says so and starts the share with the anchor. */
@RunWith(RobolectricTestRunner.class)
public class ChatOrderShareTest extends ChatServerJob {

    @Test
    public void theScreenShareOrdersButtonStartsTheShareWithTheAnchor() throws Exception {
        ImChatActivity chat = orderInService("13900000097", "13900000098", 1);
        Accounts.User anchor = user("13900000098");
        assertTrue(RoomMember.idleUntil(() -> chat.anchorCardBanner2.getVisibility() == View.VISIBLE && chat.anchorCardBanner2.findViewById(R.id.O8) != null));
        TextView share = chat.anchorCardBanner2.findViewById(R.id.O8);
        assertEquals("Start screen share", share.getText().toString());
        share.performClick();
        ScreenShareController controller = ScreenShareController.getInstance();
        assertTrue(RoomMember.idleUntil(() -> controller.remoteUser != null && controller.remoteUser.getUserId() == anchor.id));
        controller.onScreenCaptureResult(true, new Intent());
        assertTrue(RoomMember.idleUntil(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(SSStartActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.elnovio.im.chat;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.plugin.common.FlutterHostBridge;

import static com.elnovio.im.chat.FriendPickFromFlutterTest.chooser;
import static com.elnovio.im.chat.FriendPickFromFlutterTest.friendsLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Flutter's share dialog: a link shared to an in-app friend arrives in his chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFriendFromFlutterTest extends ChatServerJob {

    @Test
    public void aLinkSharedToAFriendArrivesInHisChat() throws Exception {
        OtherUser pal = friendsLoggedIn("13900000083", "13900000084");
        Robolectric.buildActivity(BasicFlutterActivity.class).setup();
        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "shareContent", JSONObject.parseObject(
                "{\"url\":\"http://x.example/a?id=12\",\"title\":\"T\",\"description\":\"D\",\"type\":40}"));
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.Il).performClick();
        ImFriChooseActivity chooser = chooser();
        ListView friends = chooser.findViewById(R.id.Jc);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);

        JSONObject arrived = pal.next(9059);
        assertEquals("http://x.example/a?id=12", BlockThroughServerTest.body(arrived).getString("content"));
        assertTrue(chooser.isFinishing());
        pal.closeBlocking();
    }
}

package com.elnovio.im.chat;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flutter's friend picker: the friend chosen is handed back to Flutter. */
@RunWith(RobolectricTestRunner.class)
public class FriendPickFromFlutterTest extends ChatServerJob {

    /** The app's user and another are friends on the chat server; the app's user logs in; the other's phone stays on. */
    static OtherUser friendsLoggedIn(String myPhone, String theirPhone) throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create(myPhone, "secret-1");
        Accounts.User other = accounts.create(theirPhone, "secret-2");
        OtherUser mine = phoneOf(server, me, "Me");
        OtherUser theirs = phoneOf(server, other, "Pal");
        mine.send(frame(9005, "{\"friend_id\":" + other.id + ",\"add_to_group_id\":0}"));
        assertEquals(0, mine.next(9005).getIntValue("error"));
        theirs.send(frame(9007, "{\"send_request_user_id\":" + me.id + ",\"add_to_friend_group_id\":0}"));
        assertEquals(0, theirs.next(9007).getIntValue("error"));
        mine.closeBlocking();
        logInApp(myPhone, "secret-1");
        waitFor(() -> ManagerContact.allFriends.containsKey(other.id));
        return theirs;
    }

    private static String frame(int type, String body) {
        JSONObject f = new JSONObject();
        f.put("type", type);
        f.put("uuid", UUID.randomUUID().toString());
        f.put("body", body);
        return f.toJSONString();
    }

    static ImFriChooseActivity chooser() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImFriChooseActivity.class.getName(), intent.getComponent().getClassName());
        ImFriChooseActivity chooser = Robolectric.buildActivity(ImFriChooseActivity.class, intent).setup().get();
        ListView friends = chooser.findViewById(R.id.Jc);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        return chooser;
    }

    @Test
    public void theFriendPickedIsHandedBackToFlutter() throws Exception {
        OtherUser pal = friendsLoggedIn("13900000081", "13900000082");
        Robolectric.buildActivity(BasicFlutterActivity.class).setup();
        List<String> toFlutter = new ArrayList<>();
        FlutterHostBridge.setListener((channel, message) -> {
            if (LoverApplication.baseChannel.equals(channel)) {
                toFlutter.add(String.valueOf(message));
            }
            return null;
        });

        assertTrue(FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "chooseOneFriend", null).replied);
        ImFriChooseActivity chooser = chooser();
        ListView friends = chooser.findViewById(R.id.Jc);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        ShadowLooper.idleMainLooper();

        assertTrue(chooser.isFinishing());
        JSONObject chosen = JSONObject.parseObject(toFlutter.get(toFlutter.size() - 1));
        assertEquals("onOneFriendChosen", chosen.getString("key"));
        assertEquals("Pal", JSONObject.parseObject(chosen.getString("value")).getString("userName"));
        pal.closeBlocking();
    }
}

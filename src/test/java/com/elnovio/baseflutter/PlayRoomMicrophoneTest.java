package com.elnovio.baseflutter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.LoverApplication;
import com.elnovio.room.playroom.PlayRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.FlutterHostBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Flutter's play room call asks for the microphone (the room's voice among the players needs it) before it opens the room. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomMicrophoneTest {

    @Test
    public void theMicrophoneIsAskedBeforeThePlayRoomOpens() {
        Application app = RuntimeEnvironment.getApplication();
        BasicFlutterActivity main = Robolectric.buildActivity(BasicFlutterActivity.class).setup().get();

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "loverYouxi", JSONObject.parseObject("{\"room_id\":900008,\"id\":7}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, names);

        // the user allows
        shadowOf(app).grantPermissions(names);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        shadowOf(Looper.getMainLooper()).idle();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(900008, room.getLongExtra("room_id", 0));
    }
}

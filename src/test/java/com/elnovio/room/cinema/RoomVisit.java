package com.elnovio.room.cinema;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.manager.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room tests' visit: the app's user logs in and opens a cinema room where a friend is already inside. */
final class RoomVisit {
    final Accounts.User viewer;
    final Accounts.User friend;
    final long room;
    final CinemaRoomJoinTest.Member inside;
    final CinemaPrivateActivity activity;

    RoomVisit(StubServer server, String viewerPhone, String friendPhone, long room) throws Exception {
        Accounts accounts = server.state(Accounts.class);
        viewer = accounts.create(viewerPhone, "secret1");
        friend = accounts.create(friendPhone, "secret2");
        final boolean[] loggedIn = {false};
        SessionManager.getInstance().loginByPassword(viewerPhone, "secret1", ok -> loggedIn[0] = ok);
        assertTrue(until(() -> loggedIn[0]));

        this.room = room;
        inside = new CinemaRoomJoinTest.Member(server.wsUrl() + "/room");
        inside.send("{\"type\":5001,\"user_id\":" + friend.id + "}");
        inside.send("{\"type\":5021,\"b_type\":1,\"room_id\":" + room + ",\"user_id\":" + friend.id + ",\"inout\":1,\"active\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaPrivateActivity.class)
                .putExtra("type", 0).putExtra("room_id", room);
        activity = Robolectric.buildActivity(CinemaPrivateActivity.class, intent).setup().get();
        assertNotNull(next(5023));
    }

    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The next frame of this type that reaches the friend inside, or null. */
    JSONObject next(int type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject o = inside.inbox.poll(50, TimeUnit.MILLISECONDS);
            if (o != null && o.getIntValue("type") == type) {
                return o;
            }
        }
        return null;
    }
}

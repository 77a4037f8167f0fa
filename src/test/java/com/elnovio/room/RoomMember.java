package com.elnovio.room;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's phone on the room (or chat) WebSocket, for the rooms' job tests; idles the app's main looper while it waits. */
public final class RoomMember extends WebSocketClient {
    private final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

    public RoomMember(String url) throws Exception {
        super(new URI(url));
        assertTrue(connectBlocking(10, TimeUnit.SECONDS));
    }

    /** The next frame of this type within 60 s of the wall clock (a loaded machine), or null. */
    public JSONObject next(int type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            JSONObject m = inbox.poll(50, TimeUnit.MILLISECONDS);
            if (m != null && m.getIntValue("type") == type) {
                return m;
            }
        }
        return null;
    }

    /** A member who logs in on the room socket and enters the room. */
    public static RoomMember enter(StubServer server, long userId, int bType, long roomId) throws Exception {
        RoomMember m = new RoomMember(server.wsUrl() + "/room");
        m.send("{\"type\":5001,\"user_id\":" + userId + "}");
        m.send("{\"type\":5021,\"b_type\":" + bType + ",\"room_id\":" + roomId + ",\"user_id\":" + userId + ",\"inout\":1,\"active\":1}");
        return m;
    }

    /** A new account on the server, logged in as the app's user. */
    public static Accounts.User logIn(StubServer server, String phone) throws Exception {
        Accounts.User u = server.state(Accounts.class).create(phone, "secret");
        final boolean[] done = {false};
        SessionManager.getInstance().loginByPassword(phone, "secret", ok -> done[0] = ok);
        assertTrue(idleUntil(() -> done[0]));
        return u;
    }

    /** The app's chat connection (CoreService over the chat socket) logged in as the app's user. */
    public static void logInChat() throws Exception {
        for (Class<? extends Service> type : java.util.Arrays.asList(CoreService.class, GetService.class)) {
            Application app = RuntimeEnvironment.getApplication();
            Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), service.onBind(new Intent(app, type)));
        }
        SlothChatManager.init(RuntimeEnvironment.getApplication());
        assertTrue(idleUntil(() -> SlothChatManager.getInstance().isLogin()));
    }

    /** Runs the app's main looper (its clock 50 ms a step) until done holds or 60 s of the wall clock pass (a loaded machine). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Override public void onOpen(ServerHandshake h) { }
    @Override public void onMessage(String text) { inbox.add(JSON.parseObject(text)); }
    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception e) { }
}

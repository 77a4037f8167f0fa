package com.elnovio.room;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's phone on the room WebSocket, for the rooms' job tests; idles the app's main looper while it waits. */
public final class RoomMember extends WebSocketClient {
    private final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

    public RoomMember(String url) throws Exception {
        super(new URI(url));
        assertTrue(connectBlocking(10, TimeUnit.SECONDS));
    }

    /** The next frame of this type within about 10 s, or null. */
    public JSONObject next(int type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            JSONObject m = inbox.poll(50, TimeUnit.MILLISECONDS);
            if (m != null && m.getIntValue("type") == type) {
                return m;
            }
        }
        return null;
    }

    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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

package com.elnovio.im.videocall;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.service.ChatFrames;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the call tests: the app's user logged in with his chat service up, and the callee's phone on the
 * chat socket keeping the call signals that reach it, decrypted.
 */
public final class CalleePhone extends WebSocketClient {
    final Accounts.User user;
    private final BlockingQueue<JSONObject> signals = new LinkedBlockingQueue<>();

    private CalleePhone(String url, Accounts.User user) throws Exception {
        super(new URI(url));
        this.user = user;
    }

    @Override public void onOpen(ServerHandshake handshake) {}
    @Override public void onClose(int code, String reason, boolean remote) {}
    @Override public void onError(Exception ex) {}

    @Override
    public void onMessage(String message) {
        JSONObject frame = JSON.parseObject(message);
        if (frame.getIntValue("type") == ChatFrames.SIGNAL) {
            signals.add(JSON.parseObject(AesCrypto.decrypt(frame.getString("body"), com.ivideo.security.SecurityUtils.getBaseKey())));
        } else if (frame.getIntValue("type") == ChatFrames.LOGIN) {
            signals.add(frame);
        }
    }

    /** The next signal of this type, within 30 s (the app's main looper runs meanwhile). */
    public JSONObject next(int signalType) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject s = signals.poll(100, TimeUnit.MILLISECONDS);
            if (s != null && s.getIntValue("signal_type") == signalType) return s;
        }
        return null;
    }

    /** Sends a call signal from this phone to the app's user: the body's own fields, with type 9071 and both ids. */
    public void signal(JSONObject body) {
        long me = SessionManager.getInstance().getUserId();
        body.put("type", 9071);
        body.put("sender_id", user.id);
        body.put("receiver_id", me);
        JSONObject frame = new JSONObject();
        frame.put("type", ChatFrames.SIGNAL);
        frame.put("uuid", UUID.randomUUID().toString());
        frame.put("receiver_id", me);
        frame.put("body", AesCrypto.encrypt(body.toJSONString(), com.ivideo.security.SecurityUtils.getBaseKey()));
        send(frame.toJSONString());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void bindable(Application app, Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /** Logs the app's user in with his chat service up on the chat socket; his account. */
    public static Accounts.User logInApp(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.User me = server.state(Accounts.class).create("13900000021", "secret-21");
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000021", "secret-21", ok -> loggedIn[0] = ok);
        waitFor(() -> loggedIn[0]);
        bindable(app, CoreService.class);
        bindable(app, GetService.class);
        SlothChatManager.init(app);
        waitFor(() -> SlothChatManager.getInstance().isLogin());
        return me;
    }

    /**
     * Logs the app's user in (microphone granted) with his chat service up, brings the callee's phone online and
     * gives the app a conversation with him, as a paid call's request does.
     */
    public static CalleePhone callFromApp(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Accounts accounts = server.state(Accounts.class);
        logInApp(server);
        CalleePhone phone = new CalleePhone(server.wsUrl() + "/im", accounts.create("13900000022", "secret-22"));
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        JSONObject login = new JSONObject();
        login.put("type", ChatFrames.LOGIN);
        login.put("client_user_id", phone.user.id);
        login.put("session", accounts.openSession(phone.user));
        phone.send(login.toJSONString());
        waitFor(() -> !phone.signals.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        ManagerConversation.getInstance().initNewChargeConv(phone.user.id, "", "callee");
        waitFor(() -> ManagerConversation.getInstance().getConversation(phone.user.id) != null);
        return phone;
    }
}

package com.elnovio.im.videocall;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.service.ChatFrames;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import crypto.AesCrypto;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outgoing voice call that nobody answers: the request reaches the callee, and after 30 s the caller cancels it and closes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTimeoutTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The callee's phone on the chat socket: the call signals that reach it, decrypted. */
    static final class Callee extends WebSocketClient {
        final BlockingQueue<JSONObject> signals = new LinkedBlockingQueue<>();

        Callee(String url) throws Exception {
            super(new URI(url));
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

        JSONObject next(int signalType) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                JSONObject s = signals.poll(100, TimeUnit.MILLISECONDS);
                if (s != null && s.getIntValue("signal_type") == signalType) return s;
            }
            return null;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void bindable(Application app, Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    @Test
    public void unansweredCallIsCancelledAfterThirtySeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Accounts accounts = server.state(Accounts.class);
        accounts.create("13900000021", "secret-21");
        Accounts.User callee = accounts.create("13900000022", "secret-22");
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000021", "secret-21", ok -> loggedIn[0] = ok);
        waitFor(() -> loggedIn[0]);
        bindable(app, CoreService.class);
        bindable(app, GetService.class);
        SlothChatManager.init(app);
        waitFor(() -> SlothChatManager.getInstance().isLogin());
        Callee phone = new Callee(server.wsUrl() + "/im");
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        JSONObject login = new JSONObject();
        login.put("type", ChatFrames.LOGIN);
        login.put("client_user_id", callee.id);
        login.put("session", accounts.openSession(callee));
        phone.send(login.toJSONString());
        waitFor(() -> !phone.signals.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        ManagerConversation.getInstance().initNewChargeConv(callee.id, "", "callee");
        waitFor(() -> ManagerConversation.getInstance().getConversation(callee.id) != null);
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, new Intent(app, VoiceCallActivity.class)
                .putExtra("com.elnovio.im.CONVID", callee.id).putExtra("com.elnovio.im.INITIATOR", true)
                .putExtra("com.elnovio.im.CHARGE", false)).setup().get();

        JSONObject request = phone.next(104);
        assertNotNull(request);
        assertEquals(28, request.getIntValue("business_type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(call.isFinishing());
        assertEquals(app.getString(R.string.R9), ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.next(106));
        phone.closeBlocking();
    }
}

package com.elnovio.im.chat;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.chat.sendbodys.get.RequestAddFriSend;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs' tests: the backend replacement for the class, the app's user logged in, other users' phones on /im. */
public abstract class ChatServerJob {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The other user's phone: logs in on /im and keeps what arrives. */
    static final class OtherUser extends WebSocketClient {
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

        OtherUser(String url) throws Exception {
            super(new URI(url));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            frames.add(JSON.parseObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        JSONObject next(int type) throws InterruptedException {
            return next(type, 30000);
        }

        JSONObject next(int type, long waitMs) throws InterruptedException {
            long end = System.currentTimeMillis() + waitMs;
            while (System.currentTimeMillis() < end) {
                JSONObject f = frames.poll(100, TimeUnit.MILLISECONDS);
                if (f != null && f.getIntValue("type") == type) {
                    return f;
                }
            }
            return null;
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type).create().get();
        ComponentName component = new ComponentName(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), component, service.onBind(new Intent(app, type)));
    }

    /** The app's user logs in (telephone and password) and the chat service logs in on /im with his session. */
    static void logInApp(String telephone, String password) throws InterruptedException {
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword(telephone, password, ok -> loggedIn[0] = ok);
        waitFor(() -> loggedIn[0]);
        bindable(CoreService.class);
        bindable(GetService.class);
        SlothChatManager.init(RuntimeEnvironment.getApplication());
        waitFor(() -> SlothChatManager.getInstance().isLogin());
    }

    /** Two new accounts: the app logs in as the first, and the second, whose phone this answers, writes him first (so their chat opens). */
    static OtherUser writtenToBy(String myPhone, String otherPhone) throws Exception {
        OtherUser phone = loggedInWith(myPhone, otherPhone, "pest");
        Accounts.User other = user(otherPhone);
        assertEquals(0, BlockThroughServerTest.send(phone, other, user(myPhone), "from him").getIntValue("error"));
        waitFor(() -> !ImDbOpera.getInstance().loadSlothMsgs(other.id, Long.MAX_VALUE, 10).isEmpty());
        // the row is stored before the conversation is listed, and the chat opens only on a listed one
        waitFor(() -> ManagerConversation.getInstance().getConversation(other.id) != null);
        return phone;
    }

    /** Two new accounts: the app logs in as the first and befriends the second, whose phone this answers. */
    static OtherUser befriended(String myPhone, String otherPhone) throws Exception {
        OtherUser phone = loggedInWith(myPhone, otherPhone, "buddy");
        befriend(phone, user(myPhone), user(otherPhone));
        return phone;
    }

    /** Two new accounts: the app logs in as the first; the second's phone is on /im under a nickname. */
    static OtherUser loggedInWith(String myPhone, String otherPhone, String nickname) throws Exception {
        Accounts accounts = server.state(Accounts.class);
        accounts.create(myPhone, "secret-1");
        Accounts.User other = accounts.create(otherPhone, "secret-2");
        logInApp(myPhone, "secret-1");
        return phoneOf(server, other, nickname);
    }

    static Accounts.User user(String telephone) {
        return server.state(Accounts.class).byPhone.get(telephone);
    }

    /** The app's user asks the user of this phone to be friends, and the phone agrees: he is among the app's friends. */
    private static void befriend(OtherUser phone, Accounts.User me, Accounts.User other) throws Exception {
        RequestAddFriSend ask = new RequestAddFriSend();
        ask.setFriend_id(other.id);
        assertTrue(SlothChatManager.getInstance().sendSlothGet(new SlothGet(ask), new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet get) {
            }

            @Override
            public void onSyncGetMsgSendFailed(int failCode) {
            }
        }));
        assertTrue(phone.next(8003) != null);
        JSONObject agree = new JSONObject();
        agree.put("type", 9007);
        agree.put("uuid", UUID.randomUUID().toString());
        agree.put("body", "{\"send_request_user_id\":" + me.id + ",\"add_to_friend_group_id\":0}");
        phone.send(agree.toJSONString());
        waitFor(() -> ManagerContact.allFriends.containsKey(other.id));
    }

    /** The app's user pays an anchor (the second account) for an order of this type and the anchor confirms it: the chat with him, its order card on the way. */
    static ImChatActivity orderInService(String myPhone, String anchorPhone, int orderType) throws Exception {
        writtenToBy(myPhone, anchorPhone);
        Accounts.User me = user(myPhone), anchor = user(anchorPhone);
        anchor.json.put("anchor_type", 1);
        server.state(stub.server.start.Wallet.class).add(me.id, 30);
        stub.server.share.ShareState st = server.state(stub.server.share.ShareState.class);
        new app.chat.anchor.AnchorChatAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get(), anchor.id, new java.util.ArrayList(), null, null)
                .payChatOrder(anchor.id, anchor.id, orderType, 30, 30, null);
        assertTrue(com.elnovio.room.RoomMember.idleUntil(() -> !st.orders.isEmpty()));
        long order = st.orders.keySet().iterator().next();
        java.net.HttpURLConnection confirm = (java.net.HttpURLConnection) new java.net.URL(server.httpUrl() + "/api/account/modify_chat_order?type=1&order=" + order).openConnection();
        confirm.setRequestProperty("Cookie", "session=" + server.state(Accounts.class).openSession(anchor));
        assertEquals(200, confirm.getResponseCode());
        confirm.getInputStream().readAllBytes();
        return chatWith(anchorPhone);
    }

    /** The app's chat screen with the account of this telephone, opened and shown. */
    static ImChatActivity chatWith(String telephone) {
        long id = server.state(Accounts.class).byPhone.get(telephone).id;
        return Robolectric.buildActivity(ImChatActivity.class, new Intent().putExtra("receiverId", id)).setup().visible().get();
    }

    /** Another user's phone, logged in on /im under a nickname. */
    static OtherUser phoneOf(StubServer server, Accounts.User user, String nickname) throws Exception {
        OtherUser phone = new OtherUser(server.wsUrl() + "/im");
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        JSONObject login = new JSONObject();
        login.put("type", 9000);
        login.put("client_user_id", user.id);
        login.put("session", server.state(Accounts.class).openSession(user));
        login.put("nickname", nickname);
        phone.send(login.toJSONString());
        assertEquals(0, phone.next(9000).getIntValue("error"));
        return phone;
    }
}

package com.elnovio.lover;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.chat.PushChannelBean;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.manager.SessionManager;
import com.elnovio.push.service.HuaweiActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.PrefsStore;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on vendor push and IM notifications reach the main screen, which opens the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class PushJumpJobTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    private static Intent waitForStart(BooleanSupplier ready) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null || ready.getAsBoolean()) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void friendRequestPushOpensTheFriendList() throws Exception {
        server.state(Accounts.class).create("13900000003", "secret-3");
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000003", "secret-3", ok -> loggedIn[0] = ok);
        waitForStart(() -> loggedIn[0]);
        assertTrue(loggedIn[0]);
        bindable(CoreService.class);
        bindable(GetService.class);
        PrefsStore.putString("style_config", AppConfig.tabConfigJson);
        LoverApplication.styleConfigured = true;

        Intent tap = new Intent(RuntimeEnvironment.getApplication(), HuaweiActivity.class).putExtra("type", "8003");
        ActivityController<HuaweiActivity> push = Robolectric.buildActivity(HuaweiActivity.class, tap).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("push_flag", 0));
        assertTrue(push.get().isFinishing());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent opened = null;
        for (int i = 0; i < 4 && (opened == null || !ImFriendListActivity.class.getName().equals(opened.getComponent().getClassName())); i++) {
            opened = waitForStart(() -> false);
        }
        assertEquals(ImFriendListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("initPager", 0));
    }

    @Test
    public void vendorPushTokenGoesToTheChatService() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        server.state(Accounts.class).create("13900000004", "secret-4");
        boolean[] loggedIn = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000004", "secret-4", ok -> loggedIn[0] = ok);
        waitForStart(() -> loggedIn[0]);
        bindable(CoreService.class);
        bindable(GetService.class);
        PrefsStore.putString("style_config", AppConfig.tabConfigJson);
        LoverApplication.styleConfigured = true;

        Robolectric.buildActivity(MainActivity.class).setup();
        waitForStart(() -> SlothChat.getInstance().getPushChannelBean() != null);
        PushChannelBean token = SlothChat.getInstance().getPushChannelBean();
        assertEquals(3, token.getDevice_channel());
        assertTrue(token.getDevice_token().length() > 0);
    }

    @Test
    public void chatNotificationOpensTheChatOnce() throws Exception {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("jumpType", 1).putExtra("receiverId", 42L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, notification).setup();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(42L, chat.getLongExtra("receiverId", 0));

        main.pause().resume();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(again == null || !ImChatActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}

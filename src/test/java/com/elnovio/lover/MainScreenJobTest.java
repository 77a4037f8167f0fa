package com.elnovio.lover;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;
import com.elnovio.interact.InteractUserActivity;
import com.elnovio.saleacty.ActWebActivity;
import com.elnovio.synchshare.floatwindow.ShareFloatView;
import com.elnovio.synchwall.SSCompeteActivity;
import com.elnovio.synchwall.model.SSWallModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.ConfirmDialog2;
import crypto.AesCrypto;
import app.network.NetworkAccessManager;
import app.util.PrefsStore;
import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;
import stub.server.start.Releases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: Flutter page calls, the overlay permission, the update check, the addresses. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MainActivity openMain() {
        PrefsStore.putString("style_config", AppConfig.tabConfigJson);
        LoverApplication.styleConfigured = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent call(String method, Object args) {
        FlutterHostBridge.Reply reply = FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, method, args);
        ShadowLooper.idleMainLooper();
        assertTrue(method + ": " + reply, reply.replied && !reply.notImplemented);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void flutterPageCallsOpenTheirScreens() {
        openMain();
        Intent compete = call("competePage", JSONObject.parseObject(
                "{\"id\":\"w1\",\"historyId\":\"h1\",\"roomId\":5,\"userId\":7,\"username\":\"bob\",\"rule\":{\"type\":1}}"));
        assertEquals(SSCompeteActivity.class.getName(), compete.getComponent().getClassName());
        SSWallModel model = (SSWallModel) compete.getSerializableExtra("model");
        assertEquals("h1", model.getHistoryId());
        assertEquals(5, model.getRoomId());
        assertEquals(1, model.getRule().getType());

        Intent content = call("newContentPage", JSONObject.parseObject("{\"id\":\"12\"}"));
        assertEquals(BasicFlutterActivity.class.getName(), content.getComponent().getClassName());
        Robolectric.buildActivity(BasicFlutterActivity.class, content).setup();
        FlutterHostBridge.Reply entry = FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "getEntryInitDataForContent", null);
        assertEquals("newContentPage", ((java.util.Map<?, ?>) entry.result).get("entry"));
        assertEquals("12", ((java.util.Map<?, ?>) entry.result).get("id"));

        Intent task = call("newCompleteTaskPage", JSONObject.parseObject("{\"url\":\"" + server.httpUrl() + "/common/tasks\"}"));
        assertEquals(ActWebActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(server.httpUrl() + "/common/tasks", task.getStringExtra("url"));
    }

    @Test
    public void longPressOnAChatOffersToDeleteIt() {
        // no update check: the release another test published would offer its dialog late, over the confirm
        PrefsStore.putValue("last_check_update_time", String.valueOf(System.currentTimeMillis()));
        openMain();
        Conversation chat = new Conversation();
        chat.setConversationId(77);
        chat.setConvName("Ann");
        chat.setConversationTime(System.currentTimeMillis());
        ManagerConversation.allConversations.put(77L, chat);
        List<Object> toFlutter = new ArrayList<>();
        FlutterHostBridge.setListener((channel, message) -> {
            if (LoverApplication.chatChannel.equals(channel)) {
                toFlutter.add(message);
            }
            return null;
        });

        call("onConversationLongClick_0", JSONObject.parseObject("{\"id\":77}"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(ManagerConversation.allConversations.containsKey(77L));
        confirm.findViewById(R.id.n5).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ManagerConversation.allConversations.containsKey(77L));
        String chatList = String.valueOf(toFlutter.get(toFlutter.size() - 1));
        assertEquals(0, JSONObject.parseObject(chatList).getIntValue("type"));
        assertFalse(chatList, chatList.contains("Ann"));
    }

    @Test
    public void aRewardedVideoThatFindsNoAdTellsFlutterItFailed() {
        openMain();
        List<String> toFlutter = new ArrayList<>();
        FlutterHostBridge.setListener((channel, message) -> toFlutter.add(String.valueOf(message)) ? null : null);
        call("openRewardVideoAd", null);
        assertTrue(toFlutter.toString(), toFlutter.stream().anyMatch(m -> m.contains("notifyRewardVideoAd") && m.contains("\"value\":-1")));
    }

    @Test
    public void floatingWindowsAskForTheOverlayPermissionOnlyWhenMissing() {
        MainActivity main = openMain();
        Intent ask = call("openFloatS", null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(18, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void floatingSharePanelShowsTheSharedCode() {
        openMain();
        call("openFloatShareCode", JSONObject.parseObject(
                "{\"text\":\"Code 4821\",\"url\":\"http://share.invalid/s/4821\",\"title\":\"Join me\",\"description\":\"Screen share\",\"type\":6,\"id\":3}"));
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View panel = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof ShareFloatView) {
                panel = v;
            }
        }
        assertNotNull(panel);
        assertEquals("Code 4821", ((TextView) panel.findViewById(R.id.Jl)).getText().toString());
        assertEquals("Join me", ((TextView) panel.findViewById(R.id.Nl)).getText().toString());
    }

    @Test
    public void scannedUserCodeOpensTheProfileAndForeignCodesAreRefused() {
        MainActivity main = openMain();
        String userCode = "e=1:v=" + AesCrypto.encrypt("t=1:v=42", ChatConfig.CHAT_AES_KEY);
        main.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", userCode));
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InteractUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(42L, profile.getLongExtra("user_id", 0));

        main.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "https://elsewhere.invalid/x"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("非本应用二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersANewerReleaseOnceAndRemembersASkip() throws Exception {
        server.state(Releases.class).publish(2, 7, "7.0", false);
        openMain();
        Dialog dialog = waitForDialog();
        assertTrue(dialog instanceof ConfirmDialog2);
        assertTrue(((TextView) dialog.findViewById(R.id.V5)).getText().toString().endsWith("7.0"));
        assertNotNull(PrefsStore.getValue("last_check_update_time"));

        MainActivity.saveSkipVersion(7);
        assertEquals("7", PrefsStore.getValue("skip_version"));
    }

    @Test
    public void skippedReleaseIsNotOfferedAgainButAForcedOneIsAndCannotBeClosed() throws Exception {
        MainActivity.saveSkipVersion(7);
        server.state(Releases.class).publish(2, 7, "7.0", false);
        openMain();
        assertEquals(null, waitForDialog());

        PrefsStore.putValue("last_check_update_time", "0");
        server.state(Releases.class).publish(2, 7, "7.0", true);
        openMain();
        Dialog forced = waitForDialog();
        assertTrue(forced instanceof ConfirmDialog2);
        assertEquals(android.view.View.GONE, forced.findViewById(R.id.l5).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        PrefsStore.putValue("last_check_update_time", String.valueOf(System.currentTimeMillis()));
        ShadowDialog.reset();
        openMain();
        assertEquals(null, waitForDialog(2));
    }

    @Test
    public void staticAddressesComeFromTheServerSetting() {
        NetworkAccessManager.initStrategyModel(RuntimeEnvironment.getApplication());
        String host = server.httpUrl().substring("http://".length());
        assertEquals(host, NetworkAccessManager.getCurrentModel().getApi());
        assertEquals(host, NetworkAccessManager.getCurrentModel().getUpload());
    }

    private static Dialog waitForDialog() throws InterruptedException {
        return waitForDialog(10);
    }

    private static Dialog waitForDialog(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                return d;
            }
            Thread.sleep(50);
        }
        return null;
    }
}

/*
 * Hosts the app's main Flutter screen and wires the native services around it: vendor push setup,
 * IM chat startup, broadcast receivers, network monitoring, version checks and theme sync.
 * onCreate runs the setup in a fixed order (push init, keyboard watcher, caches, initServices,
 * update check), and onDestroy unregisters receivers and the network callback and stops services.
 * Native state reaches Flutter as JSON messages through FlutterBasicManager, keyed "onWsStatus",
 * "onSoftInputChange" and "onAddMessage". A static instance lets static helpers reach the live
 * activity. Extras on the current intent drive push handling, APK install and the jumps to chat
 * and call screens made in onResume.
 */
package com.elnovio.lover;

import storage.StorageUtils;

import app.messaging.EventNotifier;
import app.messaging.DeviceSecurity;

import listener.PushTokenListener;

import logging.Logger;

import common.ActivityForegroundChecker;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.LoverApplication;
import com.elnovio.basic.AppConfig;
import com.elnovio.im.activity.ImAddFriendAndTroopActivity;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.PushChannelBean;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.fragment.IMFragment.ConversationUpdateReceiver;
import com.elnovio.im.fragment.RoomConvFrag.RoomConversationUpdateReceiver;
import com.elnovio.im.service.VideoCallService;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.manager.SessionManager;
import com.elnovio.push.bean.PushBean;
import com.elnovio.push.bean.PushData;
import com.elnovio.push.pushinit.HuaweiInit;
import com.elnovio.push.pushinit.PushInit;
import com.elnovio.push.pushinit.OppoInit;
import com.elnovio.push.pushinit.VivoInit;
import com.elnovio.push.pushinit.XiaomiInit;
import com.elnovio.setting.AppAboutActivity;
import com.elnovio.setting.model.VersionModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.XXPermissions;
import com.opensource.svgaplayer.SVGAParser;

import app.dialog.ConfirmDialog2;
import app.dialog.ButtonDialog;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import app.call2.SynchChargeManager;

import app.util.PrefsStore;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.VideoLog;
import app.util.LocaleUtils;
import app.util.NotificationHelper;
import app.util.QrCodeUtils;
import app.util.BadgeUpdater;
import app.util.KeyboardWatcher;
import app.util.ScreenUtil;
import util.UiUtils;
import app.util.DarkModeHelper;
import app.util.VideoUtils;

import gift.GiftManager;

import theme.ThemeSettingsManager;

import preload.Preloader;

public class MainActivity extends BasicFlutterActivity implements PushTokenListener
{
    /**
     * Gates the session, chat and network work in onResume, onPause and the network callback;
     * while true, those paths skip their updates.
     */
    private boolean isPaused = false;
    /**
     * Vendor push initializer picked in onCreate; it stays null when push style is not configured
     * or the manufacturer id is unlisted, so onDestroy null-checks it.
     */
    PushInit pushInit;
    /**
     * IM startup state written by the chat listener callbacks: -1 before any callback, 0 on ready,
     * 2 while initializing, 1 after loading from the database, 100 on success and -100 on failure.
     */
    public int initState = -1;
    /**
     * Permission set passed to XXPermissions when checking the overlay permission.
     */
    private static final String[] overlayPermissions = {Manifest.permission.SYSTEM_ALERT_WINDOW};
    private ConversationUpdateReceiver conversationReceiver;
    private RoomConversationUpdateReceiver roomConversationReceiver;
    /**
     * Live activity used by the static helpers; it is set at the end of onCreate and cleared in
     * onDestroy, and each static helper does nothing while it is null.
     */
    private static MainActivity instance;
    /**
     * Kept so onDestroy can unregister the same callback object that registerNetworkCallback
     * registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True during the 3-second window after a first unhandled back press; a second press in that
     * window sends the task to the background.
     */
    private boolean backPressedOnce = false;
    /**
     * Unread contact-message count; refreshMessageBadge writes it on the UI thread and
     * jumpToOtherActivity reads it to choose between the friend list and the add-friend screen.
     */
    private static int unreadCount = 0;

    /**
     * Reads the timestamp written by saveLastCheckUpdateTime; a missing or unparsable value parses
     * to 0, which puts the last check far enough in the past for checkAppUpdate to go ahead.
     */
    private long getLastCheckUpdateTime() {
        String value = PrefsStore.getValue("last_check_update_time");
        return StringUtils.parseLong(value, 0L);
    }

    /**
     * Logged-out users never get the chat service. A stored setting of -1 (absent) falls back to
     * anchor type: type 2 gives true, type 0 gives false. A stored 1 gives true, and any other
     * stored value, such as 0, gives false.
     */
    private static boolean isChatServiceEnabled() {
        if (SessionManager.getInstance().isLoggedIn()) {
            int serviceState = ImDbOpera.getInstance().getBooleaSetting("chat_service_state", -1);
            if (serviceState == -1) {
                //数据库中没有保存状态时，按主播类型判断
                return SessionManager.getInstance().getAnchorType() > 0;
            } else if (serviceState == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Version the user chose to skip in the update dialog; absent or unparsable values read as 0.
     */
    private int getSkipVersion() {
        String value = PrefsStore.getValue("skip_version");
        return StringUtils.parseInt(value, 0);
    }

    /**
     * Needs both the XXPermissions grant and the system Settings.canDrawOverlays check to pass. If
     * either fails it shows the overlay dialog and returns false, so a call made on return from
     * settings reopens the dialog while the permission is still missing.
     */
    private boolean checkOverlayPermission() {
        boolean has = XXPermissions.isGranted(this, overlayPermissions);
        Logger.debug("sloth, systemAlertWindow has permission: " + has);
        if (has) {
            //Settings.canDrawOverlays 是判断系统的权限，如果是 true 则已经拥有权限，false 则需要引导用户到指定的地方进行打开
            boolean canDrawOverlays = Settings.canDrawOverlays(MainActivity.this);
            if (canDrawOverlays) {
                return true;
            }
        }

        showOverlayPermissionDialog();
        return false;
    }

    /**
     * Only a type extra of 2 with a non-empty apk_path installs the file; other types and a
     * missing path do nothing. It is called from onNewIntent after setIntent, so it reads the
     * newly delivered intent.
     */
    private void handleInstallApkIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            if (type > 0) {
                if (type == 2) {
                    String filePath = intent.getStringExtra("apk_path");
                    if (StringUtils.isNotEmpty(filePath)) {
                        ScreenUtil.installApk(this, new File(filePath));
                    }
                }
            }
        }
    }

    /**
     * 处理第三方推送过来的消息内容
     */
    private void handlePushMessage() {
        Intent intent = getIntent();
        if(intent == null)
            return;

        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // A push_flag of 1 marks a tapped vendor notification not yet handled; the flag is
            // reset to 0 afterwards, so a reused intent is not handled twice.
            int isConsume = bundle.getInt("push_flag", 0);
            if(isConsume == 1) {
                Logger.debug("sloth push handlePushMessage 处理第三方推送通知消息的点击响应!");
                PushData pushMessageData = bundle.getParcelable("push_data");
                if(pushMessageData != null) {
                    Logger.debugFormat("sloth push pushMessageData: %s", pushMessageData.toString());
                    // The message type picks the action: 9059 opens a chat, 5500 goes through
                    // EventNotifier, 8003/8011 open the friend list, and 8007/8043/8013 only
                    // notify Flutter. Any other type is ignored.
                    if(pushMessageData.getmType() == 9059) {
                        // Group messages open the group and direct messages open the sender. For
                        // example, mIsTroop 1 with receiver 500 and sender 42 gives chat id 500,
                        // and mIsTroop 0 gives 42.
                        long chatId = pushMessageData.getmIsTroop() == 1 ? pushMessageData.getmReceiverId() : pushMessageData.getmSenderId();
                        // The chat screen opens only when a local conversation already exists;
                        // otherwise Flutter is told a chat message arrived so it can refresh.
                        if(ManagerConversation.getInstance().getExistConversation(chatId) != null) {
                            // 需要跳转到对应的聊天页面
                            IntentLauncher.openChat(MainActivity.this, chatId);
                        } else {
                            FlutterBasicManager.getManager().sendMsg("onChatMsgReceived", null);
                        }
                    } else if(pushMessageData.getmType() == 5500) {
                        // Sub type 9876 opens the elope page; every other sub type is dispatched
                        // with the push's history id.
                        if (pushMessageData.getmStype() == 9876) {
                            EventNotifier.getInstance().openElopePage(pushMessageData.getmStype(), null, null);
                        }else {
                            EventNotifier.getInstance().dispatch(pushMessageData.getmStype(), pushMessageData.getmHistoryId(),
                                null, null, 0, 0);
                        }

                    } else if(pushMessageData.getmType() == 8003 || pushMessageData.getmType() == 8011) {
                        // Opens the friend list on page 2, the same initPager value that
                        // jumpToOtherActivity uses.
                        Intent friendIntent = new Intent(getBaseContext(), ImFriendListActivity.class);
                        friendIntent.putExtra("initPager", 2);
                        startActivity(friendIntent);
                    } else if(pushMessageData.getmType() == 8007 || pushMessageData.getmType() == 8043 || pushMessageData.getmType() == 8013) {
                        FlutterBasicManager.getManager().sendMsg("onChatMsgReceived", null);
                    }
                }

                // 同一个进程复用activity时，去除已经处理过的消息
                intent.putExtra("push_flag", 0);
            }
        }
    }

    /**
     * 底层im等服务初始化
     */
    private void initServices() {
        // Receivers and the chat listener are set up before the network callback is registered.
        // SynchChargeManager init waits 1 second, and the notification permission check waits 3
        // seconds and runs only if the user was logged in when it was scheduled.
        registerReceivers();

        initChatListener();

        registerNetworkCallback();

        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                SynchChargeManager.getInstance().init();
            }
        }, 1000);

        if (SessionManager.getInstance().isLoggedIn()) {
            UiUtils.postDelayed(() -> NotificationHelper.checkPermission(this),3000);
        }

        // The start log entry (1, 2) is wrapped so a logging failure cannot abort onCreate;
        // onDestroy writes the matching (2, 2) entry.
        try {
            DeviceSecurity.getInstance().appendLog(1, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SVGA parser and Preloader share one try, so an SVGA init failure also skips Preloader.
     * The HTTP cache has its own try and installs whichever way that block ends.
     */
    private synchronized void initCaches() {
        try {
            SVGAParser.Companion.shareParser().init(this);

            Preloader.Companion.init(AppConfig.preloadConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // http缓存
            String httpCachePath = StorageUtils.getHttpCachePath();
            if (StringUtils.isNotEmpty(httpCachePath)) {
                // Caps the HTTP response cache at 134217728 bytes (128 MiB); it is not installed
                // when the cache path is empty.
                HttpResponseCache.install(new File(httpCachePath), 134217728L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置im初始化监听
     */
    private void initChatListener() {
        // The listener is set before clearCache and init below, so callbacks fired during init
        // reach it. Most callbacks post their state change to the UI thread; onInitFromDb writes
        // initState on the calling thread. onInitFailed, onIniting and onReady change the state
        // only while logged in, and onInitSucceed changes it unconditionally.
        SlothChatManager.getInstance().setOnInitChat(new SlothChatManager.OnInitChat() {
            @Override
            public void onInitFailed() {
                VideoLog.e("IM初始化 onInitFailed");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            initState = -100;
                        }
                    }
                });
            }

            @Override
            public void onInitFromDb() {
                VideoLog.e("IM初始化 onInitFromDb");
                // After a database load, pending push taps are handled 1.4 seconds later, so
                // handlePushMessage runs only after IM data is available.
                initState = 1;

                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePushMessage();
                    }
                }, 1400);
            }

            @Override
            public void onInitSucceed() {
                VideoLog.e("IM初始化 onInitSucceed");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        initState = 100;
                    }
                });
            }

            @Override
            public void onIniting() {
                VideoLog.e("IM初始化 onIniting");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            initState = 2;
                        }
                    }
                });
            }

            @Override
            public void onReady() {
                VideoLog.e("IM初始化 onReady");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            initState = 0;
                        }
                    }
                });
            }

            @Override
            public void onWsFailed() {
                VideoLog.e("IM初始化 onWsFailed");
                // initState is read on the callback thread before posting. A socket failure
                // downgrades the state to -100 only from 0 (ready) while logged in.
                if (initState == 0) {
                    if (SessionManager.getInstance().isLoggedIn()) {
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                initState = -100;
                            }
                        });
                    }
                }

                // Every socket failure tells Flutter onWsStatus 0, whatever initState is.
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("key", "onWsStatus");
                            json.put("value", 0);
                            FlutterBasicManager.getManager().sendMsg(json, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onWsSucceed() {
                VideoLog.e("IM初始化 onWsSucceed");
                if (initState == 0) {
                    SessionManager.getInstance().isLoggedIn();
                }

                // Every socket success tells Flutter onWsStatus 1.
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("key", "onWsStatus");
                            json.put("value", 1);
                            FlutterBasicManager.getManager().sendMsg(json, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });

        //释放任务队列中的缓存
        SlothChatManager.getInstance().clearCache();
        //初始化Im
        SlothChatManager.init(this);
    }

    /**
     * Runs on each onResume and removes jumpType right after reading it, so a later resume does
     * not repeat the jump. Types 1 to 4 open chat, friends, video call or voice call, and any
     * other value does nothing. Exceptions from bad extras are swallowed.
     */
    private void jumpToOtherActivity() {
        if (getIntent() != null) {
            try {
                int jumpType = getIntent().getIntExtra("jumpType", 0);
                getIntent().removeExtra("jumpType");
                VideoLog.e("sloth,---jumpToOtherActivity----跳转type："+jumpType);
                if (jumpType == 1) {
                    long receiverId = getIntent().getLongExtra("receiverId", 0);
                    // A missing or non-positive receiverId skips the jump, but the method still
                    // returns, because jumpType has already been removed.
                    if (receiverId > 0) {
                        Intent receiverIntent = new Intent(getBaseContext(), ImChatActivity.class);
                        receiverIntent.putExtra("receiverId", receiverId);
                        startActivity(receiverIntent);
                    }
                    return;
                } else if (jumpType == 2) {
                    Intent friendIntent = null;
                    // unreadCount holds the value from the last completed refresh; the refresh
                    // started earlier in this onResume finishes later on the UI thread. With a
                    // count of 0 this opens ImAddFriendAndTroopActivity, otherwise
                    // ImFriendListActivity.
                    if (unreadCount > 0) {
                        friendIntent = new Intent(getBaseContext(), ImFriendListActivity.class);
                    } else {
                        friendIntent = new Intent(getBaseContext(), ImAddFriendAndTroopActivity.class);
                    }
                    friendIntent.putExtra("initPager", 2);
                    startActivity(friendIntent);
                    return;
                } else if (jumpType == 3) {
                    long convId = getIntent().getLongExtra("com.elnovio.im.CONVID", 0);
                    if (convId > 0) {
                        // Opens the video call screen as the receiving side (INITIATOR false) for
                        // the conversation id.
                        Intent intent = new Intent(getBaseContext(), CallActivity.class);
                        intent.putExtra("com.elnovio.im.VIDEO_CALL", true);
                        intent.putExtra("com.elnovio.im.CONVID", convId);
                        intent.putExtra("com.elnovio.im.INITIATOR", false);
                        startActivity(intent);
                    }
                    return;
                } else if (jumpType == 4) {
                    long convId = getIntent().getLongExtra("com.elnovio.im.CONVID", 0);
                    boolean isBackground = getIntent().getBooleanExtra("com.elnovio.im.SLEEP", false);
                    if (convId > 0) {
                        // Opens the voice call screen as the receiving side and passes on the
                        // SLEEP flag from the launching intent.
                        Intent intent = new Intent(getBaseContext(), VoiceCallActivity.class);
                        intent.putExtra("com.elnovio.im.CONVID", convId);
                        intent.putExtra("com.elnovio.im.SLEEP", isBackground);
                        intent.putExtra("com.elnovio.im.INITIATOR", false);
                        startActivity(intent);
                    }
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void registerNetworkCallback() {
        // A request built with no extra settings, registered once from initServices and
        // unregistered in onDestroy.
        NetworkRequest request = new NetworkRequest.Builder()
                .build();

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(final Network network) {
                    super.onAvailable(network);
                }

                @Override
                public void onCapabilitiesChanged(final Network network, final NetworkCapabilities caps) {
                    super.onCapabilitiesChanged(network, caps);
                    // Only validated networks are reported: Wi-Fi maps to WIFI, cellular to
                    // CELLULAR, and other transports send nothing. No update is sent while
                    // isPaused is true.
                    if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && !isPaused) {
                        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                            SessionManager.getInstance().onNetStatusChanged(SessionManager.NetStatus.WIFI);
                        } else if(caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                            SessionManager.getInstance().onNetStatusChanged(SessionManager.NetStatus.CELLULAR);
                        }
                    }
                }

                @Override
                public void onLost(final Network network) {
                    super.onLost(network);
                    // Every lost network reports OFFLINE, even if another network is still up,
                    // unless isPaused is true.
                    if (!isPaused) {
                        SessionManager.getInstance().onNetStatusChanged(SessionManager.NetStatus.OFFLINE);
                    }
                }
            };
            manager.registerNetworkCallback(request, networkCallback);
        }
    }

    @Override
    public String getInitialRoute() {
        // Returns the base class route unchanged.
        String ret = super.getInitialRoute();

        return ret;
    }

    @Override
    public void isUserLogin(MethodCall methodCall, MethodChannel.Result result) {
        // Delegates the Flutter login query to the base activity.
        super.isUserLogin(methodCall, result);
    }

    /**
     * Watches the content view and reports keyboard changes to Flutter under onSoftInputChange: 0
     * when hidden, and the height converted with UiUtils.toDp and cast to int when shown.
     */
    private void setupSoftInputListener() {
        new KeyboardWatcher(findViewById(android.R.id.content), this).setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onHidden() {
                // 收起键盘
                JSONObject json = new JSONObject();
                json.put("key", "onSoftInputChange");
                json.put("value", 0);
                FlutterBasicManager.getManager().sendMsg(json, null);
            }

            @Override
            public void onShown(int keyboardHeight) {
                // 弹起键盘
                JSONObject json = new JSONObject();
                json.put("key", "onSoftInputChange");
                json.put("value", (int)UiUtils.toDp(MainActivity.this, keyboardHeight));
                FlutterBasicManager.getManager().sendMsg(json, null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 全屏布局，状态栏设置为透明
         */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Must run before styleConfigured and the manufacturer id are read below.
        LoverApplication.initPushConfig();
        if (LoverApplication.styleConfigured) {
            // Manufacturer ids 2, 3, 5 and 6 get their vendor initializer, and any other id gets
            // none. Only the Huawei initializer receives this activity a second time, as its token
            // listener.
            switch (LoverApplication.getPushManufacturerId()) {
                case 2:
                    pushInit = new HuaweiInit(getApplication(), this, this);
                    break;
                case 3:
                    pushInit = new XiaomiInit(getApplication(), this);
                    break;
                case 5:
                    pushInit = new VivoInit(getApplication(), this);
                    break;
                case 6:
                    pushInit = new OppoInit(getApplication(), this);
                    break;
                default:
                    break;
            }
        }

        setupSoftInputListener();

        AppRTCAudioManager.init();

        ScreenShareController.getInstance().attachActivity(this);

        GiftManager.getInstance().clear();

        // These steps share one try, so a failure in one step skips the rest. For example, an
        // initAssets exception skips initCaches and VideoUtils.init, and initServices still runs.
        try {
            ScreenUtil.init(getApplicationContext());

            SessionHelper.isNetworkReady();
            LoverApplication.initAssets(this);

            initCaches();

            VideoUtils.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initServices();

        checkAppUpdate();

        // Set only after setup, so the static helpers do nothing during the calls above.
        instance = this;
        updateSystemDarkMode();

        // app 启动3.5秒后开启聊天服务
        UiUtils.postDelayed(() -> {
            // The enabled check runs when the delay fires, not when it is scheduled, so a login
            // during those 3.5 seconds counts.
            if (isChatServiceEnabled()) {
                ChatStateService.start(this);
            }
        }, 3500);
    }

    @Override
    protected void onDestroy() {
        try {
            // The base destroy is wrapped so that a failure there still lets the teardown below
            // run.
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterReceivers();
        if (networkCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                try {
                    manager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            networkCallback = null;
        }
        // Cleared only if it still points here, so a newer MainActivity that already replaced it
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // After the receivers and network callback are gone, this tears down the chat service, the
        // push initializer, and the LoverService and ChatStateService instances.
        SlothChatManager.getInstance().destroyService();

        try {
            if (pushInit != null) {
                pushInit.onActivityDestroy(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceSecurity.getInstance().appendLog(2, 2);

        LoverService.stop(this);
        ChatStateService.stop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VideoLog.e("");
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleInstallApkIntent and the jumpToOtherActivity
        // call in the next onResume read the new extras.
        setIntent(intent);
        handleInstallApkIntent();
    }

    @Override
    protected void onPause() {
        // Detaches the activity from the session, marks chat as paused and, when logged in, sets
        // the launcher badge from the conversation count, all before the base pause.
        if (!isPaused) {
            try {
                SessionManager.getInstance().clearActivity();
                SlothChatManager.getInstance().setIsPause(true);

                if (SessionManager.getInstance().isLoggedIn()) {
                    BadgeUpdater.update(ManagerConversation.getInstance().getAppBadge(), getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the base activity unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors onPause: it registers the activity with the session, has chat check its core
        // service and refreshes the unread badge. The intent jump below runs whatever isPaused is.
        if (!isPaused) {
            try {
                SessionManager.getInstance().setActivity(this);
                SlothChatManager.getInstance().checkCoreServiceState();
                refreshMessageBadge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        jumpToOtherActivity();
    }

    public static void startVideoCallService() {
        // Does nothing when no MainActivity is live; a failed start is logged, not thrown.
        if (instance != null) {
            try {
                VideoCallService.startCall(instance);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void stopVideoCallService() {
        // Does nothing when no MainActivity is live; a failed stop is logged, not thrown.
        if (instance != null) {
            try {
                VideoCallService.stopCall(instance);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the unread badge only for contact types 8003, 8007, 8009, 8011, 8013 and 8017 and
     * ignores the rest. It is registered at priority 1000, above the 999 of the conversation
     * receiver that also listens for the contact and troop actions.
     */
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {
                int type = intent.getIntExtra("type", 0);
                Logger.debug("sloth, MainActivity-----接收到更新联系人消息数的广播type : "+type + "---num: "+SlothChat.getInstance().getmLinkManMsg());
                if (type == 8003 ||
                    type == 8007 ||
                    type == 8009 ||
                    type == 8011 ||
                    type == 8013 ||
                    type == 8017
                    ) {
                    refreshMessageBadge();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the UI thread. A LOGIN status starts IM and the charge manager, and any
            // other status clears IM's queued tasks.
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (SessionManager.getInstance().getSessionStatus() == SessionManager.SessionStatus.LOGIN) {
                        // 初始化Im
                        SlothChatManager.init(MainActivity.this);
                        SynchChargeManager.getInstance().init();
                    } else {
                        //释放任务队列中的缓存
                        SlothChatManager.getInstance().clearCache();
                    }
                }
            });
        }
    };

    private void registerReceivers() {
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these broadcasts; all four
        // receivers are registered this way.
        registerReceiver(sessionReceiver, new IntentFilter("broadcast_action_session_changed_ivideo"), Context.RECEIVER_NOT_EXPORTED);

        IntentFilter contactFilter = new IntentFilter(SlothChat.getInstance().getContactUpdateBroAction());
        contactFilter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
        contactFilter.setPriority(1000);
        registerReceiver(contactReceiver, contactFilter, Context.RECEIVER_NOT_EXPORTED);

        conversationReceiver = new ConversationUpdateReceiver();
        // Update and refresh events both trigger the same Flutter conversation reload.
        conversationReceiver.setUpdateCallback(new Runnable() {
            @Override
            public void run() {
                FlutterBasicManager.getManager().updateConversations();
            }
        });
        conversationReceiver.setRefreshCallback(new Runnable() {
            @Override
            public void run() {
                FlutterBasicManager.getManager().updateConversations();
            }
        });
        conversationReceiver.setVideoCallCallback(new Runnable() {
            @Override
            public void run() {
                // Opens the call screen only when VideoCallManager reports state 0; other states
                // ignore the notification.
                if (VideoCallManager.getState() == 0) {
                    Intent intent = new Intent(MainActivity.this, CallActivity.class);
                    startActivity(intent);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(SlothChat.getInstance().getConversationUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
        filter.addAction(SlothChat.getInstance().getVideoCallNotifinBroAction());
        filter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getSlothMsgRecallBroAction());
        filter.addAction(SlothChat.getInstance().getFriendGroupUpdateBroAction());
        filter.setPriority(999);
        registerReceiver(conversationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        roomConversationReceiver = new RoomConversationUpdateReceiver();
        // Room receiver: every room update, refresh, receive or recall action reloads room
        // conversations in Flutter.
        roomConversationReceiver.setUpdateCallback(new Runnable() {
            @Override
            public void run() {
                FlutterBasicManager.getManager().updateRoomConversations();
            }
        });
        roomConversationReceiver.setRefreshCallback(new Runnable() {
            @Override
            public void run() {
                FlutterBasicManager.getManager().updateRoomConversations();
            }
        });
        IntentFilter roomFilter = new IntentFilter();
        roomFilter.addAction(SlothChat.getInstance().getRoomConversationUpdateBroAction());
        roomFilter.addAction(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        roomFilter.addAction(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
        roomFilter.setPriority(999);
        registerReceiver(roomConversationReceiver, roomFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each receiver is unregistered in its own try, so one failure, such as a receiver that was
     * never registered, does not skip the others.
     */
    private void unregisterReceivers() {
        if (contactReceiver != null) {
            try {
                unregisterReceiver(contactReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sessionReceiver != null) {
            try {
                unregisterReceiver(sessionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (conversationReceiver != null) {
            try {
                unregisterReceiver(conversationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (roomConversationReceiver != null) {
            try {
                unregisterReceiver(roomConversationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPushTokenReceived(PushBean devicePushInfo) {
        VideoLog.e("sloth push 获取推送token 获取成功 type:"+devicePushInfo.getiPushType() + " token: "+devicePushInfo.getiPushTocken());
        PushChannelBean pushChannelBean = new PushChannelBean();
        pushChannelBean.setDevice_channel(devicePushInfo.getiPushType());
        pushChannelBean.setDevice_token(devicePushInfo.getiPushTocken());
        pushChannelBean.setDevice_lang(AppConfig.getLanguageCode());
        SlothChatManager.getInstance().setPushChannelBean(pushChannelBean);
    }

    public static void updateLanguage() {
        // Reapplies the app locale to the live activity's resources; does nothing when no instance
        // is live.
        if (instance != null) {
            Logger.debug("sloth.......main  updateLanguage...");
            LocaleUtils.applyLocale(instance.getResources());
        }
    }

    /**
     * Logged-out users get no update and unreadCount keeps its old value. The count is read on the
     * IM database thread pool, then written to unreadCount and sent to Flutter as onAddMessage on
     * the UI thread.
     */
    private void refreshMessageBadge() {
        if (!SessionManager.getInstance().isLoggedIn())
            return;

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                final int count = SlothChat.getInstance().getmLinkManMsg();

                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        unreadCount = count;

                        JSONObject json = new JSONObject();
                        json.put("key", "onAddMessage");
                        json.put("value", unreadCount);
                        FlutterBasicManager.getManager().sendMsg(json, null);
                    }
                });
            }
        });
    }

    /**
     * 检查版本更新，两次检查至少间隔20小时
     */
    private void checkAppUpdate() {
        // 72,000,000 ms is 20 hours. With the last check at T, a call at T+19h returns here and a
        // call at T+21h goes ahead; a stored 0 always goes ahead. Storage cleanup runs only when
        // the check goes ahead.
        if (System.currentTimeMillis() - getLastCheckUpdateTime() < 72000000L) {
            return;
        }

        if (AppConfig.storageCleanEnabled) {
            StorageUtils.clean();
        }

        AppAboutActivity.requestVersion(new ApiRequest.Callback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    final VersionModel versionModel = (VersionModel) request.getResult();
                    if (versionModel != null) {
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog needs an available upgrade, plus either a forced
                                // update or a server version newer than the skipped one.
                                if (ScreenUtil.isUpgradeAvailable(MainActivity.this, versionModel.getVersion())) {
                                    boolean forceUpdate = versionModel.getForceUpdate() == 1;
                                    if (forceUpdate || ScreenUtil.isNewerVersion(getSkipVersion(), versionModel.getVersion())) {
                                        ConfirmDialog2 dialog = new ConfirmDialog2(MainActivity.this);
                                        dialog.setTitle(getString(R.string.Gc) + versionModel.getName());
                                        dialog.setMessage(getString(R.string.wa));
                                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                Context context = MainActivity.this;
                                                ScreenUtil.openAppMarket(context, context.getPackageName(), null);
                                            }
                                        });
                                        // An optional update lets the user skip and records that
                                        // version. A forced one hides the close button and cannot
                                        // be cancelled, leaving only the market button.
                                        if (!forceUpdate) {
                                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    saveSkipVersion(versionModel.getVersion());
                                                }
                                            });
                                        } else {
                                            dialog.hideCloseButton();
                                            dialog.setCancelable(false);
                                        }
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }
                                }
                            }
                        });
                        // Runs on the callback thread once any non-null model arrives, whether or
                        // not the dialog is shown, and before the posted UI block runs.
                        saveLastCheckUpdateTime(System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveSkipVersion(int version) {
        // Stored as a string and read back through getSkipVersion.
        PrefsStore.putValue("skip_version", String.valueOf(version));
    }

    private void saveLastCheckUpdateTime(long time) {
        PrefsStore.putValue("last_check_update_time", String.valueOf(time));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request 19 is screen capture consent. When speakerEnabled is set, the app moves to the
        // background if it is not in the foreground, then the flag is cleared so this happens once
        // per request.
        if (requestCode == 19) {//获取完录制凭证
            ScreenShareController.getInstance().onScreenCaptureResult(resultCode == RESULT_OK, imageReturnedIntent);
            VideoLog.e("SSC 获取完录制凭证 是否回到后台 "+ScreenShareController.getInstance().speakerEnabled);
            if (ScreenShareController.getInstance().speakerEnabled) {
                //退到后台
                if (!ActivityForegroundChecker.isForeground(this)) {
                    moveTaskToBack(true);
                }
                ScreenShareController.getInstance().speakerEnabled = false;
            }
        } else if (requestCode == 18) {//引导用户开启悬浮窗权限后
            // Request 18 returns from the overlay settings screen opened by
            // showOverlayPermissionDialog; the dialog is dismissed only once both checks pass.
            if (checkOverlayPermission()) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        } else if (requestCode == 21) { // 扫描二维码返回
            if (imageReturnedIntent != null) {
                Bundle bundle = imageReturnedIntent.getExtras();
                if (bundle != null) {
                    // Request 21 is the QR scan. result_type 1 is parsed: app type 1 with sub type
                    // 1 opens a profile id, 0 opens by code and 2 opens a room id, and anything
                    // else shows a toast. result_type 2 means unreadable.
                    if (bundle.getInt("result_type") == 1) {
                        QrCodeUtils.ParsedQr parsedQr = QrCodeUtils.parseQrContent(bundle.getString("result_string"));
                        if (parsedQr.getType() == 1) {
                            if (parsedQr.getSubType() == 1) {
                                IntentLauncher.openProfile(this, StringUtils.parseLong(parsedQr.getContent(), 0L), 2, 0L);
                            } else if (parsedQr.getSubType() == 0) {
                                IntentLauncher.openWithCode(this, parsedQr.getContent());
                            } else if (parsedQr.getSubType() == 2) {
                                IntentLauncher.openRoom(this, StringUtils.parseLong(parsedQr.getContent(), 0L), "", "", "");
                            } else {
                                UiUtils.showToast("无法识别二维码，请更新版本重试");
                            }
                        } else {
                            UiUtils.showToast("非本应用二维码");
                        }
                        return;
                    } else if (bundle.getInt("result_type") == 2) {
                        UiUtils.showToast("无法识别二维码");
                        return;
                    }
                }
            }
        } else if (requestCode == 1) {
            // Requests 1 and 2 reload Flutter conversations only when the launched screen returns
            // result code 10.
            if (resultCode == 10) {
                FlutterBasicManager.getManager().updateConversations();
            }
        } else if (requestCode == 2) {
            if (resultCode == 10) {
                FlutterBasicManager.getManager().updateConversations();
            }
        }
    }

    void showOverlayPermissionDialog() {
        // Creates the dialog once and reuses it, so repeated failed checks reopen the same dialog.
        if (mDialog == null) {
            mDialog = new ButtonDialog(this);
        }
        mDialog.setCloseable(true);
        mDialog.setTitle(R.string.md);
        mDialog.setMessage(getString(R.string.kd, getString(R.string.ld)));
        mDialog.setPositiveButton(R.string.od, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system overlay settings for this package with request code 18, which
                // onActivityResult handles.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 18);
            }
        });
        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Flutter gets the back press first. A reply of true means it handled the pop; null, false
        // or a non-Boolean means native handling.
        FlutterBasicManager.getManager().sendMsg("pop", new BasicMessageChannel.Reply() {
            @Override
            public void reply(Object o) {
                VideoLog.e("FlutterManager pop reply " + o);
                if (!(o instanceof Boolean) || ((Boolean) o == false)) {
                    // A first press shows a toast and opens a 3-second window; a second press
                    // inside it sends the task to the back without finishing it. For example,
                    // presses at 0s and 2s go to the background, while presses at 0s and 4s show
                    // the toast twice.
                    if (backPressedOnce) {
                        moveTaskToBack(false);
                        return;
                    }

                    backPressedOnce = true;
                    UiUtils.showToastRes(R.string.U5, Toast.LENGTH_SHORT);
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 3000);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-evaluates the theme on configuration changes, so a system night-mode switch is
        // followed while the setting is mode 2.
        updateSystemDarkMode();
    }

    /**
     * 根据设置更新夜间模式
     */
    protected void updateSystemDarkMode() {
        try {
            int curMode = DarkModeHelper.getMode();
            // Mode 2 follows the system night flag, mode 1 forces night, and any other mode
            // resets. Under mode 2, an undefined night flag matches neither case and leaves the
            // theme as it is.
            if (curMode == 2) {
                int nightModeFlags =getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        ThemeSettingsManager.getInstance().setMode("night", 1);
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        ThemeSettingsManager.getInstance().reset();
                        break;
                }
            } else if (curMode == 1) {
                ThemeSettingsManager.getInstance().setMode("night", 1);
            } else {
                ThemeSettingsManager.getInstance().reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

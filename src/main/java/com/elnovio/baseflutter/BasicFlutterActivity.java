package com.elnovio.baseflutter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.AccountActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.activity.ImSearchActivity;
import com.elnovio.im.activity.MsgMigrationActivity;
import com.elnovio.im.activity.RoomConvChatActivity;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.customsgs.CustomMessageManager;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.lover.LoverService;
import com.elnovio.lover.R;
import com.elnovio.lover.models.LoverConfiguration;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.CinemaRoomManager;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.saleacty.ActWebActivity;
import com.elnovio.setting.SettingActivity;
import com.elnovio.setting.verify.RealNameCertificationActivity;
import com.elnovio.setting.verify.RecordVoiceActivity;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.SSCompeteActivity;
import com.elnovio.synchwall.model.ChatOrderModel;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.synchwall.order.ChatOrderManager;
import com.elnovio.synchwall.toolkit.ToolKitActivity;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.WebActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ivideo.jniapp.MP3RecorderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adconfig.RewardAdManager;
import app.dialog.AnimationDialog;
import app.dialog.ButtonDialog;
import app.dialog.ShareDialog;
import app.dialog.TroopQrDialog;
import app.dialog.UserProfileDialog;
import app.network.NetworkAccessManager;
import app.util.AnchorInfoCache;
import app.util.ChatOrderCache;
import app.util.DialogHelper;
import app.util.DarkModeHelper;
import app.util.IntentLauncher;
import app.util.PaymentHelper;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.UserInfoHolder;
import app.util.VideoLog;
import app.util.WeChatShare;
import crypto.AesCrypto;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import util.UiUtils;

/**
 * The native side of the Flutter pages. It registers FlutterBasicManager's channels on its engine
 * and answers the Flutter side's method calls on LoverApplication.chatMethodChannel: each method
 * name of FlutterBasicManager does what it names with the app's screens and managers. Arguments
 * come as a map (keys given at each case); results go back through MethodChannel.Result.
 * Started with the extra "entry" (entryForHost, entryForVip, entryForAnchorOrder,
 * entryForConsumOrder, entryForElope, entryForContent), which picks the first Flutter page.
 */
public class BasicFlutterActivity extends FlutterActivity implements MethodChannel.MethodCallHandler {

    public static boolean mShowing;

    Dialog synchRequestDialog;
    Dialog orderConfirmDialog;
    long lastStartLoverServiceTime;
    protected ButtonDialog mDialog;

    private final String channelId = "flutter_" + System.identityHashCode(this);
    private MethodChannel methodChannel;
    private MP3RecorderManager recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        FlutterBasicManager.getManager().register(flutterEngine.getDartExecutor(), channelId);
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), LoverApplication.chatMethodChannel);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    protected void onDestroy() {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        FlutterBasicManager.getManager().unRegister(channelId);
        if (recorder != null) {
            recorder.stopRecorder();
            recorder = null;
        }
        super.onDestroy();
    }

    /** The first Flutter page: the "entry" extra, "/" for the main page. */
    @Override
    public String getInitialRoute() {
        String entry = getIntent() == null ? null : getIntent().getStringExtra("entry");
        return entry == null ? super.getInitialRoute() : entry;
    }

    // ---- helpers for reading arguments ----

    private static Map args(MethodCall call) {
        return call.arguments instanceof Map ? (Map) call.arguments : new HashMap();
    }

    private static long longArg(MethodCall call, String key) {
        Object v = call.arguments instanceof Map ? args(call).get(key) : call.arguments;
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intArg(MethodCall call, String key) {
        return (int) longArg(call, key);
    }

    private static String strArg(MethodCall call, String key) {
        Object v = call.arguments instanceof Map ? args(call).get(key) : call.arguments;
        return v == null ? "" : String.valueOf(v);
    }

    private JSONObject entryData() {
        JSONObject data = new JSONObject();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getExtras().get(key));
            }
        }
        return data;
    }

    // ---- the Flutter side's calls ----

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        VideoLog.info("FlutterManager method " + call.method);
        SessionManager session = SessionManager.getInstance();
        switch (call.method) {
            // session and info
            case FlutterBasicManager.isLogin:
                isUserLogin(call, result);
                return;
            case FlutterBasicManager.needLogin:
                IntentLauncher.startLogin();
                result.success(true);
                return;
            case FlutterBasicManager.getCookie:
                result.success(AppConfig.host + "#" + SessionHelper.getCookie());
                return;
            case FlutterBasicManager.getUserBaseInfo: {
                JSONObject user = new JSONObject();
                if (session.isLoggedIn() && session.getCurrentUser() != null) {
                    user.put("id", session.getUserId());
                    user.put("name", session.getCurrentUser().getNickname());
                    user.put("avatar", session.getCurrentUser().getHeadIcon());
                    user.put("vip", session.isVip());
                    user.put("anchor_type", session.getAnchorType());
                }
                result.success(user);
                return;
            }
            case FlutterBasicManager.getLanguage:
            case FlutterBasicManager.getLocalization:
                result.success(AppConfig.getLanguageCode());
                return;
            case FlutterBasicManager.getThemeMode:
                result.success(DarkModeHelper.getMode());
                return;
            case FlutterBasicManager.getOversea:
                result.success(AppConfig.getRegionId() != 0);
                return;
            case FlutterBasicManager.getPrivacy:
                result.success(LoverApplication.styleConfigured);
                return;
            case FlutterBasicManager.getNetworkStatus:
                result.success(AppConfig.networkType);
                return;
            case FlutterBasicManager.getAccessNet:
                result.success(JSON.toJSON(NetworkAccessManager.getCurrentModel()));
                return;
            case FlutterBasicManager.getWsStatus:
                result.success(com.elnovio.im.chat.SlothChatManager.getInstance().isWsConnected() ? 1 : 0);
                return;
            case FlutterBasicManager.getChannel:
                result.success(ScreenUtil.getChannel(this));
                return;
            case FlutterBasicManager.getFullAdStatus:
            case FlutterBasicManager.getRewardVideoAdStatus:
                result.success(RewardAdManager.isRewardAdAvailable());
                return;
            case FlutterBasicManager.getFriendIds: {
                JSONArray ids = new JSONArray();
                ids.addAll(ManagerContact.allFriends.keySet());
                result.success(ids);
                return;
            }
            case FlutterBasicManager.getFriendGroups:
                result.success(JSON.toJSON(ManagerContact.allFrendGroups.values()));
                return;
            case FlutterBasicManager.isFriend:
                result.success(ManagerContact.getInstance().hasFriend(longArg(call, "id")));
                return;
            case FlutterBasicManager.encodeStr:
                result.success(AesCrypto.encrypt(strArg(call, "value"), AppConfig.baseOneKey));
                return;
            case FlutterBasicManager.decodeStr:
                result.success(AesCrypto.decrypt(strArg(call, "value"), AppConfig.baseOneKey));
                return;
            case FlutterBasicManager.logEvent:
                com.elnovio.basic.DebugLogger.logEvent(strArg(call, "event"));
                result.success(true);
                return;
            case FlutterBasicManager.getEntryInitDataForContent:
            case FlutterBasicManager.getEntryInitDataForHost:
            case FlutterBasicManager.getEntryInitDataForOrder:
                result.success(entryData());
                return;
            case FlutterBasicManager.backToNative:
                finish();
                result.success(true);
                return;

            // chat: {"id": conversation or user id}
            case FlutterBasicManager.openConversation:
                startActivityForResult(new Intent(this, ImChatActivity.class).putExtra("receiverId", longArg(call, "id")), 1);
                result.success(true);
                return;
            case FlutterBasicManager.openRoomConversation:
                startActivityForResult(new Intent(this, RoomConvChatActivity.class).putExtra("con_id", longArg(call, "id")), 2);
                result.success(true);
                return;
            case FlutterBasicManager.onCreateConversation:
            case FlutterBasicManager.requestConversationUpdate:
            case FlutterBasicManager.requestAddMsgUpdate:
                FlutterBasicManager.getManager().updateConversations();
                result.success(true);
                return;
            case FlutterBasicManager.onCreateRoomConversation:
                FlutterBasicManager.getManager().updateRoomConversations();
                result.success(true);
                return;
            case FlutterBasicManager.onConversationLongClick:
            case FlutterBasicManager.onRoomConversationLongClick:
            case FlutterBasicManager.onStrangerConversationLongClick: {
                // a long press on a row of the chat lists offers to delete that conversation: {"id"}
                final long id = longArg(call, "id");
                final boolean room = FlutterBasicManager.onRoomConversationLongClick.equals(call.method);
                DialogHelper.showConfirmDialog(this, getString(R.string.start_delete_conversation), (dialog, which) -> {
                    if (room) {
                        ManagerConversation.getInstance().deleteRoomConversation(id);
                        FlutterBasicManager.getManager().updateRoomConversations();
                    } else {
                        ManagerConversation.getInstance().deleteConversation(id);
                        FlutterBasicManager.getManager().updateConversations();
                    }
                });
                result.success(true);
                return;
            }
            case FlutterBasicManager.onSearchClick:
                startActivity(new Intent(this, ImSearchActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.onContactsClick:
                startActivity(new Intent(this, ImFriendListActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.requestAddFriend:
                startActivity(new Intent(this, com.elnovio.im.activity.ImAddFriendAndTroopActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.chooseOneFriend:
                startActivityForResult(new Intent(this, ImFriChooseActivity.class).putExtra("mode", 3).putExtra("type", 15), 15);
                result.success(true);
                return;
            case FlutterBasicManager.migrateAiNi:
                startActivity(new Intent(this, MsgMigrationActivity.class));
                result.success(true);
                return;

            // calls and rooms: {"id": user id, "name", "avatar"}
            case FlutterBasicManager.openAudioCall:
                startVoiceCallFunction(longArg(call, "id"), false);
                result.success(true);
                return;
            case FlutterBasicManager.requestCinema:
                startCinemaCallFunction(longArg(call, "id"));
                result.success(true);
                return;
            case FlutterBasicManager.requestScreenShare:
            case FlutterBasicManager.matchSynchResult: { // a partner matched for screen sharing
                SimpleUser user = new SimpleUser();
                user.setUserId(longArg(call, "id"));
                user.setUserName(strArg(call, "name"));
                user.setAvatarUrl(strArg(call, "avatar"));
                ScreenShareController.getInstance().startCall(user, true, true, 0);
                result.success(true);
                return;
            }
            case FlutterBasicManager.callTimeRule:
            case FlutterBasicManager.callSynchRule:
            case FlutterBasicManager.callFreeTimeRule:
                requestChargeCall(call);
                result.success(true);
                return;
            case FlutterBasicManager.loverMovie:
                withMicrophone(longArg(call, "id"), id -> IntentLauncher.startCinemaPrivate(this, 1, id));
                result.success(true);
                return;
            case FlutterBasicManager.loverYinyue:
                withMicrophone(longArg(call, "id"), id -> IntentLauncher.startMusicChatPrivate(this, 1, id));
                result.success(true);
                return;
            case FlutterBasicManager.loverSynch:
                withMicrophone(longArg(call, "id"), id -> IntentLauncher.startWorkbench(this, 1, id));
                result.success(true);
                return;
            case FlutterBasicManager.loverYouxi:
                withMicrophone(longArg(call, "id"), id -> IntentLauncher.startAiPlayRoom(this, longArg(call, "room_id"), id));
                result.success(true);
                return;
            case FlutterBasicManager.matchGameResult: // a partner matched for a game (MatchResModel): the match's room, holding its game
                withMicrophone(longArg(call, "room_id"), id -> startActivity(new Intent(this, PlayRoomActivity.class)
                        .putExtra("room_id", id).putExtra("match", true)));
                result.success(true);
                return;
            case FlutterBasicManager.loverMap: // {"id": the partner}: the pair's map room
                withMicrophone(longArg(call, "id"), id -> CinemaRoomManager.fetchMapRoomId(id, new CinemaRoomManager.RoomIdCallback() {
                    @Override
                    public void onGetRoomId(long roomId) {
                        startActivity(new Intent(BasicFlutterActivity.this, PlayRoomActivity.class).putExtra("room_id", roomId).putExtra("map", true));
                    }

                    @Override
                    public void onGetError() {
                        UiUtils.showToast(R.string.r6);
                    }
                }));
                result.success(true);
                return;
            case FlutterBasicManager.requestOrderStart: {
                // {"id": peer, "anchor": bool, "order": order JSON}
                ChatOrderManager.sendChatOrderStartSignal(longArg(call, "id"), Boolean.TRUE.equals(args(call).get("anchor")),
                        strArg(call, "order"), new ChatOrderResultCallback(this));
                result.success(true);
                return;
            }
            case FlutterBasicManager.requestSynchRecall:
                ChatOrderManager.sendSynchReCallSignal(longArg(call, "id"), strArg(call, "order"), new SynchRecallResultCallback(this));
                result.success(true);
                return;
            case FlutterBasicManager.destroyChatOrder:
                // the order page is gone: a late answer to its order or recall goes nowhere
                ChatOrderManager.chatOrderResult = null;
                ChatOrderManager.synchRecallResult = null;
                result.success(true);
                return;
            case FlutterBasicManager.reportChatOrder:
                // an order the Flutter side made: {"value": the order JSON}
                ChatOrderCache.addOrder(JSON.parseObject(strArg(call, "value"), ChatOrderModel.class));
                result.success(true);
                return;
            case FlutterBasicManager.reportAnchorInfo:
                AnchorInfoCache.updateMyAnchorInfo(strArg(call, "value"));
                result.success(true);
                return;

            // money and ads
            case FlutterBasicManager.requestReward:
            case FlutterBasicManager.chargeForVip:
                IntentLauncher.startChargeActivity(this);
                result.success(true);
                return;
            case FlutterBasicManager.buyVipByPayMoney:
                // {"pay": 2 Alipay | 4 WeChat, "id": VIP card id, "vcoin": price}
                if (intArg(call, "pay") == 4) {
                    PaymentHelper.startWeChatPayment(this, intArg(call, "id"), intArg(call, "vcoin"));
                } else {
                    PaymentHelper.startAlipayPayment(this, intArg(call, "id"), intArg(call, "vcoin"));
                }
                result.success(true);
                return;
            case FlutterBasicManager.openRewardVideoAd:
            case FlutterBasicManager.openFullScreenAd:
                RewardAdManager.showRewardVideo(this, true);
                result.success(true);
                return;
            case FlutterBasicManager.openOrderDetail:
                if (intArg(call, "anchor") == 1) {
                    IntentLauncher.startAnchorOrderFlutter(this, strArg(call, "info"));
                } else {
                    IntentLauncher.startConsumOrderFlutter(this, strArg(call, "info"));
                }
                result.success(true);
                return;

            // other screens
            case FlutterBasicManager.requestShare:
                // {"content", "url", "image", "title", "description", "type", "id"}
                new ShareDialog(this, strArg(call, "content"), strArg(call, "url"), strArg(call, "image"), strArg(call, "title"),
                        strArg(call, "description"), intArg(call, "type"), longArg(call, "id")).show();
                result.success(true);
                return;
            case FlutterBasicManager.sendStringToWX:
                WeChatShare.shareText(this, 0, strArg(call, "value"));
                result.success(true);
                return;
            case FlutterBasicManager.sendStringToPHONE:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, strArg(call, "value")), null));
                result.success(true);
                return;
            case FlutterBasicManager.openH5:
                IntentLauncher.startWeb(this, strArg(call, "url"), Boolean.TRUE.equals(args(call).get("share")));
                result.success(true);
                return;
            case FlutterBasicManager.openVoiceSetting:
                startActivity(new Intent(this, RecordVoiceActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.openIdcardSetting:
                startActivity(new Intent(this, RealNameCertificationActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.toolBoxPage:
                startActivity(new Intent(this, ToolKitActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.pageSettingEditing:
            case FlutterBasicManager.pageSetting:
                startActivity(new Intent(this, SettingActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.pageCompete:
                // the wall entry bid on: {"id", "historyId", "roomId", "userId", "avatar", "username", "rule": {...}}
                startActivity(new Intent(this, SSCompeteActivity.class)
                        .putExtra("model", JSON.parseObject(JSON.toJSONString(args(call)), SSWallModel.class)));
                result.success(true);
                return;
            case FlutterBasicManager.pageNewContent:
            case FlutterBasicManager.pageNewTP:
            case FlutterBasicManager.pageNewYXB:
            case FlutterBasicManager.pageNewYST: {
                // a new Flutter page on the named entry; its arguments are the entry data it asks for
                Intent page = new Intent(this, BasicFlutterActivity.class).putExtra("entry", call.method);
                for (Object key : args(call).keySet()) {
                    page.putExtra(String.valueOf(key), String.valueOf(args(call).get(key)));
                }
                startActivity(page);
                result.success(true);
                return;
            }
            case FlutterBasicManager.newCompleteTaskPage:
                startActivity(new Intent(this, ActWebActivity.class).putExtra("url", strArg(call, "url")));
                result.success(true);
                return;
            case FlutterBasicManager.openFloatS:
                // the floating windows need the overlay permission: ask for it (MainActivity reads request 18)
                if (Settings.canDrawOverlays(this)) {
                    result.success(true);
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 18);
                    result.success(false);
                }
                return;
            case FlutterBasicManager.openFloatShareCode:
                // the floating share panel: {"text", "url", "image", "title", "description", "type", "id"};
                // type 8, the share room's invite: the controller fetches the room's link (generate_group_token) and shows it
                if (intArg(call, "type") == 8) ScreenShareController.getInstance().openFloatingWindow(this);
                else ScreenShareController.getInstance().showInviteDialog(strArg(call, "text"), strArg(call, "url"), strArg(call, "image"),
                        strArg(call, "title"), strArg(call, "description"), intArg(call, "type"), longArg(call, "id"), false);
                result.success(true);
                return;
            case FlutterBasicManager.sendCrushLink:
                ImUtils.sendCrushLinkMessage(this, longArg(call, "id"), strArg(call, "value"));
                result.success(true);
                return;
            case FlutterBasicManager.showQrCode:
                // the user's own card (or a troop's), so only for a logged-in user
                if (!session.isLoggedIn()) {
                    IntentLauncher.startLogin();
                } else if (longArg(call, "troop_id") > 0) {
                    new TroopQrDialog(this, longArg(call, "troop_id")).show();
                } else {
                    new UserProfileDialog(this).show();
                }
                result.success(true);
                return;
            case FlutterBasicManager.openFullScreenSVGA:
                // {"url", "loop"}: one full-screen animation at a time
                if (!mShowing) {
                    mShowing = true;
                    AnimationDialog animation = new AnimationDialog(this, strArg(call, "url"), 0, intArg(call, "loop"));
                    animation.setOnDismissListener(new AnimationDismissListener(this));
                    animation.show();
                }
                result.success(true);
                return;
            case FlutterBasicManager.pageWallet:
                startActivity(new Intent(this, AccountActivity.class));
                result.success(true);
                return;
            case FlutterBasicManager.reportLoveZirInfo:
                UserInfoHolder.syncLoverInfo(call.arguments == null ? "" : JSON.toJSONString(call.arguments));
                result.success(true);
                return;
            case FlutterBasicManager.loverCollectStart:
            case FlutterBasicManager.loverCollectUpdate: {
                LoverConfiguration configuration = JSON.parseObject(JSON.toJSONString(call.arguments), LoverConfiguration.class);
                LoverService.setConfiguration(configuration);
                XXPermissions.with(this).permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(new LocationPermissionCallback(this, configuration));
                result.success(true);
                return;
            }
            case FlutterBasicManager.loverCollectStop:
                LoverService.stop(this);
                result.success(true);
                return;
            case FlutterBasicManager.audioRecordStart:
                if (recorder != null) {
                    recorder.stopRecorder();
                }
                recorder = new MP3RecorderManager(this, SessionHelper.getRootDir());
                recorder.startRecorderWithMp3();
                result.success(true);
                return;
            case FlutterBasicManager.audioRecordStatus:
                result.success(recorder != null);
                return;
            case FlutterBasicManager.audioRecordStop: {
                if (recorder == null) {
                    result.success(null);
                    return;
                }
                JSONObject record = new JSONObject();
                record.put("duration", recorder.stopRecorder());
                record.put("path", recorder.getVoiceFilePath());
                recorder = null;
                result.success(record);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    /** {"id": anchor uid, "name", "avatar", "type": 8 voice | 9 video | 10 cinema, "price"} */
    private void requestChargeCall(MethodCall call) {
        int type = intArg(call, "type");
        new ApiRequest("api/synch/chat_by_time2")
                .addParam("anchor_uid", longArg(call, "id"))
                .addParam("type", type)
                .addParam("price", intArg(call, "price"))
                .setCallback(new ChargeCallRequestCallback(this, longArg(call, "id"), strArg(call, "avatar"), strArg(call, "name"), type))
                .send(1);
    }

    public void isUserLogin(MethodCall methodCall, MethodChannel.Result result) {
        result.success(SessionManager.getInstance().isLoggedIn());
    }

    /** The rooms' voice chat needs the microphone: asked first, as the chat's call buttons do. */
    private void withMicrophone(long id, java.util.function.LongConsumer start) {
        XXPermissions.with(this).permission(android.Manifest.permission.RECORD_AUDIO).request((list, all) -> {
            if (all) start.accept(id);
        });
    }

    public void startVoiceCallFunction(long userId, boolean charged) {
        XXPermissions.with(this).permission(android.Manifest.permission.RECORD_AUDIO).request((list, all) -> {
            if (all) startActivity(new Intent(this, VoiceCallActivity.class).putExtra("com.elnovio.im.CONVID", userId)
                .putExtra("com.elnovio.im.CHARGE", charged).putExtra("com.elnovio.im.CHARGERULE", false)
                .putExtra("com.elnovio.im.CHARGE_OVERSEA", false).putExtra("com.elnovio.im.INITIATOR", true));
        });
    }

    public void startVideoCallFunction(long userId, boolean charged) {
        XXPermissions.with(this).permission(android.Manifest.permission.RECORD_AUDIO).permission(android.Manifest.permission.CAMERA).request((list, all) -> {
            if (all) startActivity(new Intent(this, CallActivity.class).putExtra("com.elnovio.im.CONVID", userId)
                .putExtra("com.elnovio.im.INITIATOR", true).putExtra("com.elnovio.im.CHARGE", charged)
                .putExtra("com.elnovio.im.CHARGERULE", false).putExtra("com.elnovio.im.CHARGE_OVERSEA", false)
                .putExtra("com.elnovio.im.VIDEO_CALL", true));
        });
    }

    public void startCinemaCallFunction(long userId) {
        IntentLauncher.startCinemaInitiator(this, userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode == 99 && data != null) {
            JSONObject json = new JSONObject();
            json.put("key", FlutterBasicManager.onOneFriendChosen);
            json.put("value", data.getLongExtra("friends", 0));
            FlutterBasicManager.getManager().sendMsg(json, null);
        }
    }

    static class SynchRecallResultCallback implements ChatOrderManager.SynchRecallResult {
        final BasicFlutterActivity activity;

        SynchRecallResultCallback(final BasicFlutterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(final boolean b) {
            // Dismisses the sync request dialog on the UI thread whatever the recall result; the flag
            // b is ignored.
            UiUtils.runOnUiThread(() -> {
                try {
                    if (activity.synchRequestDialog != null && activity.synchRequestDialog.isShowing()) {
                        activity.synchRequestDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            });
        }
    }

    static class ChatOrderResultCallback implements ChatOrderManager.ChatOrderResult {
        final BasicFlutterActivity activity;

        ChatOrderResultCallback(final BasicFlutterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChatOrder(final boolean b) {
            // On the UI thread, tells Flutter the order result as onOrderResult, then closes the order
            // confirm dialog if it is showing.
            UiUtils.runOnUiThread(() -> {
                JSONObject object = new JSONObject();
                object.put("key", "onOrderResult");
                // The boolean goes to Flutter as an integer: true becomes 1 and false becomes 0.
                object.put("value", Integer.valueOf(b ? 1 : 0));
                FlutterBasicManager.getManager().sendMsg(object, null);
                try {
                    if (activity.orderConfirmDialog != null && activity.orderConfirmDialog.isShowing()) {
                        activity.orderConfirmDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            });
        }
    }

    static class NoActionClickListener implements DialogInterface.OnClickListener {
        final BasicFlutterActivity activity;

        NoActionClickListener(final BasicFlutterActivity activity) {
            this.activity = activity;
        }

        /**
         * Click listener with no action of its own; the button index n is ignored.
         */
        @Override
        public void onClick(final DialogInterface dialogInterface, final int n) {
        }
    }

    static class AnimationDismissListener implements DialogInterface.OnDismissListener {
        final BasicFlutterActivity activity;

        AnimationDismissListener(final BasicFlutterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
            // Clears the static mShowing flag on dismissal. Being static, it is shared by every
            // activity instance.
            BasicFlutterActivity.mShowing = false;
        }
    }

    /**
     * Callback for a charged call request. It keeps the peer's id, avatar, name and call type so it
     * can start the call once the request succeeds.
     */
    static class ChargeCallRequestCallback implements ApiRequest.RequestCallback {
        final BasicFlutterActivity activity;
        final long userId;
        final String avatar;
        final String username;
        final int type;

        ChargeCallRequestCallback(final BasicFlutterActivity activity, long userId, final String avatar, final String username, final int type) {
            this.activity = activity;
            this.userId = userId;
            this.avatar = avatar;
            this.username = username;
            this.type = type;
        }

        @Override
        public void requestFailed(final ApiRequest apiRequest, final int n, final String s) {
            // Code 8304 opens the charge dialog instead of toasting the server message.
            if (n == 8304) {
                UiUtils.runOnUiThread(new ChargeDialogOpener(this));
                return;
            }
            UiUtils.showToast(s);
        }

        @Override
        public void requestFinished(final ApiRequest apiRequest) {
            if (apiRequest.getData() != null) {
                final String value = apiRequest.getData().getString("history_id");
                final SSWallRuleModel ssWallRuleModel = apiRequest.getData().getObject("synch_rule", SSWallRuleModel.class);
                // Both history_id and synch_rule must be present. If either is missing, nothing
                // happens and no call starts.
                if (StringUtils.isNotEmpty(value) && ssWallRuleModel != null) {
                    final SimpleUser simpleUser = new SimpleUser();
                    simpleUser.setUserId(userId);
                    simpleUser.setAvatarUrl(avatar);
                    simpleUser.setUserName(username);
                    // Charge info is recorded before the call is posted, so it is already set when the
                    // call starts.
                    VideoCallManager.setChargeCallInfo(true, type, value, simpleUser, ssWallRuleModel);
                    ManagerConversation.getInstance().initNewChargeConv(userId, avatar, username);
                    // Start the call matching the requested type: 8 voice, 9 video, 10 cinema
                    UiUtils.runOnUiThread(() -> {
                        if (type == 8) {
                            activity.startVoiceCallFunction(userId, true);
                            return;
                        }
                        if (type == 9) {
                            activity.startVideoCallFunction(userId, true);
                            return;
                        }
                        // Any other type starts no call, although the charge info has already been
                        // set.
                        if (type == 10) {
                            activity.startCinemaCallFunction(userId);
                        }
                    });
                }
            }
        }
    }

    static class ChargeDialogOpener implements Runnable {
        final ChargeCallRequestCallback callback;

        ChargeDialogOpener(final ChargeCallRequestCallback callback) {
            this.callback = callback;
        }

        /**
         * Opens the charge dialog with its stock message. It is posted to the UI thread by the failure
         * callback.
         */
        @Override
        public void run() {
            final BasicFlutterActivity activity = this.callback.activity;
            DialogHelper.showChargeDialog(activity, activity.getString(R.string.charge_dialog_message));
        }
    }

    static class LocationPermissionCallback implements OnPermissionCallback {
        final BasicFlutterActivity activity;
        final LoverConfiguration loverConfiguration;

        LocationPermissionCallback(final BasicFlutterActivity activity, final LoverConfiguration loverConfiguration) {
            this.activity = activity;
            this.loverConfiguration = loverConfiguration;
        }

        @Override
        public void onDenied(final List<String> list, final boolean b) {
            // Only when the user has denied permanently, open the permission settings page so the
            // permissions can be granted there.
            if (b) {
                XXPermissions.startPermissionActivity(this.activity, list);
            }
        }

        @Override
        public void onGranted(final List<String> list, final boolean b) {
            // Only start types 1 and 2 go on. Both send the config, but only type 1 also starts the
            // service.
            if (this.loverConfiguration.getStartType() != 1 && this.loverConfiguration.getStartType() != 2) {
                return;
            }
            // The config is sent 2000 ms after the grant.
            UiUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomMessageManager.sendLoverConfigData(loverConfiguration.getZoneId(), loverConfiguration.getLoverId(), loverConfiguration.getNickname(), loverConfiguration.getAvatar(), AppConfig.country, AppConfig.province, AppConfig.city, loverConfiguration.getIsGPSOpen(), loverConfiguration.getIsGeoFenceOpen(), loverConfiguration.getIsBatOpen(), loverConfiguration.getIsWifiOpen(), loverConfiguration.getGeoFences());
                    // Throttles service starts. With the last start at 4000 and now at 5000, the gap
                    // is 1000 ms, so no start happens.
                    if (loverConfiguration.getStartType() == 1 && System.currentTimeMillis() - activity.lastStartLoverServiceTime > 2000L) {
                        activity.lastStartLoverServiceTime = System.currentTimeMillis();
                        // The timestamp is taken when the start is scheduled, and the service starts
                        // 1200 ms later, about 3.2 s after the grant.
                        UiUtils.runDelayed(() -> LoverService.start(activity), 1200L);
                    }
                }
            }, 2000L);
        }
    }
}

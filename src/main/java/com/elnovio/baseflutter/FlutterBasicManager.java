/*
 * Keeps one process-wide bridge between native Android code and any number of Flutter engines.
 * Each Flutter host registers its BinaryMessenger under an id and gets two channels: a base
 * channel for general messages and a chat channel for conversation lists. unRegister drops both
 * channels for that id. Broadcast methods walk every registered channel, so a message reaches all
 * live Flutter views. The conversation updaters read stored conversations, sort them, turn each
 * into a FlutterConversationModel, and post JSON strings to the chat channels on the UI thread;
 * the string constants are the message keys shared with the Dart side.
 */
package com.elnovio.baseflutter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.Troop;
import com.elnovio.webview.SessionHelper;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;
import app.util.VideoLog;

public class FlutterBasicManager {
    /**
     * Created lazily by getManager; there is one instance for the process.
     */
    private static FlutterBasicManager manager;

    // Flutter 快速引擎
    private FlutterEngine flutterEngine;

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    // 以指定的Dart入口启动新引擎
    public FlutterEngine getNewFlutterEngine(Context context, String routeName) {
        // Engines spawned from the shared FlutterEngineGroup reuse resources of engines already in
        // the group, so extra Flutter views start faster than standalone engines. routeName is
        // passed as the Dart entry function name, looked up in the app bundle found by the Flutter
        // loader. The application instance is used, not the Context argument.
        return engines.createAndRunEngine(LoverApplication.getInstance(),
                new DartExecutor.DartEntrypoint(
                        FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                        routeName));
    }

    /**
     * Built once in the constructor from the application instance, so spawned engines do not hold
     * an activity context.
     */
    private FlutterEngineGroup engines;

    // 利用BasicMessageChannel 在原生端与Flutter之间实现通讯
    private Map<String, BasicMessageChannel> channelBases = new HashMap<>();

    // 专用于主界面聊天信息传输
    private Map<String, BasicMessageChannel> channelChats = new HashMap<>();
    // 更新登录cookie
    public void onLogin(String uuid) {
        // The payload carries its own message key under "key", so the Dart side can dispatch on it
        // like other keyed messages. The cookie value is the configured host and the session
        // cookie joined by '#'.
        JSONObject object = new JSONObject();
        object.put("key", onLogin);
        object.put("cookie", AppConfig.host + "#" + SessionHelper.getCookie());
        object.put("user", uuid);
        try {
            // Sent on the caller's thread, unlike sendMsg. The try wraps the whole loop, so an
            // exception on one channel skips the remaining channels. A fastjson JSONObject is a
            // Map, so StandardMessageCodec encodes it as a map.
            for (BasicMessageChannel channel : channelBases.values()) {
                channel.send(object);
                VideoLog.info("FlutterManager onLogin  time:" + System.currentTimeMillis() + "  " + object.toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 更新退出信号
    public void onLogout() {
        try {
            // The logout signal is the bare key string, with no wrapping object.
            for (BasicMessageChannel channel : channelBases.values()) {
                channel.send(onLogout);
                VideoLog.info("FlutterManager onLogout  time:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 注册Flutter与原生传递消息的Channel
    public void register(BinaryMessenger messenger, String id) {
        // Both channel names are fixed on LoverApplication, so every engine listens on the same
        // two names through its own messenger. The base channel uses StandardMessageCodec and the
        // chat channel uses JSONMessageCodec, which is why the chat updaters send JSON strings.
        BasicMessageChannel<Object> basicMessageChannel = new BasicMessageChannel<>(messenger, LoverApplication.baseChannel, StandardMessageCodec.INSTANCE);
        BasicMessageChannel<Object> sonChannel = new BasicMessageChannel<>(messenger, LoverApplication.chatChannel, JSONMessageCodec.INSTANCE);
        // A second register with an existing id replaces both earlier channels in the maps, and
        // unRegister then clears only the newer ones.
        channelBases.put(id, basicMessageChannel);
        channelChats.put(id, sonChannel);
    }
    // 发送消息到Flutter层
    public void sendMsg(final Object object, final BasicMessageChannel.Reply<Object> callback) {
        // Posted to the UI thread because Flutter platform channels must be used from the platform
        // thread; this lets callers send from any thread. The same callback goes to each channel,
        // so it may be invoked once per registered engine.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (BasicMessageChannel channel : channelBases.values()) {
                        channel.send(object, callback);
                        VideoLog.info("FlutterManager sendMsg " + JSON.toJSONString(object));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void setFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }
    // 取消关联
    public void unRegister(String id) {
        // An id that was never registered leaves both maps unchanged. Setting a null handler
        // removes any handler registered for this channel name on that engine's messenger.
        BasicMessageChannel basicMessageChannel = channelBases.remove(id);
        if (basicMessageChannel != null) {
            try {
                basicMessageChannel.setMessageHandler(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BasicMessageChannel sonChannel = channelChats.remove(id);
        if (sonChannel != null) {
            try {
                sonChannel.setMessageHandler(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Private, so getManager is the only way to obtain the instance; the engine group is built
     * once here.
     */
    private FlutterBasicManager() {
        engines = new FlutterEngineGroup(LoverApplication.getInstance());
    }
    // 单例
    public static synchronized FlutterBasicManager getManager() {
        // Synchronized on the class, so concurrent first calls still create only one instance.
        if (manager == null) {
            manager = new FlutterBasicManager();
        }
        return manager;
    }

    /**
     * The constants below are message keys exchanged with the Dart side. The string value, not the
     * field name, is what crosses the channel, so any change must be matched in Dart. Several
     * values differ from their field names: requestReward is sent as "gift" and onBackPress as
     * "pop".
     */
    public static final String backToNative = "backToNative";
    public static final String getUserBaseInfo = "getUserBaseInfo";

    public static final String onUserInfoChange = "onUserInfoChange";

    public static final String requestReward = "gift";

    public static final String onCreateConversation = "onCreateConversation";
    public static final String onCreateRoomConversation = "onCreateRoomConversation";
    public static final String openConversation = "openConversation";
    public static final String openRoomConversation = "openRoomConversation";

    /**
     * These three share one prefix with the numeric suffixes _0, _1 and _2, so a single key family
     * carries three variants.
     */
    public static final String onConversationLongClick = "onConversationLongClick_0";
    public static final String onRoomConversationLongClick = "onConversationLongClick_1";
    public static final String onStrangerConversationLongClick = "onConversationLongClick_2";

    public static final String onAddMessage = "onAddMessage";
    public static final String onChatMsgReceived = "onChatMsgReceived";
    public static final String onSearchClick = "onSearchClick";

    public static final String getLanguage = "getLanguage";
    public static final String onLanguage = "onLanguage";
    public static final String onOversea = "onOversea";
    public static final String onThemeMode = "onThemeMode";
    public static final String getThemeMode = "getThemeMode";

    public static final String onBackPress = "pop";

    //添加新好友
    public static final String requestAddFriend = "addFriend";
    //分享
    public static final String requestShare = "shareContent";
    public static final String onContactsClick = "onContactsClick";
    //是否是好友
    public static final String isFriend = "isFriend";

    public static final String pageSettingEditing = "pageSettingEditing";
    // 语言回调键值
    public static final String getLocalization = "getLocalization";
    public static final String onPushWall = "onPushWall";
    // 下架
    public static final String onDownWall = "onDownWall";

    public static final String onAddContact = "onAddContact";

    // 更新聊天列表
    public static final String requestConversationUpdate = "requestConversationUpdate";

    // 更新新添加消息
    public static final String requestAddMsgUpdate = "requestAddMsgUpdate";

    public static final String onShareRouteFromH5 = "onShareRouteFromH5";

    public static final String openH5 = "openH5";

    public static final String onWsStatus = "onWsStatus";
    public static final String getWsStatus = "getWsStatus";

    public static final String getFullAdStatus = "getFullAdStatus";

    public static final String requestScreenShare = "requestScreenShare";

    //扫描二维码
    public static final String onScan = "onScan";

    public static final String reportAnchorInfo = "reportAnchorInfo";

    public static final String reportChatOrder = "reportChatOrder";

    public static final String callTimeRule = "callTimeRule";

    public static final String callSynchRule = "callSynchRule";

    public static final String onSoftInputChange = "onSoftInputChange";

    public static final String chargeForVip = "chargeForVip";

    public static final String openVoiceSetting = "openVoiceSetting";

    public static final String openAudioCall = "openAudioCall";

    public static final String onBuyVipAlert = "onBuyVipAlert";


    public static final String openFloatS = "openFloatS";

    public static final String openFloatShareCode = "openFloatShareCode";

    public static final String openOrderDetail = "openOrderDetail";

    public static final String getOversea = "getOversea";

    public static final String openIdcardSetting = "openIdcardSetting";

    public static final String getNetworkStatus = "getNetworkStatus";

    public static final String onNetworkChange = "onNetworkChange";
    public static final String onAccessNet = "onAccessNet";

    public static final String buyVipResult = "buyVipResult";

    public static final String chargeResult = "chargeResult";

    public static final String sendCrushLink = "sendCrushLink";

    public static final String loverSynch = "loverSynch";
    public static final String loverMap = "loverMap";
    public static final String loverMovie = "loverMovie";
    public static final String loverYinyue = "loverYinyue";
    public static final String loverYouxi = "loverYouxi";

    public static final String getFriendIds = "getFriendIds";
    public static final String getFriendGroups = "getFriendGroups";

    public static final String encodeStr = "encode";
    public static final String decodeStr = "decode";

    public static final String openFullScreenAd = "openFullScreenAd";

    public static final String openFullScreenSVGA = "openFullScreenSVGA";
    public static final String onOrderResult = "onOrderResult";
    public static final String destroyChatOrder = "destroyChatOrder";
    public static final String callFreeTimeRule = "callFreeTimeRule";

    public static final String audioRecordStart = "audioRecordStart";
    public static final String audioRecordStatus = "audioRecordStatus";
    public static final String audioRecordStop = "audioRecordStop";

    public static final String migrateAiNi = "migrateAiNi";
    public static final String getChannel = "getChannel";

    public static final String notifyRewardVideoAd = "notifyRewardVideoAd";

    public static final String onRewardSuccess = "onRewardSuccess";

    public static final String openRewardVideoAd = "openRewardVideoAd";

    public static final String getRewardVideoAdStatus = "getRewardVideoAdStatus";

    public static final String getPrivacy = "getPrivacy";

    public static final String needLogin = "needLogin";

    public static final String isLogin = "isLogin";

    public static final String chooseOneFriend = "chooseOneFriend";

    public static final String loverCollectStart = "loverCollectStart";
    public static final String loverCollectStop = "loverCollectStop";
    public static final String loverCollectUpdate = "loverCollectUpdate";

    public static final String onOneFriendChosen = "onOneFriendChosen";


    public static final String logEvent = "logEvent";

    public static final String getAccessNet = "getAccessNet";

    public static final String joinVipSuccess = "joinVipSuccess";

    public static final String matchRequestMatch = "matchRequestMatch";
    public static final String matchCancelMatch = "matchCancelMatch";
    public static final String matchOnResultSuccess = "matchOnResultSuccess";
    public static final String matchSynchResult = "matchSynchResult";
    public static final String matchGameResult = "matchGameResult";

    public static final String newCompleteTaskPage = "newCompleteTaskPage";


    /**
     * The page values differ from their field names; for example, pageNewYXB is sent as
     * "newTongpingYouxiPage".
     */
    public static final String pageNewContent = "newContentPage";
    public static final String pageNewYXB = "newTongpingYouxiPage";
    public static final String pageNewTP = "newTongpingPage";

    /**
     * onLogin and onLogout also serve directly as payload keys in the onLogin and onLogout methods
     * above.
     */
    public static final String onLogin = "onLogin";
    public static final String onLogout = "onLogout";
    public static final String onPublishContent = "onPublishContent";
    public static final String getCookie = "getCookie";

    public static final String getEntryInitDataForContent = "getEntryInitDataForContent";

    public static final String getEntryInitDataForHost = "getEntryInitDataForHost";

    public static final String getEntryInitDataForOrder = "getEntryInitDataForOrder";

    public static final String pageSetting = "settingPage";
    public static final String pageCompete = "competePage";
    public static final String pageWallet = "walletPage";
    public static final String pageNewYST = "newTongpingYingshiPage";

    public static final String requestCinema = "requestCinema";

    public static final String OpenExtendNear = "openExtendNear";

    public static final String buyVipByPayMoney = "buyVipByPayMoney";

    public static final String reportLoveZirInfo = "reportLoveZirInfo";

    public static final String sendStringToWX = "sendStringToWX";

    public static final String sendStringToPHONE = "sendStringToPHONE";

    public static final String requestOrderStart = "requestOrderStart";

    public static final String showQrCode = "showQrCode";

    public static final String toolBoxPage = "toolBoxPage";

    public static final String onUnfinishedSync = "onUnfinishedSync";

    public static final String requestSynchRecall = "requestSynchRecall";

    public static final String cleanMatchConvs = "cleanMatchConvs";
    public static final String cleanMatchMessageDots = "cleanMatchMessageDots";



    /**
     * Reads all conversations, sorts them and maps each to a model, then splits them by msgType.
     * msgType 1 goes into a list sent with type 2; every other conversation goes into a list sent
     * with type 0. Both messages go to every chat channel, type 0 first. Mapping runs on the
     * caller's thread, and only the sending is posted to the UI thread.
     */
    public void updateConversations() {
        List<Conversation> list = ManagerConversation.getInstance().getAllConversations();
        // An empty or missing list sends only {"type":0}, with no "list" key and no type 2
        // message.
        if (StringUtils.isCollectionEmpty(list)) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //主线程中执行
                    VideoLog.info("FlutterManager updateConversations 清空");
                    JSONObject object = new JSONObject();
                    object.put("type", 0);
                    try {
                        for (BasicMessageChannel channel : channelChats.values()) {
                            // Sent as a JSON string, matching the JSONMessageCodec of the chat
                            // channels.
                            channel.send(object.toJSONString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Pinned conversations (isTop 1) come first, and within each group newer conversation
        // times come first. For example, A pinned at time 100, B unpinned at 200 and C unpinned at
        // 300 sort as A, C, B.
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                if (lhs.getIsTop() == 1 || rhs.getIsTop() == 1) {  //置顶在前
                    if (lhs.getIsTop() == rhs.getIsTop()) {
                        return rhs.getConversationTime().compareTo(lhs.getConversationTime());  //置顶均按照时间
                    } else {
                        return lhs.getIsTop() == 1 ? -1 : 1;  //置顶在前
                    }
                } else {  //否则按照时间
                    return rhs.getConversationTime().compareTo(lhs.getConversationTime());
                }
            }
        });

        List<FlutterConversationModel> flutterList = new ArrayList<>();
        List<FlutterConversationModel> flutterListTemp = new ArrayList<>();
        for (Conversation conversation : list) {
            FlutterConversationModel model = new FlutterConversationModel();
            // anchor_type is taken from the conversation's reserve2 value.
            model.setAnchor_type(conversation.getReserve2());
            model.setId(conversation.getConversationId());
            if (conversation.getIsTroop() == 0) {
                // The stored name and icon are used as they are unless the conversation has a
                // non-zero id and msgType 0; only those conversations consult the contact book.
                if (!(conversation.getConversationId() != 0 && conversation.getMsgType() == 0)) {
                    model.setName(conversation.getConvName());
                    model.setIcon(conversation.getConvHeadicon());
                } else {
                    // Name fallback order: the friend contact's display name, then the stranger's
                    // display name, then the name stored on the conversation.
                    String nick = null;
                    Contact contact = ManagerContact.getInstance().getOneContact(conversation.getConversationId());
                    if (contact != null) {
                        nick = contact.gainDisplayName();
                    } else {
                        Contact stranger = ManagerContact.getInstance().getStranger(conversation.getConversationId());
                        if (stranger != null) {
                            nick = stranger.gainDisplayName();
                        }
                    }
                    if (nick == null) {
                        nick = conversation.getConvName();
                    }
                    model.setName(nick);
                    // The icon follows the same order, reading the allFriends and allStrangers
                    // maps, and falls back to the conversation's stored icon.
                    String uri = null;
                    if (ManagerContact.allFriends.get(conversation.getConversationId()) != null) {
                        uri = ManagerContact.allFriends.get(conversation.getConversationId()).getHeadicon();
                    } else if (ManagerContact.getInstance().getStranger(conversation.getConversationId()) != null) {
                        uri = ManagerContact.allStrangers.get(conversation.getConversationId()).getHeadicon();
                    }
                    if (uri == null) {
                        uri = conversation.getConvHeadicon();
                    }
                    model.setIcon(uri);
                }
            } else {
                // For groups with a non-zero id, the group record's icon takes precedence over the
                // stored icon; an id of 0 uses the stored icon at once. The group name always
                // comes from the conversation.
                if (conversation.getConversationId() != 0) {
                    String uri = null;
                    Troop troop = ManagerContact.troops.get(conversation.getConversationId());
                    if (troop != null) {
                        uri = troop.getHeadicon();
                    } else if (conversation.getConvHeadicon() != null && !conversation.getConvHeadicon().isEmpty()) {
                        uri = conversation.getConvHeadicon();
                    }
                    if (uri == null) {
                        uri = conversation.getConvHeadicon();
                    }
                    model.setIcon(uri);
                } else {
                    model.setIcon(conversation.getConvHeadicon());
                }
                model.setName(conversation.getConvName());
            }
            model.setDigest(conversation.getDigest());
            model.setDraft(conversation.getDraft());
            model.setIsTop(conversation.getIsTop());
            model.setIsTroop(conversation.getIsTroop());

            // The stored time is treated as epoch milliseconds and formatted into a display
            // string; the raw timestamp is not sent.
            model.setTime(TimeUtils.formatChatTime(new Date(conversation.getConversationTime())));
            model.setUnReadCount(conversation.getUnReadCount());
            // Because the loop walks the sorted list, each of the two lists keeps the sorted
            // order.
            if (conversation.getMsgType() == 1) {
                flutterListTemp.add(model);
            } else {
                flutterList.add(model);
            }
        }
        // The two local lists are captured by the runnable and read after this method returns.
        // Nothing else holds or modifies them.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //主线程中执行
                VideoLog.info("FlutterManager updateConversations " + flutterList.size());
                JSONObject object = new JSONObject();
                // fastjson serialises the models through their @JSONField names when toJSONString
                // runs, so Dart receives keys such as "top" and "unread".
                object.put("type", 0);
                object.put("list", flutterList);
                JSONObject objectTemp = new JSONObject();
                objectTemp.put("type", 2);
                objectTemp.put("list", flutterListTemp);
                try {
                    for (BasicMessageChannel channel : channelChats.values()) {
                        channel.send(object.toJSONString());
                        channel.send(objectTemp.toJSONString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same flow as updateConversations for room conversations, but with a single list
     * tagged type 1 and no contact lookups. anchor_type is never set, so it stays at 0.
     */
    public void updateRoomConversations() {
        List<RoomConversation> list = ManagerConversation.getInstance().getAllRoomConversations();
        // An empty or missing list sends only {"type":1}, with no list.
        if (StringUtils.isCollectionEmpty(list)) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //主线程中执行
                    VideoLog.info("FlutterManager updateRoomConversations 清空");
                    JSONObject object = new JSONObject();
                    object.put("type", 1);
                    try {
                        for (BasicMessageChannel channel : channelChats.values()) {
                            channel.send(object.toJSONString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Same ordering as updateConversations: pinned first, then newest first within each group.
        Collections.sort(list, new Comparator<RoomConversation>() {
            @Override
            public int compare(RoomConversation lhs, RoomConversation rhs) {


                if (lhs.getIsTop() == 1 || rhs.getIsTop() == 1) {  //置顶在前
                    if (lhs.getIsTop() == rhs.getIsTop()) {
                        return rhs.getConversationTime().compareTo(lhs.getConversationTime());  //置顶均按照时间
                    } else {
                        return lhs.getIsTop() == 1 ? -1 : 1;  //置顶在前
                    }
                } else {  //否则按照时间
                    return rhs.getConversationTime().compareTo(lhs.getConversationTime());
                }
            }
        });

        List<FlutterConversationModel> flutterList = new ArrayList<>();
        for (RoomConversation conversation : list) {
            FlutterConversationModel model = new FlutterConversationModel();
            model.setId(conversation.getConversationId());
            model.setName(conversation.getConvName());
            model.setIcon(conversation.getConvHeadicon());
            model.setDigest(conversation.getDigest());
            model.setDraft(conversation.getDraft());
            model.setIsTop(conversation.getIsTop());
            model.setIsTroop(conversation.getIsTroop());
            model.setTime(TimeUtils.formatChatTime(new Date(conversation.getConversationTime())));
            model.setUnReadCount(conversation.getUnReadCount());
            flutterList.add(model);
        }
        if (flutterList.isEmpty()) return;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //主线程中执行
                VideoLog.info("FlutterManager updateRoomConversations " + flutterList.size());
                JSONObject object = new JSONObject();
                object.put("type", 1);
                object.put("list", flutterList);
                try {
                    for (BasicMessageChannel channel : channelChats.values()) {
                        channel.send(object.toJSONString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

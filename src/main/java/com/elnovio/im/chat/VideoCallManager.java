/*
 * Keeps the state of a single call in static fields and routes incoming call signalling messages
 * against that state. handleSignal dispatches by message type, then by signal type and business
 * type. Depending on the case it opens the video or voice call screen, hands the request to order,
 * helper or screen-share controllers, replies busy, or rebroadcasts the message, and it drops
 * handled entries from the signals table. setState, setVideoCallStart and clearEndCall move the
 * state; a return to idle wipes charge and post-paid data. Other helpers build charge-duration
 * JSON messages, store signals as chat records on a database pool, and derive a frozen-coin
 * amount.
 */
package com.elnovio.im.chat;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.CinemaPrivateActivity;
import com.elnovio.room.cinema.VideoCallHelper;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSUnfinishedModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.synchwall.order.ChatOrderManager;
import com.elnovio.synchwall.order.OrderUserInfo;

import app.cinema.InviteCardView;
import app.call2.SynchChargeManager;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;
import logging.Logger;
import ui.playroom.PlayRoomCardView;

import java.util.Hashtable;

/**
 * Every member is static, so there is one call state per process. handleSignal and the
 * synchronized setters lock on the class object, while the getters, setAddress and the charge and
 * post-paid helpers read and write these fields without that lock.
 */
public class VideoCallManager {
    /**
     * Holds one of the four VIDEO_CALL_STATE_* values and starts at 0, which equals
     * VIDEO_CALL_STATE_IDLE. Only setState and setVideoCallStart write it.
     */
    private static int state;
    /**
     * The cancel (106) and reject (107) handlers compare this with the sender id to decide whether
     * the signal belongs to the current call. clearEndCall resets it to 0.
     */
    private static long convId;
    /**
     * handleSignal sets this to 7017 or 7019, setVideoCallStart sets any given value, and
     * clearEndCall puts back -1. While it is -1, a cancel or reject can never match, so it is
     * saved as a record instead of forwarded.
     */
    private static int type = -1;
    /**
     * Filled from the incoming call's getFrelay before its screen starts and reset to 0 by
     * clearEndCall.
     */
    public static int frelay = 0;
    public static String address = "";//中转地址
    /**
     * isBusy compares the current time with this value over a 5000 ms window. updateLastTimeStamp
     * refreshes it on every setState and setVideoCallStart call.
     */
    public static long lastTimeStamp = 0;//上次更新的时间
    /**
     * Only CONNECTED lets the 108 to 180 signal group reach the call screen. STARTING and
     * CONNECTING let a matching cancel act, and a reject is forwarded only in STARTING.
     */
    public static final int VIDEO_CALL_STATE_IDLE = 0;// 空闲状态
    public static final int VIDEO_CALL_STATE_STARTING = 1;// 准备连接，接听界面
    public static final int VIDEO_CALL_STATE_CONNECTING = 2;// 正在连接
    public static final int VIDEO_CALL_STATE_CONNECTED = 3;// 已连接

    // 收到的未被处理的信令消息
    public static Hashtable<String, SlothMsg> signals = new Hashtable<String, SlothMsg>();
    /**
     * Set to the current time by setChargeCallInfo and zeroed by clearChargeCallInfo, which
     * setState(IDLE) triggers.
     */
    public static long chargeTimeStamp = 0; //上次开始计费通话的时间
    /**
     * The incoming charged paths in handleSignal store 9 for video and 8 for voice; clearing puts
     * back 0.
     */
    public static int business_type = 0; //解析出来的现在计费通话的业务类型
    /**
     * Becomes 1 only through setChargeCallInfo and goes back to 0 when the state returns to IDLE.
     */
    public static int charge = 0; //解析出来的现在是否是计费通话
    /**
     * setChargeCallInfo maps true to 1 and false to 0, and -1 means cleared. The incoming paths
     * here always pass false, which gives 0.
     */
    public static int isInitiator = -1; //解析出来的现在是否是发起方
    /**
     * This can be null even during a charged call, when the user info JSON failed to parse in
     * handleSignal.
     */
    public static SimpleUser userInfo = null; //计费通话的用户实体
    public static SSWallRuleModel chargeRule = null;//计费通话的Rule字段
    public static String historyId = null;//历史ID字符串

    public static int getType() {
        return type;
    }

    public static int getState() {
        return state;
    }

    //处理信令消息
    public synchronized static void handleSignal(SlothMsg slothMsg) {
        // Because the method is synchronized static, two calls never overlap. Runnables posted
        // through UiUtils run outside this lock and see whatever state exists when they run.
        VideoLog.debug("Slothh handleSignal " + JSON.toJSONString(slothMsg));
        // startTime is taken before any checks, so each delayed runnable below measures its 30000
        // ms window from the arrival of the signal, not from when it runs.
        final long startTime = System.currentTimeMillis();
        // A null message or body returns before the try and leaves any matching entry in signals
        // in place.
        if (slothMsg == null || slothMsg.gainBody() == null) {
            return;
        }
        // Exceptions from the casts or JSON parsing below reach the final catch and are only
        // logged. Handling of that signal stops there, and any entry not yet removed stays in
        // signals.
        try {
            // A body with message type 7017 is cast to MsgVideoCall; a body of another class would
            // throw ClassCastException into the outer catch.
            if (slothMsg.gainBody().getMessage_type() == 7017) {
                MsgVideoCall msgVideoCall = (MsgVideoCall) slothMsg.gainBody();
                if (msgVideoCall == null) {
                    return;
                }
                // Each branch either forwards the message by broadcast, handles it here, or drops
                // it from signals. A forwarded message keeps its entry in signals until
                // removeSignal or clearEndCall clears it.
                switch (msgVideoCall.getSignal_type()) {
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 200:
                    case 201:
                        // These signals are only forwarded while a call is not idle; with state
                        // IDLE the entry is just discarded. For example, a 201 arriving after
                        // clearEndCall only removes its key.
                        if (getState() != VIDEO_CALL_STATE_IDLE) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                        break;
                    case 104: //作为响应方，被叫呼叫
                        // Business types 30, 31 and 32 go to ChatOrderManager, and 33 goes to
                        // VideoCallHelper, before any busy check. These requests are therefore
                        // taken even during an ongoing call, and the call state is left unchanged.
                        if (msgVideoCall.getBusiness_type() == 30
                                || msgVideoCall.getBusiness_type() == 31
                                || msgVideoCall.getBusiness_type() == 32) {
                            ChatOrderManager.handleChatOrderRequest(msgVideoCall);
                            signals.remove(slothMsg.getMsgUniqueId());

                        } else if (msgVideoCall.getBusiness_type() == 33) {
                            VideoCallHelper.handleIncomingCall(msgVideoCall);
                            signals.remove(slothMsg.getMsgUniqueId());

                        } else {
                            // 检查通话状态，多方通话不受忙线限制
                            if (SlothChatManager.getPhoneState() > 0
                                    || (msgVideoCall.getMultiRoomId() <= 0 && isBusy())) {
                                // 正在进行视频或者语音电话，正忙
                                // 自动回复对方当前忙
                                // 发送回复消息
                                UiUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs when getPhoneState() is positive, or when
                                        // isBusy() is true and getMultiRoomId() is 0 or less. For
                                        // example, a request with multi-room id 5 is accepted
                                        // during a 2-second-old call unless phone state is
                                        // positive. After 2500 ms the runnable sends a busy reply
                                        // carrying the same business type, saves a failed-call
                                        // record, and shows a notification built from the reply.
                                        SlothMsg busyReply = SlothMsgFactory.createSendBusyCallMsg(slothMsg.getConversationId(),
                                                SlothChat.getInstance().getAppContext().getString(R.string.call_busy_reply),
                                                7017, msgVideoCall.getBusiness_type());
                                        SlothChatManager.getInstance().sendSlothMsg(busyReply);
                                        SlothMsg failedNotice = SlothMsgFactory.createReceiveFailedCallMsg(slothMsg.getConversationId(),
                                                SlothChat.getInstance().getAppContext().getString(R.string.call_receive_failed),
                                                7017);
                                        // saveSignalMsg stores this notice on the database pool
                                        // unless its body is a MsgVideoCall with business type 14
                                        // or 15 or charge 1.
                                        VideoCallManager.saveSignalMsg(failedNotice);
                                        SlothChat.getInstance().showNotification(true,
                                                busyReply.gainNewSlothMsgNotification(), false, true);
                                    }
                                }, 2500);
                            } else {
                                // 正常状态接听电话
                                VideoCallManager.setType(7017);
                                // Type and conversation id are recorded for every accepted video
                                // request, including the screen-share branch, so later 106 and 107
                                // signals from this sender can match. Only business types 0, 9 and
                                // 29 set the state to STARTING; the last branch leaves the state
                                // as it was.
                                VideoCallManager.setConvId(slothMsg.getConversationId());
                                // Business types 0, 9 and 29 all open CallActivity as the callee
                                // and differ only in the extras. Type 9 sets charge and charge
                                // rule to true and derives the oversea flag from the area, type 29
                                // sets all three false, and type 0 sets none of them.
                                if (msgVideoCall.getBusiness_type() == 0) {
                                    //普通视频
                                    //设置为准备连接的状态
                                    VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from the application context rather than from an
                                    // activity.
                                    Intent it = new Intent(SlothChat.getInstance().getAppContext(), CallActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    it.putExtra("com.elnovio.im.VIDEO_CALL", true);
                                    it.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                    it.putExtra("com.elnovio.im.INITIATOR", false);
                                    Logger.log("sloth, handleSignal 接听到普通视频的信令，设置Relay: " + msgVideoCall.getRelay() + "  frelay: " + msgVideoCall.getFrelay());
                                    // frelay and address are written before startActivity, so they
                                    // already hold this call's values when the new screen starts.
                                    VideoCallManager.setFrelay(msgVideoCall.getFrelay());
                                    VideoCallManager.setAddress(msgVideoCall.getRelay());
                                    SlothChat.getInstance().getAppContext().startActivity(it);
                                    // After 400 ms the signal is cached with
                                    // CallStartSignalManager, but only if the app is still not in
                                    // the foreground and less than 30000 ms have passed since
                                    // arrival. For example, arrival at t with the app in the
                                    // background caches it at t+400, while an app in the
                                    // foreground skips caching.
                                    UiUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!LoverApplication.getInstance().isAppInForeground()
                                                    && System.currentTimeMillis() - startTime < 30000) {
                                                CallStartSignalManager.cacheVideoCallSignal(slothMsg, msgVideoCall, startTime);
                                            }
                                        }
                                    }, 400);
                                } else if (msgVideoCall.getBusiness_type() == 9) {
                                    //付费视频
                                    //设置为准备连接的状态
                                    VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                    Intent it = new Intent(SlothChat.getInstance().getAppContext(), CallActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    it.putExtra("com.elnovio.im.VIDEO_CALL", true);
                                    it.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                    it.putExtra("com.elnovio.im.INITIATOR", false);
                                    // CHARGERULE is only a boolean flag here. The rule itself is
                                    // parsed below and stored through setChargeCallInfo.
                                    it.putExtra("com.elnovio.im.CHARGE", true);
                                    it.putExtra("com.elnovio.im.CHARGERULE", true);
                                    //加入是否海外的判断
                                    it.putExtra("com.elnovio.im.CHARGE_OVERSEA", AppConfig.isNotChina(msgVideoCall.getArea()));
                                    Logger.log("sloth, handleSignal 接听到付费视频的信令，设置Relay: " + msgVideoCall.getRelay() + "  frelay: " + msgVideoCall.getFrelay());
                                    VideoCallManager.setFrelay(msgVideoCall.getFrelay());
                                    VideoCallManager.setAddress(msgVideoCall.getRelay());
                                    //把差异化的参数解析出来存起来
                                    SimpleUser useInfo = null;
                                    // The same user info JSON is parsed twice: as SimpleUser, and
                                    // as OrderUserInfo with fastjson's smart field-name matching
                                    // disabled. All three parses share one try, so if an earlier
                                    // parse fails, the later variables stay null.
                                    SSWallRuleModel chargeRuleInfo = null;
                                    OrderUserInfo OrderUserInfo = null;
                                    try {
                                        useInfo = JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class);
                                        chargeRuleInfo = JSON.parseObject(msgVideoCall.getChargeRule(), SSWallRuleModel.class);
                                        OrderUserInfo = JSON.parseObject(msgVideoCall.getUserInfo(), OrderUserInfo.class, Feature.DisableFieldSmartMatch);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // OrderUserInfo is used when it has a positive user id, and
                                    // its anchor type is passed as a fourth argument. Otherwise a
                                    // SimpleUser with a positive id is used. If neither has one,
                                    // no charge conversation is set up, but the call screen still
                                    // starts.
                                    if (OrderUserInfo != null && OrderUserInfo.getUserId() > 0) {
                                        ManagerConversation.getInstance().initNewChargeConv(OrderUserInfo.getUserId(),
                                                OrderUserInfo.getAvatar(), OrderUserInfo.getNickname(), OrderUserInfo.getAnchor_type());
                                    } else if (useInfo != null && useInfo.getUserId() > 0) {
                                        ManagerConversation.getInstance().initNewChargeConv(useInfo.getUserId(),
                                                useInfo.getAvatarUrl(), useInfo.getUserName());
                                    }
                                    // Records charge info with initiator false and business type
                                    // 9, setting charge to 1 and chargeTimeStamp to now. useInfo
                                    // or chargeRuleInfo may be null here if parsing failed.
                                    VideoCallManager.setChargeCallInfo(false, 9, msgVideoCall.getHistoryId(), useInfo, chargeRuleInfo);
                                    // 其它状态，呼叫进行状态
                                    SlothChat.getInstance().getAppContext().startActivity(it);
                                    UiUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!LoverApplication.getInstance().isAppInForeground()
                                                    && System.currentTimeMillis() - startTime < 30000) {
                                                CallStartSignalManager.cacheVideoCallSignal(slothMsg, msgVideoCall, startTime);
                                            }
                                        }
                                    }, 400);
                                } else if (msgVideoCall.getBusiness_type() == 29) {
                                    //免费视频
                                    //设置为准备连接的状态
                                    VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                    Intent it = new Intent(SlothChat.getInstance().getAppContext(), CallActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    it.putExtra("com.elnovio.im.VIDEO_CALL", true);
                                    it.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                    it.putExtra("com.elnovio.im.INITIATOR", false);
                                    it.putExtra("com.elnovio.im.CHARGE", false);
                                    it.putExtra("com.elnovio.im.CHARGERULE", false);
                                    it.putExtra("com.elnovio.im.CHARGE_OVERSEA", false);
                                    Logger.log("sloth, handleSignal 接听到免费视频的信令，设置Relay: " + msgVideoCall.getRelay() + "  frelay: " + msgVideoCall.getFrelay());
                                    VideoCallManager.setFrelay(msgVideoCall.getFrelay());
                                    VideoCallManager.setAddress(msgVideoCall.getRelay());
                                    //把差异化的参数解析出来存起来
                                    SimpleUser useInfo = null;
                                    // The parsing matches business type 9 but without a charge
                                    // rule. There is no setChargeCallInfo call, so the charge
                                    // fields keep whatever they last held.
                                    OrderUserInfo OrderUserInfo = null;
                                    try {
                                        useInfo = JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class);
                                        OrderUserInfo = JSON.parseObject(msgVideoCall.getUserInfo(), OrderUserInfo.class, Feature.DisableFieldSmartMatch);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (OrderUserInfo != null && OrderUserInfo.getUserId() > 0) {
                                        ManagerConversation.getInstance().initNewChargeConv(OrderUserInfo.getUserId(),
                                                OrderUserInfo.getAvatar(), OrderUserInfo.getNickname(), OrderUserInfo.getAnchor_type());
                                    } else if (useInfo != null && useInfo.getUserId() > 0) {
                                        ManagerConversation.getInstance().initNewChargeConv(useInfo.getUserId(),
                                                useInfo.getAvatarUrl(), useInfo.getUserName());
                                    }
                                    // 其它状态，呼叫进行状态
                                    SlothChat.getInstance().getAppContext().startActivity(it);
                                    UiUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!LoverApplication.getInstance().isAppInForeground()
                                                    && System.currentTimeMillis() - startTime < 30000) {
                                                CallStartSignalManager.cacheVideoCallSignal(slothMsg, msgVideoCall, startTime);
                                            }
                                        }
                                    }, 400);
                                } else {
                                    // 其它状态，呼叫进行状态
                                    if (msgVideoCall.getCharge() == 1 &&
                                            SynchChargeManager.getInstance().canStartCall(msgVideoCall.getHistoryId(),
                                                    msgVideoCall.getBusiness_type() == 15 && msgVideoCall.getMultiRoomId() > 0)) {
                                        // This block runs only when the request has charge 1 and
                                        // SynchChargeManager.canStartCall accepts its history id.
                                        // The second argument is true only for business type 15
                                        // with a positive multi-room id. A non-empty unfinished
                                        // model is parsed and kept with needRemove false;
                                        // otherwise needRemove is set true.
                                        if (StringUtils.isNotEmpty(msgVideoCall.getUnfinishedModel())) {
                                            SynchChargeManager.getInstance().setUnfinishedModel(JSON.parseObject(msgVideoCall.getUnfinishedModel(), SSUnfinishedModel.class));
                                            SynchChargeManager.getInstance().setNeedRemove(false);
                                        } else {
                                            SynchChargeManager.getInstance().setNeedRemove(true);
                                        }
                                        // startCall receives the parsed charge rule and caller,
                                        // true as the third argument, the same type-15 multi-room
                                        // flag, and the oversea flag from the area. These parses
                                        // sit outside any inner try, so bad JSON goes to the outer
                                        // catch and skips the signals removal below.
                                        SynchChargeManager.getInstance().startCall(msgVideoCall.getHistoryId(),
                                                JSON.parseObject(msgVideoCall.getChargeRule(), SSWallRuleModel.class),
                                                true, msgVideoCall.getBusiness_type() == 15 && msgVideoCall.getMultiRoomId() > 0,
                                                JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class), AppConfig.isNotChina(msgVideoCall.getArea()));
                                    }
                                    // Ratio and relay values are written before the incoming-call
                                    // task is posted, so they are already in place when
                                    // onRequestReceived runs.
                                    ScreenShareController.getInstance().zoomRatio = msgVideoCall.getRatio();
                                    // roomTitle receives the relay value and callFlags receives
                                    // the frelay value, the same two inputs the CallActivity
                                    // branches store through setAddress and setFrelay.
                                    ScreenShareController.getInstance().roomTitle = msgVideoCall.getRelay();
                                    ScreenShareController.getInstance().callFlags = msgVideoCall.getFrelay();
                                    // Repeats the type-15 multi-room test; the local is final so
                                    // the posted runnable can capture it.
                                    final boolean add_voice_transmit = msgVideoCall.getBusiness_type() == 15 && msgVideoCall.getMultiRoomId() > 0;
                                    // onRequestReceived gets the parsed caller, the multi-room id,
                                    // whether is_agree differs from 1, whether double_rtc is 1,
                                    // the voice-transmit flag, whether charge is 1, and a final
                                    // false.
                                    UiUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ScreenShareController.getInstance().onRequestReceived(JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class),
                                                    msgVideoCall.getMultiRoomId(), msgVideoCall.getIs_agree() != 1, msgVideoCall.getDouble_rtc() == 1,
                                                    add_voice_transmit, msgVideoCall.getCharge() == 1, false);
                                        }
                                    });
                                    // This branch waits 300 ms instead of 400 ms, with the same
                                    // background and 30000 ms checks.
                                    UiUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!LoverApplication.getInstance().isAppInForeground()
                                                    && System.currentTimeMillis() - startTime < 30000) {
                                                CallStartSignalManager.cacheVideoCallSignal(slothMsg, msgVideoCall, startTime);
                                            }
                                        }
                                    }, 300);
                                }
                            }
                            // Every 104 that is neither an order nor a helper request ends here,
                            // so its entry is dropped whether it was answered busy or accepted.
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                        break;
                    case 105:
                        // Responses with business types 30 to 32 and 33 follow the same routing as
                        // the 104 requests, but to the response handlers. Any other 105 is
                        // forwarded only while the state is not IDLE.
                        if (msgVideoCall.getBusiness_type() == 30 ||
                                msgVideoCall.getBusiness_type() == 31 ||
                                msgVideoCall.getBusiness_type() == 32) {
                            ChatOrderManager.handleChatOrderResponse(msgVideoCall);
                            signals.remove(slothMsg.getMsgUniqueId());

                        } else if (msgVideoCall.getBusiness_type() == 33) {
                            VideoCallHelper.handleCallResult(msgVideoCall);
                            signals.remove(slothMsg.getMsgUniqueId());
                        } else {
                            if (getState() != VIDEO_CALL_STATE_IDLE) {
                                sendBroadCastToCallActivity(slothMsg);
                            } else {
                                signals.remove(slothMsg.getMsgUniqueId());
                            }
                        }
                        break;
                    case 106:
                        // Every cancel first drops cached start signals from this sender, matching
                        // or not. A cancel from another conversation or of another message type is
                        // stored as a record and removed. For example, with convId 42 and type
                        // 7017, a 7017 cancel from sender 17 is only saved.
                        CallStartSignalManager.cancelSignalFromUser(msgVideoCall.getSender_id());
                        if (getConvId() != msgVideoCall.getSender_id()
                                || getType() != msgVideoCall.getMessage_type()) {
                            saveSignalMsg(slothMsg);
                            signals.remove(slothMsg.getMsgUniqueId());
                        } else {
                            // A matching cancel acts only in STARTING or CONNECTING. In CONNECTED
                            // it is neither forwarded nor removed from signals.
                            if (getState() == VIDEO_CALL_STATE_STARTING ||
                                    getState() == VIDEO_CALL_STATE_CONNECTING) {
                                Logger.log("SSC, sloth-->cancel 对方发来取消信令！" + slothMsg);
                                // The content is replaced with the localized call-cancelled text
                                // before the message is forwarded or saved, so both the receiver
                                // and the stored record carry it.
                                msgVideoCall.setContent(SlothChat.getInstance().getAppContext().getString(R.string.call_cancelled));
                                // For the 1:1 video calls (business types 0, 9 and 29) the call
                                // screen handles the cancel. Other types end the call here, which
                                // also clears every entry in signals.
                                if (msgVideoCall.getBusiness_type() == 0 || msgVideoCall.getBusiness_type() == 9
                                        || msgVideoCall.getBusiness_type() == 29) {
                                    sendBroadCastToCallActivity(slothMsg);
                                } else {
                                    ScreenShareController.getInstance().onCancel(msgVideoCall.getSender_id());
                                    saveSignalMsg(slothMsg);
                                    clearEndCall();
                                }
                            }
                        }
                        break;

                    // A reject is forwarded only while the state is STARTING and both sender and
                    // message type match. In every other case it becomes a stored record and its
                    // entry is removed.
                    case 107:
                        // 对方拒绝通话
                        if (getState() == VIDEO_CALL_STATE_STARTING &&
                                getConvId() == msgVideoCall.getSender_id() && getType() == msgVideoCall.getMessage_type()) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            saveSignalMsg(slothMsg);
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                        break;
                    // This group is passed on only once the state is CONNECTED. In any other state
                    // the message is dropped from signals without being saved. The log casts the
                    // body again, which is the same MsgVideoCall object.
                    case 108:
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                    case 113:
                    case 120:
                    case 130:
                    case 140:
                    case 141:
                    case 150:
                    case 170:
                    case 180:
                        Logger.logf("sloth, Step X 接收到ScreenShare通话信令: %d， 当前连接状态: %d",
                                ((MsgVideoCall) slothMsg.gainBody()).getSignal_type(),
                                getState());
                        if (getState() == VIDEO_CALL_STATE_CONNECTED) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                        break;
                    // Unknown video signal types are discarded with no other effect.
                    default: {
                        signals.remove(slothMsg.getMsgUniqueId());
                    }
                    break;
                }
            } else if (slothMsg.gainBody().getMessage_type() == 7019) {
                // Message type 7019 bodies are cast to MsgVoiceCall. The switch follows the video
                // one, but has no business-type routing for order or helper requests and no
                // CONNECTED-only group.
                MsgVoiceCall msgVoiceCall = (MsgVoiceCall) slothMsg.gainBody();
                if (msgVoiceCall == null) {
                    return;
                }
                switch (msgVoiceCall.getSignal_type()) {
                    case 100:
                    case 101:
                    case 102:
                    case 103: {
                        if (getState() != VIDEO_CALL_STATE_IDLE) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                    }
                    break;
                    case 104:
                        // 检查通话状态
                        if (SlothChatManager.getPhoneState() > 0 || isBusy()) {
                            // Voice applies isBusy with no multi-room exception and replies at
                            // once rather than after 2500 ms. The busy reply always carries
                            // business type 0.
                            SlothMsg busyReply = SlothMsgFactory.createSendBusyCallMsg(slothMsg.getConversationId(),
                                    SlothChat.getInstance().getAppContext().getString(R.string.call_busy_reply),
                                    7019, 0);
                            SlothChatManager.getInstance().sendSlothMsg(busyReply);
                            SlothMsg failedNotice = SlothMsgFactory.createReceiveFailedCallMsg(slothMsg.getConversationId(),
                                    SlothChat.getInstance().getAppContext().getString(R.string.call_receive_failed),
                                    7019);
                            saveSignalMsg(failedNotice);
                            SlothChat.getInstance().showNotification(true,
                                    busyReply.gainNewSlothMsgNotification(), false, true);
                        } else {
                            // Business type 8 sets the charge extras true and derives the oversea
                            // flag from the area. It parses the user and rule as video type 9 does
                            // and records charge info with business type 8. Type 28 sets the
                            // charge extras false, and any other type adds no charge extras. In
                            // the voice branches the state is set before the type and conversation
                            // id.
                            if (msgVoiceCall.getBusiness_type() == 8) {
                                //付费语音
                                // 正常状态接听电话
                                VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                VideoCallManager.setType(7019);
                                VideoCallManager.setConvId(slothMsg.getConversationId());
                                Logger.log("sloth, handleSignal 接听到语音信令，设置Relay: " + msgVoiceCall.getRelay() + "  frelay: " + msgVoiceCall.getFrelay());
                                VideoCallManager.setFrelay(msgVoiceCall.getFrelay());
                                VideoCallManager.setAddress(msgVoiceCall.getRelay());
                                Intent intent = new Intent(SlothChat.getInstance().getAppContext(), VoiceCallActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // SLEEP is true only when the sleep field equals 1.
                                intent.putExtra("com.elnovio.im.SLEEP", msgVoiceCall.getSleep() == 1);
                                intent.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                intent.putExtra("com.elnovio.im.CHARGE", true);
                                intent.putExtra("com.elnovio.im.CHARGERULE", true);
                                intent.putExtra("com.elnovio.im.CHARGE_OVERSEA", AppConfig.isNotChina(msgVoiceCall.getArea()));
                                intent.putExtra("com.elnovio.im.INITIATOR", false);
                                //把差异化的参数解析出来存起来
                                SimpleUser useInfo = null;
                                SSWallRuleModel chargeRuleInfo = null;
                                OrderUserInfo OrderUserInfo = null;
                                try {
                                    useInfo = JSON.parseObject(msgVoiceCall.getUserInfo(), SimpleUser.class);
                                    chargeRuleInfo = JSON.parseObject(msgVoiceCall.getChargeRule(), SSWallRuleModel.class);
                                    OrderUserInfo = JSON.parseObject(msgVoiceCall.getUserInfo(), OrderUserInfo.class, Feature.DisableFieldSmartMatch);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (OrderUserInfo != null && OrderUserInfo.getUserId() > 0) {
                                    ManagerConversation.getInstance().initNewChargeConv(OrderUserInfo.getUserId(),
                                            OrderUserInfo.getAvatar(), OrderUserInfo.getNickname(), OrderUserInfo.getAnchor_type());
                                } else if (useInfo != null && useInfo.getUserId() > 0) {
                                    ManagerConversation.getInstance().initNewChargeConv(useInfo.getUserId(),
                                            useInfo.getAvatarUrl(), useInfo.getUserName());
                                }
                                VideoCallManager.setChargeCallInfo(false, 8, msgVoiceCall.getHistoryId(), useInfo, chargeRuleInfo);
                                // 其它状态，呼叫进行状态
                                SlothChat.getInstance().getAppContext().startActivity(intent);
                                // The voice signal is cached with the same 400 ms delay and 30000
                                // ms foreground window as video.
                                UiUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!LoverApplication.getInstance().isAppInForeground()
                                                && System.currentTimeMillis() - startTime < 30000) {
                                            CallStartSignalManager.cacheVoiceCallSignal(slothMsg, msgVoiceCall, startTime);
                                        }
                                    }
                                }, 400);
                            } else if (msgVoiceCall.getBusiness_type() == 28) {
                                //免费语音
                                // 正常状态接听电话
                                VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                VideoCallManager.setType(7019);
                                VideoCallManager.setConvId(slothMsg.getConversationId());
                                Logger.log("sloth, handleSignal 接听到语音信令，设置Relay: " + msgVoiceCall.getRelay() + "  frelay: " + msgVoiceCall.getFrelay());
                                VideoCallManager.setFrelay(msgVoiceCall.getFrelay());
                                VideoCallManager.setAddress(msgVoiceCall.getRelay());
                                Intent intent = new Intent(SlothChat.getInstance().getAppContext(), VoiceCallActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("com.elnovio.im.SLEEP", msgVoiceCall.getSleep() == 1);
                                intent.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                intent.putExtra("com.elnovio.im.CHARGE", false);
                                intent.putExtra("com.elnovio.im.CHARGERULE", false);
                                intent.putExtra("com.elnovio.im.CHARGE_OVERSEA", false);
                                intent.putExtra("com.elnovio.im.INITIATOR", false);
                                //把差异化的参数解析出来存起来
                                SimpleUser useInfo = null;
                                OrderUserInfo OrderUserInfo = null;
                                try {
                                    useInfo = JSON.parseObject(msgVoiceCall.getUserInfo(), SimpleUser.class);
                                    OrderUserInfo = JSON.parseObject(msgVoiceCall.getUserInfo(), OrderUserInfo.class, Feature.DisableFieldSmartMatch);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (OrderUserInfo != null && OrderUserInfo.getUserId() > 0) {
                                    ManagerConversation.getInstance().initNewChargeConv(OrderUserInfo.getUserId(),
                                            OrderUserInfo.getAvatar(), OrderUserInfo.getNickname(), OrderUserInfo.getAnchor_type());
                                } else if (useInfo != null && useInfo.getUserId() > 0) {
                                    ManagerConversation.getInstance().initNewChargeConv(useInfo.getUserId(),
                                            useInfo.getAvatarUrl(), useInfo.getUserName());
                                }
                                // 其它状态，呼叫进行状态
                                SlothChat.getInstance().getAppContext().startActivity(intent);
                                UiUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!LoverApplication.getInstance().isAppInForeground()
                                                && System.currentTimeMillis() - startTime < 30000) {
                                            CallStartSignalManager.cacheVoiceCallSignal(slothMsg, msgVoiceCall, startTime);
                                        }
                                    }
                                }, 400);
                            } else {
                                // 正常状态接听电话
                                VideoCallManager.setState(VIDEO_CALL_STATE_STARTING);
                                VideoCallManager.setType(7019);
                                VideoCallManager.setConvId(slothMsg.getConversationId());
                                Logger.log("sloth, handleSignal 接听到语音信令，设置Relay: " + msgVoiceCall.getRelay() + "  frelay: " + msgVoiceCall.getFrelay());
                                VideoCallManager.setFrelay(msgVoiceCall.getFrelay());
                                VideoCallManager.setAddress(msgVoiceCall.getRelay());
                                Intent intent = new Intent(SlothChat.getInstance().getAppContext(), VoiceCallActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("com.elnovio.im.SLEEP", msgVoiceCall.getSleep() == 1);
                                intent.putExtra("com.elnovio.im.CONVID", slothMsg.getConversationId());
                                intent.putExtra("com.elnovio.im.INITIATOR", false);
                                // 其它状态，呼叫进行状态
                                SlothChat.getInstance().getAppContext().startActivity(intent);
                                UiUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!LoverApplication.getInstance().isAppInForeground()
                                                && System.currentTimeMillis() - startTime < 30000) {
                                            CallStartSignalManager.cacheVoiceCallSignal(slothMsg, msgVoiceCall, startTime);
                                        }
                                    }
                                }, 400);
                            }
                        }
                        // The entry is removed on every 104 outcome, busy or accepted, unless an
                        // exception skipped this line.
                        signals.remove(slothMsg.getMsgUniqueId());
                        break;
                    // Voice responses are forwarded whenever the state is not IDLE, with no
                    // routing by business type.
                    case 105: {
                        if (getState() != VIDEO_CALL_STATE_IDLE) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                    }
                    break;
                    case 106:
                        // As with video, cached start signals from the sender are cancelled first.
                        // A matching cancel in STARTING or CONNECTING is forwarded to the screen
                        // rather than ending the call here, and its entry stays in signals. In
                        // other states a matching cancel does nothing further.
                        CallStartSignalManager.cancelSignalFromUser(msgVoiceCall.getSender_id());
                        if (getConvId() != msgVoiceCall.getSender_id()
                                || getType() != msgVoiceCall.getMessage_type()) {
                            saveSignalMsg(slothMsg);
                            signals.remove(slothMsg.getMsgUniqueId());
                        } else {
                            if (getState() == VIDEO_CALL_STATE_STARTING ||
                                    getState() == VIDEO_CALL_STATE_CONNECTING) {
                                // 对方挂断通话，这里将取消信令传给CallActivity
                                sendBroadCastToCallActivity(slothMsg);
                            }
                        }
                        break;
                    // Follows the same rule as the video reject: forwarded only for a matching
                    // call in STARTING, otherwise saved and removed.
                    case 107:
                        // 对方拒绝通话
                        if (getState() == VIDEO_CALL_STATE_STARTING &&
                                getConvId() == msgVoiceCall.getSender_id() && getType() == msgVoiceCall.getMessage_type()) {
                            sendBroadCastToCallActivity(slothMsg);
                        } else {
                            saveSignalMsg(slothMsg);
                            signals.remove(slothMsg.getMsgUniqueId());
                        }
                        break;
                    default: {
                        signals.remove(slothMsg.getMsgUniqueId());
                    }
                    break;
                }
            } else if (slothMsg.gainBody().getMessage_type() == 7023) {
                // Message type 7023 shows a play-room invite card unless the current activity is a
                // PlayRoomActivity; when no activity is current the card is shown. This path
                // removes no entry from signals.
                if (SessionManager.getInstance().getCurrentActivity() == null
                        || !(SessionManager.getInstance().getCurrentActivity() instanceof PlayRoomActivity)) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body is cast inside the posted runnable. If the user info parses
                            // to null, no card is added.
                            MsgVideoCall msgVideoCall = (MsgVideoCall) (slothMsg.gainBody());
                            SimpleUser inviteUser = JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class);
                            if (inviteUser == null) {
                                return;
                            }
                            PlayRoomCardView playRoomCardView = new PlayRoomCardView(LoverApplication.getInstance(),
                                    inviteUser.getAvatarUrl(), inviteUser.getUserName(), msgVideoCall.getMultiRoomId(), msgVideoCall.getWallId());
                            ScreenShareController.getInstance().getFloatViewManager().addConfirmContainer(playRoomCardView);
                        }
                    });
                }
            } else if (slothMsg.gainBody().getMessage_type() == 7025) {
                // Works like 7023 but is skipped when a CinemaPrivateActivity is current, and it
                // builds an InviteCardView that also takes the fixed 20 and the history id.
                if (SessionManager.getInstance().getCurrentActivity() == null
                        || !(SessionManager.getInstance().getCurrentActivity() instanceof CinemaPrivateActivity)) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            MsgVideoCall msgVideoCall = (MsgVideoCall) (slothMsg.gainBody());
                            SimpleUser inviteUser = JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class);
                            if (inviteUser == null) {
                                return;
                            }
                            InviteCardView inviteCardView = new InviteCardView(LoverApplication.getInstance(),
                                    inviteUser.getAvatarUrl(), inviteUser.getUserName(), msgVideoCall.getMultiRoomId(), 20, msgVideoCall.getWallId(), msgVideoCall.getHistoryId());
                            ScreenShareController.getInstance().getFloatViewManager().addConfirmContainer(inviteCardView);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("sloth, 处理信令消息异常！");
        }
    }

    /**
     * Every transition refreshes lastTimeStamp, so isBusy counts its 5000 ms from the latest state
     * change. A move to IDLE also clears the charge and post-paid fields; other states keep them.
     */
    public synchronized static void setState(int state) {
        VideoLog.debug("sloth video call setState " + state);
        updateLastTimeStamp();
        VideoCallManager.state = state;
        if (state == VIDEO_CALL_STATE_IDLE) {
            clearChargeCallInfo();
            clearPostPaidData();
        }
    }

    //清空计费通话的信息
    public static void clearChargeCallInfo() {
        // Restores the declared defaults of the seven fields setChargeCallInfo writes, with
        // isInitiator back to -1. It does not touch state, convId or type.
        business_type = 0;
        charge = 0;
        userInfo = null;
        chargeRule = null;
        historyId = null;
        chargeTimeStamp = 0;
        isInitiator = -1;
    }

    public static synchronized void setType(int type) {
        VideoCallManager.type = type;
    }

    public static synchronized void setConvId(long convId) {
        VideoCallManager.convId = convId;
    }

    public static synchronized void setFrelay(int frelay) {
        VideoCallManager.frelay = frelay;
    }

    public static void setAddress(String address) {
        VideoCallManager.address = address;
    }

    /**
     * Sets state, conversation and type in one locked step and refreshes lastTimeStamp. Unlike
     * setState it does not clear charge or post-paid data when the state is IDLE, and it leaves
     * frelay and address unchanged.
     */
    public static synchronized void setVideoCallStart(int state, long convId, int type) {
        VideoLog.debug("sloth video call setState " + state);
        updateLastTimeStamp();
        VideoCallManager.state = state;
        VideoCallManager.convId = convId;
        VideoCallManager.type = type;
    }

    public static long getConvId() {
        return convId;
    }

    //正常流程挂断事件
    public synchronized static void clearEndCall() {
        // setState(IDLE) runs first, so charge and post-paid data are cleared before screen
        // sharing ends. Then the conversation id, type, relay values and the whole signals table
        // are reset. Afterwards getType() is -1, so a later 106 or 107 is saved as a record rather
        // than forwarded.
        setState(VIDEO_CALL_STATE_IDLE);
        ScreenShareController.getInstance().endSharing();
        setConvId(0);
        setType(-1);
        setFrelay(0);
        setAddress("");
        // signals is a public non-final field, so it can be reassigned from outside; hence the
        // null check.
        if (signals != null) {
            signals.clear();
        }
    }


    // 增加计费的时候才有的额外信息的设置
    public static void setChargeCallInfo(boolean initiator, int business_type, String historyId, SimpleUser simpleUser, SSWallRuleModel sswallRuleModel) {
        // Marks a charged call: charge becomes 1 and chargeTimeStamp the current time. True maps
        // to 1 and false to 0, while -1 stays reserved for the cleared state.
        VideoCallManager.isInitiator = initiator ? 1 : 0;
        VideoCallManager.business_type = business_type;
        VideoCallManager.charge = 1;
        VideoCallManager.userInfo = simpleUser;
        VideoCallManager.chargeRule = sswallRuleModel;
        VideoCallManager.historyId = historyId;
        VideoCallManager.chargeTimeStamp = System.currentTimeMillis();
    }


    //更新上次信令的时间
    public static void updateLastTimeStamp() {
        VideoLog.debug("SSC updateLastTimeStamp " + System.currentTimeMillis());
        lastTimeStamp = System.currentTimeMillis();
    }

    //判断当前是否忙线，5秒内有发送信令为忙，5秒外没有信令也为不忙状态
    public static boolean isBusy() {
        // Two cases count as not busy: state IDLE, or more than 5000 ms since lastTimeStamp. For
        // example, STARTING with the last update 6000 ms ago counts as free, so a stale state does
        // not keep blocking new calls. At exactly 5000 ms it still counts as busy.
        if (state == VIDEO_CALL_STATE_IDLE) {
            VideoLog.debug("SSC isBusy false state is IDLE");
            return false;
        }
        if (System.currentTimeMillis() - lastTimeStamp > 5000) {
            VideoLog.debug("SSC isBusy false time > 5000");
            return false;
        }
        VideoLog.debug("SSC isBusy true");
        return true;
    }

    public static void stopChargeDuration(int duration, int exception, String history_id, int role) {
        // Builds a message with b_type 14, multi_player 0, the history id and the role, and sends
        // it as raw JSON. A positive exception selects type 6061 with the exception code and no
        // duration; zero or a negative value selects 6051 with the duration.
        JSONObject synchChargeResponse = new JSONObject();
        synchChargeResponse.put("b_type", 14);
        synchChargeResponse.put("history_id", history_id);
        synchChargeResponse.put("role", role);
        synchChargeResponse.put("multi_player", 0);
        if (exception > 0) {
            synchChargeResponse.put("exception", exception);
            synchChargeResponse.put("type", 6061);
        } else {
            synchChargeResponse.put("duration", duration);
            synchChargeResponse.put("type", 6051);
        }
        SlothChatManager.getInstance().sendJsonMsg(synchChargeResponse.toJSONString());
    }

    public static void updateChargeDuration(int duration, String history_id, int role) {
        // Sends a 6041 update with the same fixed b_type and multi_player. Role 0 waits 2000 ms
        // and reports duration plus 2, so 30 becomes 32. Any other role sends at once with at
        // least 1, so 0 becomes 1. The object is final so the delayed runnable can capture it.
        final JSONObject synchChargeResponse = new JSONObject();
        synchChargeResponse.put("type", 6041);
        synchChargeResponse.put("b_type", 14);
        synchChargeResponse.put("multi_player", 0);
        synchChargeResponse.put("history_id", history_id);
        synchChargeResponse.put("role", role);
        //角色为0时延迟2秒发送
        if (role == 0) {
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchChargeResponse.put("duration", duration + 2);
                    SlothChatManager.getInstance().sendJsonMsg(synchChargeResponse.toJSONString());
                }
            }, 2000);
        } else {
            synchChargeResponse.put("duration", Math.max(duration, 1));
            SlothChatManager.getInstance().sendJsonMsg(synchChargeResponse.toJSONString());
        }
    }

    public static void removeSignal(SlothMsg slothMsg) {
        // A null message is ignored, and a key that is not present is a no-op.
        if (slothMsg != null && signals.containsKey(slothMsg.getMsgUniqueId())) {
            signals.remove(slothMsg.getMsgUniqueId());
        }
    }

    public static void saveSignalMsg(final SlothMsg slothMsg) {
        // Messages without a body are ignored before any retyping.
        if (slothMsg == null || slothMsg.gainBody() == null) {
            return;
        }
        // Only MsgVideoCall bodies are filtered: business type 14 or 15, or charge 1, is never
        // stored. Voice and other bodies always go on.
        if (slothMsg.gainBody() instanceof MsgVideoCall) {
            MsgVideoCall msgVideoCall = (MsgVideoCall) slothMsg.gainBody();
            //业务类型14、15和计费通话的信令不入库
            if (msgVideoCall.getBusiness_type() == 14
                    || msgVideoCall.getCharge() == 1
                    || msgVideoCall.getBusiness_type() == 15) {
                return;
            }
        }

        // The message and its body are retyped to 9059 with status 1 on the caller's thread,
        // before the pool task is submitted, so the caller's object already carries these values.
        slothMsg.setMsgBigType(9059);
        slothMsg.gainBody().setType(9059);
        slothMsg.setMsgStatus(1);
        // The pool task adds the message to the in-memory conversation and inserts it, then
        // refreshes the conversation from this message. Only if a conversation comes back is it
        // written and its change broadcast. The broadcast of the message itself is always sent.
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ManagerConversation.getInstance().addSlothMsg(slothMsg);
                ImDbOpera.getInstance().insertSlothMsg(slothMsg);
                Conversation conversation = ManagerConversation.getInstance()
                        .updateConversationInfo(
                                ManagerConversation.getInstance().getConversation(slothMsg.getConversationId()),
                                slothMsg, true);
                if (conversation != null) {
                    ImDbOpera.getInstance().updateConv(conversation);
                    ManagerConversation.getInstance().sendConvModifyBroadCast(conversation.getConversationId());
                }
                SlothChat.getInstance().sendBroadCast(slothMsg.gainSlothMsgBroadCast());
            }
        });
    }

    private static void sendBroadCastToCallActivity(SlothMsg slothMsg) {
        // Forwarding means sending the message's own broadcast built by gainSlothMsgBroadCast;
        // which screen acts on it is up to its receivers.
        if (slothMsg != null) {
            VideoLog.debug("Slothh sendBroadCastToCallActivity");
            SlothChat.getInstance().sendBroadCast(slothMsg.gainSlothMsgBroadCast());
        }
    }

    /**
     * The post-paid fields are set together by updatePostPaidData and zeroed by clearPostPaidData,
     * which setState(IDLE) calls.
     */
    public static boolean isPostPaidMode = false;    // 是否处于后付费模式
    public static int postPaidType = 0;                    // 后付费类型
    public static long postPaidPrice = 0L;           // 后付费价格（每分钟）
    /**
     * getPostPaidFrozenCoin treats this as seconds: it adds 60 and divides by 60.
     */
    public static long postPaidDuration = 0L;        // 后付费已通话时长
    public static long postPaidUpdateTime = 0L;      // 后付费数据更新时间戳

    // 更新后付费数据
    public static void updatePostPaidData(int type, long price, long duration) {
        // Turns post-paid mode on and stamps the update time, which restarts the 90-second
        // freshness window. The values are stored as given, with no range checks.
        Logger.log("sloth.......updatePostPaidData price: " + price);
        VideoCallManager.isPostPaidMode = true;
        VideoCallManager.postPaidType = type;
        VideoCallManager.postPaidPrice = price;
        VideoCallManager.postPaidDuration = duration;
        VideoCallManager.postPaidUpdateTime = System.currentTimeMillis();
    }

    // 清除后付费数据
    public static void clearPostPaidData() {
        VideoCallManager.isPostPaidMode = false;
        VideoCallManager.postPaidType = 0;
        VideoCallManager.postPaidPrice = 0L;
        VideoCallManager.postPaidDuration = 0L;
        VideoCallManager.postPaidUpdateTime = 0L;
    }

    // 计算冻结金额
    // 冻结金额 = 当前单价 × (后付费时长 + 60秒) / 60
    public static int getPostPaidFrozenCoin() {
        // Returns 0 when not in post-paid mode, when the last update is 90000 ms old or more, when
        // the price is 0 or less, or when the duration is negative.
        if (!isPostPaidMode) {
            return 0;
        }
        // 检查数据是否过期（超过1.5分钟未更新）
        if (System.currentTimeMillis() - postPaidUpdateTime >= 90 * 1000) {
            return 0;
        }
        if (postPaidPrice <= 0 || postPaidDuration < 0) {
            return 0;
        }
        // For example, price 10 with duration 90 gives a total of 150 and 10 × 150 / 60 = 25.0, so
        // 25. Price 7 with duration 30 gives 7 × 90 / 60 = 10.5, which becomes 10.
        long totalDuration = postPaidDuration + 60; // +1分钟（秒）
        // The long product is divided as a float and then narrowed. Fractions are dropped, and any
        // result above Integer.MAX_VALUE becomes Integer.MAX_VALUE.
        int frozenCoin = (int) (postPaidPrice * totalDuration / 60f);
        Logger.log("sloth.......getPostPaidFrozenCoin coin: " + frozenCoin);
        return frozenCoin;
    }
}

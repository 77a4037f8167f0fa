/*
 * Carries call signalling between this device and one peer or a group, over one of two transports:
 * IM messages, or a chat room when roomId is above zero. Each outgoing method builds a
 * MsgVideoCall whose signal_type names the event. In room mode it hands the values straight to
 * ChatRoomManager on the calling thread; otherwise it queues the build-and-send on the
 * LooperExecutor for SlothChatManager. Incoming signals from the ordered IM broadcast and from the
 * room callbacks go through matching switches on signal_type and are forwarded to the
 * CallStateListener. On the way, several received values are copied into the ScreenShareController
 * singleton. joinCallSession or joinMultiRoom should run before sending, because they fill
 * selfUserId, peerUserId and roomId, which endCallSession and leaveMultiRoom later reset.
 */
package app.call2;

import app.rtc.base.LooperExecutor;

import app.video.SynchStats;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSUnfinishedModel;

import java.util.HashMap;
import java.util.Random;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import callback.CallStateListener;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;

import app.util.VideoLog;
import util.UiUtils;

/**
 * 实时会话信令收发（IM）
 */
public class CallSignalController implements ChatRoomListener {

    /**
     * Gets every decoded signal from both transports. It may be null: most handlers then drop the
     * event after any ScreenShareController fields have already been updated.
     */
    private CallStateListener callListener;//信令回调
    /**
     * Built lazily by createSignalReceiver the first time registerSignalReceiver runs, so one
     * instance registers the same receiver object.
     */
    private BroadcastReceiver signalReceiver;//信令接收
    /**
     * Static, so it is shared by all controllers. It holds whichever receiver was registered last,
     * which lets a newer controller find and unregister the receiver of an older one.
     */
    private static BroadcastReceiver activeReceiver;//当前已注册的信令接收

    /**
     * IM sends are queued here and run later on its thread, so values read inside those tasks
     * (charging state, ratios, isHost) reflect the moment the task runs, not the moment of the
     * call. Room-mode sends skip this queue.
     */
    private final LooperExecutor executor;//信令发送队列（IM发送）

    /**
     * Set by joinCallSession and reset to 0 by endCallSession. In onSignalReceived, 0 lets room
     * signals from any member through in one-to-one mode, and the in-call sends that have no id
     * parameter target this value.
     */
    private long peerUserId;//一对一会话时，为对方userId
    /**
     * Filled from SessionManager by joinCallSession or joinMultiRoom. Until one of them runs it
     * stays 0, so IM messages sent earlier carry sender 0 and saved records swap in 0.
     */
    private long selfUserId;//登陆用户id

    //大于0时，信令走聊天房间接口（0-IM发送）
    private long roomId = 0;//聊天房间id
    /**
     * Turned on by joinMultiRoom and off by leaveMultiRoom. While true, room signals from any
     * member are accepted, member online changes go to onMemberChanged, and startCall and
     * sendCallAnswerRelay pass roomId as the multi-room id.
     */
    private boolean multiRoomMode = false;//多人模式


    /**
     * @param listener 信令回调
     * @param executor 信令发送队列
     */
    public CallSignalController(CallStateListener listener, LooperExecutor executor) {
        // The listener is stored before the receiver is registered, so a broadcast that arrives at
        // once already has somewhere to go. Starting the executor here lets any send method be
        // called right after construction.
        this.callListener = listener;
        this.executor = executor;
        this.executor.requestStart();
        registerSignalReceiver();
    }

    /**
     * Read from the singleton on every call, so the value follows multiMode if it changes
     * mid-call. Room callbacks compare against it: for example, while multiMode is true this
     * returns 15, and a room signal tagged 11 is ignored.
     */
    private int getBusinessType() {
        return ScreenShareController.getInstance().multiMode ? 15 : 11;//多人模式 15，一对一会话 11
    }

    //region IM注册 Start ——————————————————————————————————————————————————————————————————————————

    private void createSignalReceiver() {
        // The broadcast intent carries only a source code and a message id. The message itself is
        // looked up in the static VideoCallManager.signals map and removed from it once handled.
        signalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent != null) {
                        int from = intent.getIntExtra("from", 0);
                        String msgId = intent.getStringExtra("msgid");
                        // Only source 3 with a msgid already in the map is handled. Any other
                        // broadcast is left untouched and goes on to lower-priority receivers.
                        if (from == 3 && VideoCallManager.signals.containsKey(msgId)) {
                            SlothMsg msg = VideoCallManager.signals.get(msgId);
                            VideoLog.debug("Slothh signalController BroadcastReceiver " + JSON.toJSONString(msg));
                            // Message type 7017 marks a call-signalling body. Other bodies are not
                            // aborted and are not removed from the map.
                            if (msg.gainBody() != null && msg.gainBody().getMessage_type() == 7017) {
                                MsgVideoCall call = (MsgVideoCall) msg.gainBody();
                                // A business type of 0 returns before abortBroadcast and
                                // removeSignal, so such a message keeps propagating and stays in
                                // the map.
                                if(call == null || call.getBusiness_type() == 0){
                                    return;
                                }
                                // Because the receiver is registered with priority 1000 on an
                                // ordered broadcast, aborting here keeps lower-priority receivers
                                // from also acting on this call signal.
                                abortBroadcast();
                                // The sender id is passed to every listener callback that takes a
                                // user id, so a listener handling several peers can tell which
                                // connection a signal belongs to.
                                long sender = call.getSender_id();
                                switch (call.getSignal_type()) {//按信令类型分别处理
                                    case 100://offer
                                        // The SDP text travels in content. rtc_type is passed
                                        // through unchanged, and exchange is an int flag where 1
                                        // means true, matching how sendOffer and sendAnswer encode
                                        // it.
                                        SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), call.getContent());
                                        if (callListener != null)
                                            callListener.onOfferReceived(offer, call.getRtc_type(), call.getExchange() == 1, sender);
                                        break;
                                    case 101://answer
                                        SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), call.getContent());
                                        if (callListener != null)
                                            callListener.onAnswerReceived(answer, call.getRtc_type(), call.getExchange() == 1, sender);
                                        break;
                                    case 102://IceCandidate
                                        // The content is the JSON written by sendIceCandidate. All
                                        // three keys must be present; otherwise the candidate is
                                        // dropped without a callback, though the signal is still
                                        // removed from the map.
                                        JSONObject candidateObj = JSON.parseObject(call.getContent());
                                        if (candidateObj != null && candidateObj.containsKey("sdp") && candidateObj.containsKey("sdpMid") && candidateObj.containsKey("sdpMLineIndex")) {
                                            IceCandidate iceCandidate = new IceCandidate(
                                                    candidateObj.getString("sdpMid"), candidateObj.getIntValue("sdpMLineIndex"), candidateObj.getString("sdp"));
                                            // The log text calls this step 9 of the call setup
                                            // sequence.
                                            Logger.log("sloth, Step 9, 接收到远端IceCandidate: %s", msg.gainBodyJsonString());
                                            if (callListener != null)
                                                callListener.onCandidateReceived(iceCandidate, call.getRtc_type(), call.getExchange() == 1, sender);
                                        }
                                        break;
                                    case 103://结束
                                        VideoLog.info("SSC信令IM 对方结束通话");
                                        if (callListener != null)
                                            callListener.onEndCall(msg.getConversationId());
                                        break;
                                    case 105://接听反馈
                                        // is_agree 0 is a decline, and it is stored in local
                                        // history. On the caller side, ids are swapped and isSend
                                        // is set to 1, so the record reads as sent by this user.
                                        // Example: caller 5, callee 9 declines; the incoming
                                        // sender 9 becomes receiver 9 and sender 5.
                                        if (call.getIs_agree() == 0) {
                                            if (isCaller()) {
                                                call.setReceiver_id(sender);
                                                call.setSender_id(selfUserId);//对调发送、接收id后保存
                                                // On the caller side the peer's text is replaced by
                                                // a local string resource before the record is
                                                // saved.
                                                call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.T9));
                                                msg.setIsSend(1);
                                            }
                                            VideoCallManager.saveSignalMsg(msg);
                                            if (callListener != null)
                                                callListener.onResponse(sender, false,false);
                                        } else if (call.getIs_agree() == 1) {
                                            // An acceptance brings ratio, relay, frelay and uuid,
                                            // which are copied into the singleton before
                                            // onResponse so the listener sees the new values. An
                                            // is_agree value other than 0 or 1 calls no listener
                                            // at all.
                                            ScreenShareController.getInstance().zoomRatio = call.getRatio();
                                            ScreenShareController.getInstance().roomTitle = call.getRelay();
                                            ScreenShareController.getInstance().callFlags = call.getFrelay();
                                            ScreenShareController.getInstance().roomAvatar = call.getUuid();
                                            if (callListener != null)
                                                callListener.onResponse(sender, true, call.getDouble_rtc() == 1);
                                        }
                                        break;
                                    case 106://取消
                                        // A cancel uses the same caller-side id swap as a decline.
                                        // The content, however, is overwritten with the resource
                                        // string on either side before saving.
                                        if (isCaller()) {
                                            call.setReceiver_id(sender);
                                            call.setSender_id(selfUserId);
                                            msg.setIsSend(1);
                                        }
                                        // The overwrite is done for both roles, so the saved
                                        // cancel record shows local text, not whatever the peer
                                        // sent.
                                        call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.S9));
                                        VideoCallManager.saveSignalMsg(msg);
                                        if (callListener != null)
                                            callListener.onCancel(msg.getConversationId());
                                        break;
                                    case 107://拒绝
                                        // A reject keeps the peer's content, and it is handed to
                                        // onReject as the reason text after the record is saved.
                                        if (isCaller()) {
                                            call.setReceiver_id(sender);
                                            call.setSender_id(selfUserId);//对调发送、接收id后保存
                                            msg.setIsSend(1);
                                        }
                                        VideoCallManager.saveSignalMsg(msg);
                                        if (callListener != null)
                                            callListener.onReject(sender, call.getContent());
                                        break;
                                    case 108://对方比例更新
                                        // Signals 108 and 109 both update zoomRatio first; the
                                        // listener then only gets the double_rtc and is_agree
                                        // flags.
                                        ScreenShareController.getInstance().zoomRatio = call.getRatio();
                                        if (callListener != null)
                                            callListener.onExchangeInvite(call.getDouble_rtc() == 1);
                                        break;
                                    case 109://对方会话状态
                                        ScreenShareController.getInstance().zoomRatio = call.getRatio();
                                        if (callListener != null)
                                            callListener.onResponseExchangeScreen(call.getIs_agree() == 1, call.getDouble_rtc() == 1);
                                        break;
                                    // Signal 120 is what sendChatText emits. The text is delivered
                                    // as is, without parsing.
                                    case 120:
                                        if (callListener != null)
                                            callListener.onRemoteContent(call.getContent());
                                        break;
                                    case 130:
                                        if (callListener != null)
                                            callListener.onNotice();
                                        break;
                                    // Gift, room-status and hang-up signals pass their content and
                                    // sender untouched. The listener decides what the content
                                    // string means.
                                    case 150://礼物
                                        if(callListener != null)
                                            callListener.onGiftReceived(sender, call.getContent());
                                        break;
                                    case 170://房间状态
                                        if(callListener != null)
                                            callListener.onRoomStatusReceived(sender, call.getContent());
                                        break;
                                    case 180://挂断
                                        if(callListener != null)
                                            callListener.onHangUpReceived();
                                        break;
                                    // Signal 140 is what sendGiftRequest emits and carries no
                                    // content.
                                    case 140:
                                        if(callListener != null)
                                            callListener.onGiftRequest();
                                        break;
                                    case 141:
                                        if(callListener != null)
                                            callListener.onReplyNotice();
                                        break;
                                    // Camera off is 110 and camera on is 111, mirroring
                                    // sendCameraState.
                                    case 110://关闭摄像机
                                        if(callListener != null)
                                            callListener.onCameraStateChanged(false);
                                        break;
                                    case 111://开启摄像机
                                        callListener.onCameraStateChanged(true);
                                        break;
                                    // Signal 112 maps to video on and 113 to video off, mirroring
                                    // sendVideoState.
                                    case 112:
                                        if(callListener != null)
                                            callListener.onVideoStateChanged(true);
                                        break;
                                    case 113:
                                        if(callListener != null)
                                            callListener.onVideoStateChanged(false);
                                        break;
                                }
                                // Runs after the switch for every 7017 body with a nonzero
                                // business type, including signal types the switch does not know.
                                // An exception inside the switch skips this removal, because the
                                // catch sits outside it.
                                VideoCallManager.removeSignal(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only printed. By then the broadcast may already have been
                    // aborted, so no other receiver will handle that signal.
                    e.printStackTrace();
                }
            }
        };
    }
    //endregion IM注册 End ————————————————————————————————————————————————————————————————————————————

    private boolean isCaller() {
        // Read from the singleton on every call. It decides which side swaps ids when saving
        // history, who may close the room in endCallSession, and who may send mute state.
        return ScreenShareController.getInstance().isHost;
    }

    /**
     * Called from the constructor, so each new controller takes over signal delivery from any
     * earlier instance.
     */
    private void registerSignalReceiver() {//注册IM
        try {
            VideoLog.info("SSC信令IM registerBroadCast");
            if (signalReceiver == null)
                createSignalReceiver();
            // The action string comes from SlothChat. Priority 1000 puts this receiver ahead of
            // lower-priority ordered receivers for the same action.
            IntentFilter intentFilter = new IntentFilter(SlothChat.getInstance().getChatCallSignalRecvBroAction());
            intentFilter.setPriority(1000);
            // RECEIVER_NOT_EXPORTED is the platform flag that keeps broadcasts sent by other apps
            // from reaching this receiver.
            SlothChat.getInstance().getAppContext().registerReceiver(signalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            // Only the newest controller keeps receiving; the receiver of the previous one is
            // unregistered here.
            if (activeReceiver != null && activeReceiver != signalReceiver) {
                // The new receiver is registered before the old one is removed, so there is no
                // moment when neither is listening. If the old receiver was already unregistered,
                // the IllegalArgumentException is caught and the takeover still completes.
                try {
                    SlothChat.getInstance().getAppContext().unregisterReceiver(activeReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Recorded even when this receiver was already active, so a repeat call leaves
            // activeReceiver pointing at this instance.
            activeReceiver = signalReceiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //region 即时通讯业务方法 Start ———————————————————————————————————————————————————————————————————

    public void sendCallEnd(long length, long id) {//结束通话
        // In room mode the end goes through ChatRoomManager with the same id and length, and
        // nothing is saved locally. The IM path below sends and then stores a history record.
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallEnd(getBusinessType(), roomId, id, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(103);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(id);
                    call.setType(9071);
                    // Charging is read when the task runs on the executor, not when sendCallEnd
                    // was called.
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    // length is narrowed to int, so values above Integer.MAX_VALUE wrap around.
                    call.setLength((int) length);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    msg.setIsSend(1);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    // On the callee side the same body is rebuilt with ids swapped, isSend 0 and
                    // the conversation set to the peer, so the stored end record appears as
                    // received from the caller. The caller keeps the sent form.
                    if (!isCaller()) {
                        call.setSender_id(id);
                        call.setReceiver_id(selfUserId);
                        msg.allotBody(call);
                        msg.setConversationId(id);
                        msg.setIsSend(0);
                    }
                    VideoCallManager.saveSignalMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Goes over IM even when roomId is set and saves nothing; cancelCall is the variant that
     * routes by room and also stores history. The timestamp is set at send time on the executor.
     */
    public void sendCallCancel(long id) {//通话取消
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(106);
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    // The cancel text comes from a local resource and is what the peer sees in the
                    // content field.
                    call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.L9));
                    call.setTimestamp(System.currentTimeMillis());
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    msg.setIsSend(1);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In room mode the cancel goes through ChatRoomManager and no local record is kept.
     */
    public void cancelCall(long id) {//通话取消，并保存取消消息
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().cancelCall(getBusinessType(), roomId, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(106);
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.L9));
                    call.setTimestamp(System.currentTimeMillis());
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    msg.setIsSend(1);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    // The callee stores the cancel as received from the peer, conversation = peer
                    // id, isSend 0. The caller stores it as sent. This is the same rule as
                    // sendCallEnd.
                    if (!isCaller()) {
                        call.setReceiver_id(selfUserId);
                        call.setSender_id(id);
                        msg.setConversationId(id);
                        msg.setIsSend(0);
                    }
                    VideoCallManager.saveSignalMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends over IM with no room branch and does not save a decline, unlike sendCallAnswerRelay.
     * On acceptance, the ratio is attached only while the screen is being shared.
     */
    public void sendCallAnswer(boolean agree, long id) {//接听反馈
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(105);
                    // Copies the uuid of the freshly built body into the singleton before it is
                    // sent.
                    ScreenShareController.getInstance().roomAvatar = call.getUuid();
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    if (agree) {//接听，上传比例
                        call.setIs_agree(1);
                        if (ScreenShareController.getInstance().isShare) {
                            call.setRatio(ScreenShareController.getInstance().screenRatio);
                        }
                    } else {
                        call.setIs_agree(0);
                    }
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts only in room mode. With roomId at 0 the call does nothing, since the IM path has no
     * keep-alive signal.
     */
    public void sendCallKeepAlive(final long id) {//会话保持
        try {
            if (roomId > 0)
                ChatRoomManager.getInstance().sendKeepAlive(getBusinessType(), id, roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets peerUserId, so it depends on joinCallSession having set the peer. After
     * endCallSession the IM message would go to receiver 0.
     */
    public void sendCallStatus(boolean agree) {//发送会话状态
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCallStatus(getBusinessType(), roomId, peerUserId, agree);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(109);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    // Encoded as 1 or 0; the receiving 109 handler treats only 1 as agreement and
                    // takes the attached ratio into zoomRatio.
                    call.setIs_agree(agree ? 1 : 0);
                    call.setRatio(ScreenShareController.getInstance().screenRatio);//发送比例
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends this side's current screenRatio; the peer stores it in zoomRatio when it handles
     * signal 108.
     */
    public void sendRatioUpdate() {//通话中，更新自己的比例
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendRatioUpdate(getBusinessType(), roomId, peerUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(108);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setRatio(ScreenShareController.getInstance().screenRatio);//发送比例
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps open to 112 and closed to 113, which the receiving switch turns back into
     * onVideoStateChanged(true or false).
     */
    public void sendVideoState(boolean open) {//视频播放状态
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendVideoState(getBusinessType(), roomId, peerUserId, open);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(open ? 112 : 113);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike sendVideoState, the receiver id is passed in. open selects 111 and closed selects
     * 110, matching the receive side.
     */
    public void sendCameraState(boolean open, long id) {//摄像机状态
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendCameraState(getBusinessType(), roomId, id, open);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(open ? 111 : 110);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(id);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The gift string is sent as content as is. Unlike most room-mode sends, the ChatRoomManager
     * call here is not inside a try, so its exceptions reach the caller.
     */
    public void sendGift(String gift) {
        if (roomId > 0) {
            ChatRoomManager.getInstance().sendGift(getBusinessType(), roomId, peerUserId, gift);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(150);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setContent(gift);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    // Logged only on the IM path, after the send call returns.
                    Logger.log("sloth, 发送礼物！id:%s", gift);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The status string is opaque here. As with sendGift, the room-mode call is not wrapped in a
     * try.
     */
    public void sendRoomStatus(String status) {//更新房间状态
        if (roomId > 0) {
            ChatRoomManager.getInstance().sendRoomStatus(getBusinessType(), roomId, peerUserId, status);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(170);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setContent(status);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hang-up is signal 180, separate from the 103 call end. The receiver maps it to
     * onHangUpReceived, which takes no argument.
     */
    public void sendHangUp() {//挂断时，通知对方
        if (roomId > 0) {
            try {
                ChatRoomManager.getInstance().sendHangUp(getBusinessType(), roomId, peerUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(180);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Goes over IM even in room mode, since sendPeerSignal has no room branch; the peer's 120
     * handler passes the text to onRemoteContent.
     */
    public void sendChatText(String text) {//观看方发送文字
        sendPeerSignal(120, text);
    }

    /**
     * Signal 140 with no content; the receiving side calls onGiftRequest.
     */
    public void sendGiftRequest() {//请求对方送礼物
        sendPeerSignal(140, null);
    }

    /**
     * Sends one in-call signal with optional content to the peer over IM, like sendCallCancel.
     */
    private void sendPeerSignal(final int signalType, final String content) {
        // Shares the body layout of the other in-call sends. A null content leaves the body's
        // content field at whatever MsgVideoCall defaults to.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setSignal_type(signalType);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(peerUserId);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    if (content != null) call.setContent(content);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the call request, signal 104, over IM only. agree becomes is_agree and also decides
     * whether the ratio is attached. When charging, the rule model, the unfinished session if any
     * and the history id are added as JSON strings.
     */
    public void sendCallRequest(boolean agree, long id, long multiRoomId) {//发起拨打消息
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoLog.info("SSMM 4 信令发送Request ");
                    MsgVideoCall call = new MsgVideoCall();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(104);
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setBusiness_type(getBusinessType());
                    call.setIs_agree(agree ? 1 : 0);
                    call.setMultiRoomId(multiRoomId);
                    if (SynchChargeManager.getInstance().isCharging()) {
                        call.setCharge(1);
                        call.setChargeRule(JSON.toJSONString(SynchChargeManager.getInstance().getRuleModel()));
                        SSUnfinishedModel lastSession = SynchChargeManager.getInstance().getUnfinishedModel();
                        if (lastSession != null)
                            call.setUnfinishedModel(JSON.toJSONString(lastSession));
                        call.setHistoryId(SynchChargeManager.getInstance().getHistoryId());
                    }
                    call.setUserAuto();
                    if (agree) {//同意，则上传比例
                        call.setRatio(ScreenShareController.getInstance().screenRatio);
                    }
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    // The start is recorded only after sendSlothMsg returns. If building or
                    // sending throws, the catch skips this record.
                    VideoCallManager.setVideoCallStart(1, id, 7017);//记录本次拨打
                    VideoLog.info("SSMM   信令发送Request end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In room mode the answer goes through ChatRoomManager, with roomId as the multi-room id only
     * in multi mode and 0 otherwise. In IM mode the local relay fields travel with the answer.
     */
    public void sendCallAnswerRelay(boolean agree, long id) {//接听反馈（带relay信息）
        if (roomId > 0) {
            ChatRoomManager.getInstance().sendCallAnswer(getBusinessType(), roomId, id, agree, multiRoomMode ? roomId : 0);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    // roomTitle and callFlags are sent as relay and frelay; the receiving side's
                    // 105 handler copies them back into its own singleton on acceptance.
                    call.setRelay(ScreenShareController.getInstance().roomTitle);
                    call.setFrelay(ScreenShareController.getInstance().callFlags);
                    ScreenShareController.getInstance().roomAvatar = call.getUuid();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(105);
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    if (agree) {//接听，上传比例
                        call.setIs_agree(1);
                        if (ScreenShareController.getInstance().isShare) {
                            call.setRatio(ScreenShareController.getInstance().screenRatio);
                        }
                    } else {
                        call.setIs_agree(0);
                        // A decline carries a local resource string as its content.
                        call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.M9));
                    }
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);

                    // Only a decline is stored. The callee stores it as received from the peer
                    // (isSend 0), the caller as sent (isSend 1), and clearEndCall runs after
                    // saving.
                    if(!agree){//拒绝时保存消息
                        msg.setIsSend(1);
                        if (!isCaller()) {
                            call.setReceiver_id(selfUserId);
                            call.setSender_id(id);//对调发送、接收id后保存
                            msg.setConversationId(id);
                            msg.setIsSend(0);
                        }
                        VideoCallManager.saveSignalMsg(msg);
                        VideoCallManager.clearEndCall();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only in room mode and only when this side is not the host; otherwise it does nothing.
     */
    public void setMicrophoneMuted(boolean mute) {//仅房间模式下非主叫方发送
        try {
            if (roomId > 0 && !isCaller()) {
                ChatRoomManager.getInstance().setMicrophoneMuted(getBusinessType(), roomId, mute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion 即时通讯业务方法 End —————————————————————————————————————————————————————————————————

    //region 即时通讯回调 Start ——————————————————————————————————————————————————————————————————————

    @Override
    public void onSignalReceived(final int businessType, RoomMemberModel model, MsgVideoCall call) {//房间信令回调
        try {
            // Accepts a room signal only when its business type matches the current one and, in
            // one-to-one mode, only from the peer unless peerUserId is 0. Example: peer 9, member
            // 7 sends an offer; it is dropped in one-to-one mode and forwarded with sender 7 in
            // multi mode.
            if (businessType == getBusinessType() && (multiRoomMode || peerUserId == 0 || model.getUserId() == peerUserId)) {
                // The member's user id stands in for the IM sender_id, so the listener callbacks
                // get the same kind of value on both paths.
                long sender = model.getUserId();
                switch (call.getSignal_type()) {//按信令类型分别处理
                    case 100://offer
                        SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), call.getContent());
                        if (callListener != null)
                            callListener.onOfferReceived(offer, call.getRtc_type(), call.getExchange() == 1, sender);
                        break;
                    case 101://answer
                        SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), call.getContent());
                        if (callListener != null)
                            callListener.onAnswerReceived(answer, call.getRtc_type(), call.getExchange() == 1, sender);
                        break;
                    case 102://IceCandidate
                        // Parses the same JSON shape that sendIceCandidate produces; a candidate
                        // missing any of the three keys is dropped.
                        JSONObject candidateObj = JSON.parseObject(call.getContent());
                        if (candidateObj != null && candidateObj.containsKey("sdp") && candidateObj.containsKey("sdpMid") && candidateObj.containsKey("sdpMLineIndex")) {
                            IceCandidate iceCandidate = new IceCandidate(
                                    candidateObj.getString("sdpMid"), candidateObj.getIntValue("sdpMLineIndex"), candidateObj.getString("sdp"));
                            if (callListener != null)
                                callListener.onCandidateReceived(iceCandidate, call.getRtc_type(), call.getExchange() == 1, sender);
                        }
                        break;
                    case 103://结束
                        if (callListener != null)
                            callListener.onEndCall(model.getUserId());
                        break;
                    case 105://接听反馈
                        // Unlike the IM path, the room path copies these fields whatever is_agree
                        // is, and saves no history for a decline.
                        ScreenShareController.getInstance().zoomRatio = call.getRatio();
                        ScreenShareController.getInstance().roomTitle = call.getRelay();
                        ScreenShareController.getInstance().callFlags = call.getFrelay();
                        ScreenShareController.getInstance().roomAvatar = call.getUuid();
                        if (callListener != null) {
                            callListener.onResponse(sender, call.getIs_agree() == 1, call.getDouble_rtc() == 1);
                        }
                        break;
                    case 106://取消
                        // The room path passes the sender's user id where the IM path passes the
                        // conversation id, and stores nothing.
                        if (callListener != null)
                            callListener.onCancel(sender);
                        break;
                    case 107://拒绝
                        // As on the IM path, the peer's content is handed on as the reject text,
                        // but no record is saved.
                        if (callListener != null)
                            callListener.onReject(sender, call.getContent());
                        break;
                    case 108://对方比例更新
                        ScreenShareController.getInstance().zoomRatio = call.getRatio();
                        if (callListener != null)
                            callListener.onExchangeInvite(call.getDouble_rtc() == 1);
                        break;
                    case 109://对方会话状态
                        ScreenShareController.getInstance().zoomRatio = call.getRatio();
                        if (callListener != null)
                            callListener.onResponseExchangeScreen(call.getIs_agree() == 1, call.getDouble_rtc() == 1);
                        break;
                    case 120:
                        if (callListener != null)
                            callListener.onRemoteContent(call.getContent());
                        break;
                    case 130:
                        if (callListener != null)
                            callListener.onNotice();
                        break;
                    case 150://礼物
                        if(callListener != null)
                            callListener.onGiftReceived(sender, call.getContent());
                        break;
                    case 170://房间状态
                        if(callListener != null)
                            callListener.onRoomStatusReceived(sender, call.getContent());
                        break;
                    case 180://挂断
                        if(callListener != null)
                            callListener.onHangUpReceived();
                        break;
                    case 140:
                        if(callListener != null)
                            callListener.onGiftRequest();
                        break;
                    case 141:
                        if(callListener != null)
                            callListener.onReplyNotice();
                        break;
                    case 110://关闭摄像机
                        if(callListener != null)
                            callListener.onCameraStateChanged(false);
                        break;
                    case 111://开启摄像机
                        if(callListener != null)
                            callListener.onCameraStateChanged(true);
                        break;
                    case 112:
                        if(callListener != null)
                            callListener.onVideoStateChanged(true);
                        break;
                    case 113:
                        if(callListener != null)
                            callListener.onVideoStateChanged(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In multi mode every online change of a matching business type goes to onMemberChanged. In
     * one-to-one mode, only the peer going offline is treated as the call ending. Example: peer 9
     * goes offline and onEndCall(9) fires; member 7 going offline is ignored.
     */
    @Override
    public void onMemberOnlineChanged(int businessType, RoomMemberModel model, long timeStart, boolean online, boolean actively) {//房间成员在线变化
        try {
            if (businessType == getBusinessType()) {
                if (multiRoomMode) {
                    if (callListener != null)
                        callListener.onMemberChanged(model, online);
                } else if (peerUserId == 0 || model.getUserId() == peerUserId) {
                    if (!online && model.getUserId() == peerUserId)//对方离开房间，按结束处理
                        if (callListener != null)
                            callListener.onEndCall(model.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining ChatRoomListener callbacks are empty; this controller ignores those room
     * events.
     */
    @Override
    public void onMemberEvent(int businessType, int code, RoomMemberModel model, String extra) {

    }

    @Override
    public void onRoomMessage(int businessType, String msg) {
    }

    @Override
    public void onJoinInOut(int businessType, int code, ChatRoomModel model) {

    }

    @Override
    public void onRoomCreated(int businessType, int code, ChatRoomModel model) {

    }

    @Override
    public void onRoomInfoGot(int businessType, int code, ChatRoomModel model) {
    }

    @Override
    public void onRoomEnded(int businessType) {}

    @Override
    public void onRoomTime(int businessType, long timeStart) {
    }

    @Override
    public void onGiftSent(int businessType, int code, RoomMemberModel model, GiftDataModel gift){}

    @Override
    public void onRoomResult(int businessType, int code, int reason, long roomId) {
    }

    @Override
    public void onRoomNotice(int businessType, int code, int reason, long roomId) {

    }

    @Override
    public void onGiftReceived(int businessType, RoomMemberModel model, GiftDataModel gift) {

    }

    @Override
    public void onRoomMembersGot(int businessType, int code, long roomId, RoomMemberModel owner, HashMap memberList){

    }

    @Override
    public void onRoomStatus(int businessType, int roomId) {

    }
    //endregion 即时通讯回调 End ————————————————————————————————————————————————————————————————————————

    //region Webrtc双端协商 Start ——————————————————————————————————————————————————————————————————————


    public void sendOffer(SessionDescription sessionDescription, int rtcType, boolean exchange, long id) {
        // In room mode only the description text is sent; the receiving side rebuilds it as an
        // offer from the signal type. The IM path sends the same text as signal 100.
        if (roomId > 0) {
            try {
                if (multiRoomMode) {
                    VideoLog.info("SSMM sendOfferSdp userId：" + id + " roomId:" + roomId);
                }
                ChatRoomManager.getInstance().sendOffer(getBusinessType(), roomId, id, sessionDescription.description, rtcType, exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setContent(sessionDescription.description);
                    call.setSignal_type(100);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(id);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setRtc_type(rtcType);
                    call.setExchange(exchange ? 1 : 0);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendAnswer(SessionDescription sessionDescription, int rtcType, boolean exchange, long id) {
        // Same routing as sendOffer. The answer is signal 101, and the exchange flag is sent as 1
        // or 0.
        if (roomId > 0) {
            try {
                if (multiRoomMode) {
                    VideoLog.info("SSMM 11 发送answer userId：" + id);
                }
                ChatRoomManager.getInstance().sendAnswer(getBusinessType(), roomId, id, sessionDescription.description, rtcType, exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setContent(sessionDescription.description);
                    call.setSignal_type(101);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(id);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setRtc_type(rtcType);
                    call.setExchange(exchange ? 1 : 0);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendIceCandidate(IceCandidate iceCandidate, int rtcType, boolean exchange, long id) {
        if (roomId > 0) {
            try {
                if (multiRoomMode) {
                    VideoLog.info("SSMM sendLocalIceCandidate userId：" + id);
                }
                // The candidate is serialized with fastjson. The receive side looks for sdp,
                // sdpMid and sdpMLineIndex, which are the public field names of IceCandidate.
                ChatRoomManager.getInstance().sendIceCandidate(getBusinessType(), roomId, id, JSON.toJSONString(iceCandidate), rtcType, exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setContent(JSON.toJSONString(iceCandidate));
                    call.setSignal_type(102);
                    call.setSender_id(selfUserId);
                    call.setReceiver_id(id);
                    call.setType(9071);
                    call.setCharge(SynchChargeManager.getInstance().isCharging() ? 1 : 0);
                    call.setBusiness_type(getBusinessType());
                    call.setRtc_type(rtcType);
                    call.setExchange(exchange ? 1 : 0);
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty; a room notification does not change signalling state here.
     */
    @Override
    public void onRoomNotified(long i) {

    }
    //endregion Webrtc双端协商 End ————————————————————————————————————————————————————————————————————

    //region Webrtc双端协商房间操作 Start —————————————————————————————————————————————————————————————

    public void startCall(long id) {//发起呼叫

        // isShare is read once on the calling thread, so the room call and the queued IM task use
        // the same value even if sharing state changes before the task runs.
        boolean isShare = ScreenShareController.getInstance().isShare;
        // In room mode the call request goes through ChatRoomManager, with roomId as the
        // multi-room id only while multiRoomMode is on.
        if (roomId > 0) {
            ChatRoomManager.getInstance().startCall(getBusinessType(), roomId, id, isShare, multiRoomMode ? roomId : 0);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgVideoCall call = new MsgVideoCall();
                    call.setReceiver_id(id);
                    call.setSender_id(selfUserId);
                    call.setSignal_type(104);
                    call.setMessage_type(7017);
                    call.setType(9071);
                    call.setBusiness_type(getBusinessType());
                    call.setIs_agree(isShare ? 1 : 0);
                    call.setMultiRoomId(multiRoomMode ? roomId : 0);
                    if (SessionManager.getInstance().isVip()) {
                        call.setFrelay(new Random().nextInt(10) > AppConfig.defaultPageSize ? SynchStats.getSynchScore() : 10);
                    } else
                        call.setFrelay(SynchStats.getSynchScore());
                    // When charging, the same extras as sendCallRequest are attached: the rule
                    // model, the unfinished session if one exists, and the history id.
                    if (SynchChargeManager.getInstance().isCharging()) {
                        call.setCharge(1);
                        call.setChargeRule(JSON.toJSONString(SynchChargeManager.getInstance().getRuleModel()));
                        SSUnfinishedModel lastSession = SynchChargeManager.getInstance().getUnfinishedModel();
                        if (lastSession != null)
                            call.setUnfinishedModel(JSON.toJSONString(lastSession));
                        call.setHistoryId(SynchChargeManager.getInstance().getHistoryId());
                    }
                    call.setUserAuto();
                    if (isShare) {//共享中，则上传比例
                        call.setRatio(ScreenShareController.getInstance().screenRatio);
                    }
                    SlothMsg msg = new SlothMsg();
                    msg.allotBody(call);
                    SlothChatManager.getInstance().sendSlothMsg(msg);
                    // As in sendCallRequest, the start is recorded only after a successful send.
                    VideoCallManager.setVideoCallStart(1, id, 7017);//记录本次拨打
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the peer and the user id even when id is 0; a room id of 0 leaves every send on IM.
     * Example: joinCallSession(0, 9) sends IM to 9, while joinCallSession(55, 9) joins room 55 and
     * routes through it.
     */
    public void joinCallSession(long id, long peerUserId) {//进入会话房间

        try {
            this.peerUserId = peerUserId;
            selfUserId = SessionManager.getInstance().getUserId();
            roomId = id;
            if (id > 0) {
                ChatRoomManager.getInstance().joinRoom(id, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the host closes the room; the other side just forgets roomId. peerUserId is cleared
     * either way. multiRoomMode and selfUserId are left as they are.
     */
    public void endCallSession() {//挂断、取消、离开、拒绝
        try {
            if (roomId > 0) {
                if (isCaller())
                    ChatRoomManager.getInstance().closeRoom(getBusinessType(), selfUserId, roomId, false);
                roomId = 0;
            }
            peerUserId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns on multi mode and joins the room, registering this controller as the room listener.
     * peerUserId is not touched, so in-call sends without an id parameter still use any earlier
     * peer.
     */
    public void joinMultiRoom(long id) {
        try {
            VideoLog.info("SSMM 2 信令开启多人模式 " + id);
            multiRoomMode = true;
            roomId = id;
            selfUserId = SessionManager.getInstance().getUserId();
            if (id > 0) {
                ChatRoomManager.getInstance().joinRoom(id, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves using the current roomId as a string, then clears multi mode and roomId. If leaveRoom
     * throws, the catch skips the reset, so multi mode stays on.
     */
    public void leaveMultiRoom() {
        try {
            VideoLog.info("SSMM 14 信令 退出多人模式");
            ChatRoomManager.getInstance().leaveRoom(String.valueOf(roomId));
            multiRoomMode = false;
            roomId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only in multi mode and does not check the business type. If this user left, it shows a
     * toast and ends sharing. If someone else left, it shows their quoted name in a toast and
     * reports them as offline to the listener.
     */
    @Override
    public void onMemberLeft(int businessType, RoomMemberModel model) {//房间成员离开
        try {
            if (multiRoomMode) {
                if (model.getUserId() == selfUserId) {//自己离开时结束共享
                    UiUtils.showToast(R.string.wp);
                    ScreenShareController.getInstance().endSharing();
                } else {
                    UiUtils.showToastText(String.format(UiUtils.getString(R.string.gh), "'" + model.getUserName() + "'"));
                    if (callListener != null)
                        callListener.onMemberChanged(model, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion Webrtc双端协商房间操作 End ———————————————————————————————————————————————————————————————
}

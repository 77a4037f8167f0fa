package com.elnovio.im.videocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.rtc.base.CallListener;
import app.rtc.base.LooperExecutor;
import app.util.VideoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signalling of a one-to-one call over IM (message type 7019 voice or 7017 video, type 9071): 104 request, 105
 * accept, 107 reject, 106 cancel, 100 offer, 101 answer, 102 ICE and 103 end. Sending runs on the
 * looper executor; incoming signals arrive through the ordered call-signal broadcast.
 */
public class CallSignalClient implements CallEvents {
    private final CallListener listener;
    private final LooperExecutor executor;
    private CallEvents.CallOptions options;
    private long selfUserId;
    private BroadcastReceiver signalReceiver;

    public CallSignalClient(CallListener listener, LooperExecutor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    public void init(CallEvents.CallOptions callOptions) {
        this.options = callOptions;
        executor.requestStart();
        selfUserId = SessionManager.getInstance().getUserId();
        if (callOptions.isCaller) VideoCallManager.setVideoCallStart(VideoCallManager.VIDEO_CALL_STATE_STARTING, callOptions.callId, messageType());
        signalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String msgId = intent.getStringExtra("msgid");
                    if (intent.getIntExtra("from", 0) != 3 || msgId == null || !VideoCallManager.signals.containsKey(msgId)) return;
                    SlothMsg msg = VideoCallManager.signals.get(msgId);
                    if (msg.gainBody() == null || msg.gainBody().getMessage_type() != messageType()) return;
                    MsgVoiceCall call = (MsgVoiceCall) msg.gainBody();
                    if (call.getSender_id() != options.callId) return;
                    abortBroadcast();
                    VideoCallManager.removeSignal(msg);
                    handleSignal(msg, call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getChatCallSignalRecvBroAction());
        // Ahead of the screen share's receiver (1000), which takes every 7017 signal: this call's own come here first.
        filter.setPriority(1001);
        SlothChat.getInstance().getAppContext().registerReceiver(signalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void handleSignal(SlothMsg msg, MsgVoiceCall call) {
        switch (call.getSignal_type()) {
            case 100:
                listener.onRemoteSdp(new SessionDescription(SessionDescription.Type.OFFER, call.getContent()), 0, false);
                break;
            case 101:
                listener.onRemoteSessionDescription(new SessionDescription(SessionDescription.Type.ANSWER, call.getContent()), 0, false);
                break;
            case 102: {
                JSONObject c = JSON.parseObject(call.getContent());
                if (c != null && c.containsKey("sdp") && c.containsKey("sdpMid") && c.containsKey("sdpMLineIndex"))
                    listener.onRemoteIceCandidate(new IceCandidate(c.getString("sdpMid"), c.getIntValue("sdpMLineIndex"), c.getString("sdp")), 0, false);
                break;
            }
            case 103:
                listener.onHangUp(msg);
                break;
            case 105:
                if (call.getIs_agree() == 1) {
                    // The callee answers with the relay it was given, so both sides use the same one.
                    if (call.getRelay() != null && !call.getRelay().isEmpty()) VideoCallManager.setAddress(call.getRelay());
                    VideoCallManager.setFrelay(call.getFrelay());
                    VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTING);
                    listener.onMute(true, false);
                } else {
                    listener.onMute(false, false);
                }
                break;
            case 106:
                listener.onCancel();
                break;
            case 107:
                listener.onMute(false, false);
                break;
            default:
                VideoLog.info("CallSignalClient: signal " + call.getSignal_type() + " not used by voice calls");
        }
    }

    /** 7017 for a video call, 7019 for a voice call. */
    private int messageType() {
        return options.videoEnabled ? 7017 : 7019;
    }

    private MsgVoiceCall newSignal(int signalType) {
        MsgVoiceCall call = options.videoEnabled ? new MsgVideoCall() : new MsgVoiceCall();
        call.setSignal_type(signalType);
        call.setSender_id(selfUserId);
        call.setReceiver_id(options.callId);
        call.setType(9071);
        call.setMessage_type(messageType());
        // Business type: 9 paid / 29 free video, 8 paid / 28 free voice.
        call.setBusiness_type(options.videoEnabled ? (options.remoteMuted ? 9 : 29) : (options.remoteMuted ? 8 : 28));
        call.setCharge(options.remoteMuted ? 1 : 0);
        return call;
    }

    /** Sends a signal; records (end, cancel, reject) are also stored, read from the caller's side. */
    private void send(final MsgVoiceCall call, final boolean saveRecord) {
        executor.execute(() -> {
            try {
                SlothMsg msg = new SlothMsg();
                msg.allotBody(call);
                msg.setIsSend(1);
                SlothChatManager.getInstance().sendSlothMsg(msg);
                if (saveRecord) {
                    if (!options.isCaller) {
                        call.setSender_id(options.callId);
                        call.setReceiver_id(selfUserId);
                        msg.allotBody(call);
                        msg.setConversationId(options.callId);
                        msg.setIsSend(0);
                    }
                    VideoCallManager.saveSignalMsg(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** 103: the call ended after length ms. */
    @Override
    public void onPeerChanged(long length) {
        MsgVoiceCall call = newSignal(103);
        call.setLength((int) (length / 1000));
        send(call, true);
    }

    /** 100 offer from the caller. */
    @Override
    public void onLocalDescription(SessionDescription sdp, int callMode, boolean isOffer) {
        MsgVoiceCall call = newSignal(100);
        call.setContent(sdp.description);
        send(call, false);
    }

    /** 101: the callee's answer. */
    @Override
    public void onRemoteDescription(SessionDescription sdp, int oUid, boolean isOffer) {
        MsgVoiceCall call = newSignal(101);
        call.setContent(sdp.description);
        send(call, false);
    }

    @Override
    public void onLocalIceCandidate(IceCandidate candidate, int ouId, boolean isOffer) {
        MsgVoiceCall call = newSignal(102);
        call.setContent(JSON.toJSONString(candidate));
        send(call, false);
    }

    @Override
    public void onCallStarted() {
        VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTED);
    }

    /** true: 105 accept with the call's relay; false: 107 reject. */
    @Override
    public void onMuteChanged(boolean muted) {
        if (muted) {
            MsgVoiceCall call = newSignal(105);
            call.setIs_agree(1);
            call.setRelay(VideoCallManager.address);
            call.setFrelay(VideoCallManager.frelay);
            VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_CONNECTING);
            send(call, false);
        } else {
            MsgVoiceCall call = newSignal(107);
            call.setContent(SlothChat.getInstance().getAppContext().getString(R.string.M9));
            send(call, true);
        }
    }

    /** The call is over on this side: stop listening for signals and stop the send queue after what is queued. */
    @Override
    public void onCallHangup() {
        try {
            if (signalReceiver != null) SlothChat.getInstance().getAppContext().unregisterReceiver(signalReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        signalReceiver = null;
        executor.execute(executor::requestStop);
    }

    /** 104: the request, with the sleep and charge flags of the options. */
    @Override
    public void onCallOptionsUpdate(CallOptions callOptions) {
        this.options = callOptions;
        MsgVoiceCall call = newSignal(104);
        call.setSleep(callOptions.localMuted ? 1 : 0);
        if (callOptions.remoteMuted) {
            if (VideoCallManager.chargeRule != null) call.setChargeRule(JSON.toJSONString(VideoCallManager.chargeRule));
            call.setHistoryId(VideoCallManager.historyId);
        }
        // Who is calling: the server fills userInfo (SimpleUser form) with the sender's card.
        call.setUserAuto(1);
        send(call, false);
    }

    @Override
    public void onNetworkState(int state) {
        VideoLog.info("CallSignalClient network state " + state);
    }

    /** 106: the caller gave up before an answer. */
    @Override
    public void onCallEnded() {
        send(newSignal(106), true);
    }

    /** The call is torn down before it connected: the other side gets an end with no length. */
    @Override
    public void onDisconnected() {
        send(newSignal(103), true);
    }
}

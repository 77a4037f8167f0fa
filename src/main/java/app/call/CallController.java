/*
 * Runs one WebRTC call with a single remote user. startCall builds the connection parameters, the
 * signaling client and the ICE server list. After that, callbacks from the signaling side and from
 * PeerConnectionClient move the call through offer and answer, candidate exchange, connect and
 * teardown. SDP and candidate work is posted to the UI thread through UiUtils.runOnUiThread. When
 * autoReconnect is on, a daemon Timer feeds a Handler that either rebuilds the peer connection or
 * reports a timeout after a bounded number of retries. endCall stops that timer, hangs up
 * signaling, closes the connection and removes the audio capture listener, and many callbacks
 * finish in it.
 */
package app.call;

import app.rtc.base.CallListener;
import app.rtc.base.CinemaRoomHelper;
import app.rtc.base.LooperExecutor;
import app.rtc.base.SessionPayload;

import logging.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnovio.im.audio.AacPlayer;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.im.videocall.CallEvents;
import com.elnovio.im.videocall.CallSecurityUtil;
import com.elnovio.im.videocall.CallSignalClient;
import com.elnovio.im.videocall.PeerConnectionClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import app.util.ToastUtils;
import util.UiUtils;

/**
 * Shared fields such as connected, reconnectCount and peerConnectionClient are read and written
 * both by the Handler and by the callback methods, so any change must keep every null check on
 * peerConnectionClient and rtcClient.
 */
public class CallController implements CallStateListener, CallMonitorListener, CallListener, PeerConnectionClient.PeerConnectionEvents {
    private Context context;

    /**
     * Hold the flags last passed to onSpeakerChanged and onCameraChanged; true means the local
     * microphone or camera is disabled.
     */
    private boolean remoteMuted = false;
    private boolean remoteVideoMuted = false;

    /**
     * The CallSignalClient created in startCall; endCall sets it to null after hanging up, so
     * every later use checks for null first.
     */
    private CallEvents rtcClient;
    private PeerConnectionClient.PeerConnectionParams peerConnectionParams;
    private CallEvents.CallOptions callConfig;
    private PeerConnectionClient peerConnectionClient;
    /**
     * Built in startCall and needed by most connection paths without a null check, so startCall
     * must run first. Its isPrimary flag decides whether this side creates the offer or the
     * answer.
     */
    private SessionPayload iceConfig;

    private long remoteUserId;
    private boolean isCaller;
    private boolean videoEnabled;

    private CallEventListener listener;

    /**
     * Chooses how a lost connection is handled. When true, disconnect, error and network loss only
     * close the peer connection and leave recovery to the timer. When false, they report to the
     * listener instead.
     */
    private boolean autoReconnect = true;
    /**
     * Never reset, so onRinging fires at most once per controller, even across rebuilt
     * connections.
     */
    private boolean connectedNotified = false;

    private int streamIndex = -1;

    /**
     * Empty until onMute(true), or onReject with a live client, copies VideoCallManager.address
     * into it; startPeerConnection derives its STUN and TURN addresses from it.
     */
    private String serverAddress = "";  //服务器地址

    /**
     * checkP2pConnection measures its 10 second grace period from this construction time.
     */
    private long startTime = 0;
    private int reconnectCount = 0;

    private boolean connected = false;
    /**
     * Stamped on each loss of connection and zeroed by onConnected.
     */
    private long disconnectTime = 0;

    /**
     * autoReconnect is true only when CallSecurityUtil.securityCheckCount equals exactly 1 at
     * construction time.
     */
    public CallController() {
        startTime = System.currentTimeMillis();
        autoReconnect = CallSecurityUtil.securityCheckCount == 1;
    }

    /**
     * Builds a fresh client from the stored parameters, with this object as its event sink, then
     * creates and initialises it. Only the primary side creates an offer; the other side waits for
     * a remote description. Nothing happens before startCall has set context and
     * peerConnectionParams. Exceptions are printed and swallowed, so callers such as onRemoteSdp
     * recheck the field afterwards.
     */
    private void startPeerConnection() {
        try {
            if (peerConnectionParams != null && context != null) {
                peerConnectionClient = new PeerConnectionClient(context, null, peerConnectionParams, this);
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                peerConnectionClient.setFactoryOptions(options);

                List<PeerConnection.IceServer> iceServers = new LinkedList<>();
                String sipStunUri = ChatConfig.getStunServerFromUrl(serverAddress);
                String sipTurnUri = ChatConfig.getTurnServerFromUrl(serverAddress);
                iceServers.add(new PeerConnection.IceServer(sipStunUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
                iceServers.add(new PeerConnection.IceServer(sipTurnUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

                // Replaces the three-server list from startCall, so a rebuilt connection uses only
                // the two servers derived from serverAddress.
                iceConfig.items = iceServers;
                peerConnectionClient.createPeerConnection(null, null, null, iceConfig);
                peerConnectionClient.initPeerConnection(false, 1, iceConfig.isPrimary ? 1 : 2, "", remoteUserId, VideoCallManager.frelay, sipTurnUri);
                if (iceConfig.isPrimary) {
                    peerConnectionClient.createOffer();
                    Logger.logFormat("sloth, Step 3 创建本地Offer: %s", peerConnectionClient);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares its monitor with reconnectOneMember, so increments from the Handler and from a
     * rebuild cannot interleave.
     */
    private synchronized void incrementReconnectCount() {
        reconnectCount++;
    }

    /**
     * Runs on each timer tick. Take a caller that stays disconnected: with count 0 it posts a
     * rebuild, and the rebuild raises the count to 1. The next tick repeats this and raises it to
     * 2, and the third tick reports onTimeout. A callee never rebuilds; it only counts 0 to 3 over
     * three ticks and times out on the fourth. The timer is not stopped here, so it keeps ticking
     * until endCall.
     */
    private void checkP2pConnection() {
        Logger.log("sloth, checkP2pConnection 当前语音连接状态: " + connected);
        try {
            if (connected) {
                return;
            }
            long nowTime = System.currentTimeMillis();
            long duration = nowTime - startTime;
            // A tick within 10 seconds of construction is ignored, so a fresh call gets time to
            // connect.
            if (duration < 1000 * 10) {
                return;
            }
            if (isCaller) {
                if (reconnectCount < 2) {
                    Logger.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);
                    if (handler != null) {
                        // The user id travels as a boxed Long in msg.obj, which handleMessage
                        // unboxes. The 500 ms delay gives a late onConnected a chance to set
                        // connected first.
                        Message msg = handler.obtainMessage(WHAT_RECONNECT_ONE_MEMBER, remoteUserId);
                        handler.sendMessageDelayed(msg, 500);
                    }

                    UiUtils.runOnUiThread(() -> ToastUtils.show("当前网络环境较差，正在重连.."));
                } else {
                    Logger.log("sloth, reconnectOneMember 重连用户达到最大重连次数: " + reconnectCount);
                    if (listener != null) {
                        listener.onTimeout(remoteUserId);
                    }
                    return;
                }
            } else {
                // On this side the count rises here, because reconnectOneMember is never scheduled
                // for a callee.
                if (reconnectCount < 3) {
                    incrementReconnectCount();
                    UiUtils.runOnUiThread(() -> ToastUtils.show("当前网络环境较差，正在重连.."));
                } else {
                    Logger.log("sloth, 等待重连用户达到最大重连次数: " + reconnectCount);
                    if (listener != null) {
                        listener.onTimeout(remoteUserId);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 仅在发起重连或出现异常后输出
        Logger.log("sloth, checkP2pConnection 定时检测是否有用户需要重连");
    }

    /**
     * Setting the field to null is what other paths test to learn there is no connection; after
     * this, onRemoteSdp can build a new one.
     */
    private void closePeerConnection() {
        try {
            if (null != peerConnectionClient) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by startReconnectTimer with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that called startCall, and that thread needs one.
     */
    private Handler handler;
    private Timer reconnectTimer;
    private TimerTask reconnectTask;

    /**
     * Message codes for the Handler; they only need to differ from each other.
     */
    private final static int WHAT_CHECK_CONNECTION = 2234;
    private final static int WHAT_RECONNECT_ONE_MEMBER = 2235;

    private void startReconnectTimer() {
        // Both message kinds run on the Handler's thread, not on the timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_CHECK_CONNECTION:
                        // 定时检测语音连接
                        checkP2pConnection();
                        break;
                    case WHAT_RECONNECT_ONE_MEMBER:
                        if (null != msg.obj) {
                            Long userId = (Long) msg.obj;
                            reconnectOneMember(userId);
                        }
                        break;
                }
            }
        };

        // A daemon timer does not keep the process alive. Its task only posts to the Handler, and
        // removing a queued check first means at most one check is ever pending.
        reconnectTimer = new Timer(true);
        reconnectTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.removeMessages(WHAT_CHECK_CONNECTION);
                    handler.sendEmptyMessage(WHAT_CHECK_CONNECTION);
                }
            }
        };
        // schedule uses fixed-delay timing: the first check comes 10 s after start, then one
        // roughly every 7 s, for example at 10, 17 and 24 s.
        reconnectTimer.schedule(reconnectTask, 10 * 1000, 7 * 1000);
    }

    /**
     * Skips the rebuild when the connection came up during the 500 ms delay. Otherwise it closes
     * the old client, counts the attempt and rebuilds. userId is only logged; the rebuild always
     * targets the remoteUserId field.
     */
    private synchronized void reconnectOneMember(long userId) {
        try {
            if (connected) {
                Logger.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                return;
            }

            closePeerConnection();
            Logger.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);
            incrementReconnectCount();
            startPeerConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the timer stops future ticks. removeCallbacksAndMessages(null) drops pending
     * checks and rebuilds, and a null handler makes the timer task skip posting. A second call
     * finds both fields null and does nothing.
     */
    private void stopReconnectTimer() {
        try {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // peerConnectionClient
    @Override
    public void onLocalDescription(SessionDescription sessionDescription) {
        // The primary side sends its offer through rtcClient.onLocalDescription, while the
        // answering side hands its answer to rtcClient.onRemoteDescription. Both use session 0.
        // Once endCall has cleared rtcClient, the description is only logged.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcClient != null) {
                    if (iceConfig.isPrimary) {
                        rtcClient.onLocalDescription(sessionDescription, 0, false);
                        Logger.logFormat("sloth, Step 3 创建本地Offer成功: %s", sessionDescription);
                    } else {
                        Logger.logFormat("sloth, Step5 ,通话，创建本地Answer: %s", sessionDescription);
                        rtcClient.onRemoteDescription(sessionDescription, 0, false);
                    }
                } else {
                    Logger.log("sloth, Step 3 创建本地Offer或answerSdp失败,rtcInterface is null !");
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate iceCandidate) {
        // Local candidates go to the signaling client on the UI thread; after endCall they are
        // dropped.
        UiUtils.runOnUiThread(() -> {
            Logger.logFormat("sloth, Step 7 从TurnServer获取本地IceCandidate成功: %s", iceCandidate);
            Logger.log("sloth1,----------onIceCandidate---------->>pc增加了iceCandidate: " + iceCandidate);
            if (rtcClient != null) {
                rtcClient.onLocalIceCandidate(iceCandidate, 0, false);
                Logger.logFormat("sloth, Step 7 设置本地IceCandidate成功: %s", iceCandidate);
            }
        });
    }

    /**
     * ICE-level events are ignored here; connection state arrives through onConnected and
     * onDisconnected.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onIceConnected() {

    }

    @Override
    public void onIceDisconnected() {

    }

    /**
     * connected is set and the retry count cleared before the client check. That way a late
     * connect still stops the timer from rebuilding, even when the client is already gone. Stats
     * are then sampled every 2000 ms.
     */
    @Override
    public void onConnected() {
        connected = true;
        reconnectCount = 0;
        disconnectTime = 0;
        Logger.log("sloth  onConnected ....");
        if (peerConnectionClient == null) {
            Logger.log("sloth Call is connected in closed or error state");
            return;
        }
        peerConnectionClient.startStatsTimer(true, 2000);
        if (listener != null && !connectedNotified) {
            connectedNotified = true;
            listener.onRinging(remoteUserId);
        }
        // Mute and camera state recorded by onSpeakerChanged and onCameraChanged is reapplied on
        // every connect, so it survives a rebuilt connection.
        if (connectedNotified) {
            if (peerConnectionClient != null) {
                peerConnectionClient.setMicEnabled(!remoteMuted);
                peerConnectionClient.setCameraEnabled(!remoteVideoMuted);
            }
        }
    }

    /**
     * With autoReconnect, only the client is closed, and the next timer tick decides whether to
     * rebuild. Without it, the loss is reported as a timeout right away.
     */
    @Override
    public void onDisconnected() {
        connected = false;
        disconnectTime = System.currentTimeMillis();
        if (autoReconnect) {
            closePeerConnection();
            return;
        }
        if (listener != null) {
            listener.onTimeout(remoteUserId);
        }
    }

    /**
     * Tears the call down first, then reports to the listener through onConnected with the remote
     * user id.
     */
    @Override
    public void onCancel() {
        endCall(remoteUserId);
        if (listener != null)
            listener.onConnected(remoteUserId);
    }

    /**
     * With autoReconnect, an error is handled like a disconnect and description is ignored.
     * Without it, the listener gets onError.
     */
    @Override
    public void onError(String description) {
        if (autoReconnect) {
            connected = false;
            disconnectTime = System.currentTimeMillis();
            closePeerConnection();
            return;
        }
        if (listener != null) {
            listener.onError(remoteUserId);
        }
    }

    /**
     * fromUserId is not used. The first flag is stored as callConfig.localMuted and the second as
     * callConfig.remoteMuted, and the updated options are pushed to the signaling client. The
     * rtcClient check also guards callConfig, since startCall sets both.
     */
    @Override
    public void onStatusChanged(long fromUserId, boolean remoteMuted, boolean remoteVideoMuted) {
        if (null == rtcClient) {
            Log.e("sloth", "AppRTC client is not allocated for a call.");
            return;
        }
        callConfig.localMuted = remoteMuted;
        callConfig.remoteMuted = remoteVideoMuted;
        rtcClient.onCallOptionsUpdate(callConfig);
    }

    @Override
    public void onCallRinging() {

    }

    @Override
    public void onRemoteSdp(SessionDescription sdp, int callSession, boolean newPeer) {
        // When no client exists, for example after an auto-reconnect close, one is rebuilt before
        // the description is applied. If the rebuild fails, the description is dropped.
        UiUtils.runOnUiThread(() -> {
            // Without a client, a new one is built and this description is applied to it.
            if (peerConnectionClient == null) {
                Logger.log("sloth, Step 6 设置远端Answer失败: peer connection 出现未初始化异常!");
                startPeerConnection();
                if (peerConnectionClient == null) {
                    return;
                }
            }
            peerConnectionClient.setRemoteDescription(sdp);
            peerConnectionClient.drainQueuedCandidates();
            if (iceConfig.isPrimary) {
                Logger.logFormat("sloth, Step 6 设置远端Answer: %s", sdp);
            } else {
                Logger.logFormat("sloth, Step4 设置远端Offer: %s", sdp);
            }
        });
    }

    @Override
    public void onRemoteSessionDescription(SessionDescription sdp, int callSession, boolean newPeer) {
        // Unlike onRemoteSdp, this neither rebuilds a missing client nor drains queued candidates.
        UiUtils.runOnUiThread(() -> {
            if (peerConnectionClient == null) {
                Logger.log("sloth, Step 6 设置远端Answer失败: peer connection 出现未初始化异常!");
                return;
            }
            peerConnectionClient.setRemoteDescription(sdp);
            if (iceConfig.isPrimary) {
                Logger.logFormat("sloth, Step 6 设置远端Answer: %s", sdp);
            } else {
                Logger.logFormat("sloth, Step4 设置远端Offer: %s", sdp);
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate iceCandidate, int candidateSession, boolean newPeer) {
        // Candidates that arrive while no client exists are dropped, not queued.
        UiUtils.runOnUiThread(() -> {
            if (peerConnectionClient == null) {
                Logger.log("sloth, Step 10, 添加远端IceCandidate 失败，peerConnectionClient is null");
                return;
            }
            Logger.logFormat("sloth, Step 10, 添加远端IceCandidate: %s", iceCandidate);
            peerConnectionClient.addRemoteIceCandidate(iceCandidate);
        });
    }

    @Override
    public void onStatusChanged(int content, int bandwidth) {

    }

    /**
     * The signaling client gets onMuteChanged(false) before endCall clears it; the call then ends.
     */
    @Override
    public void onDialing(long fromUserId) {
        if (rtcClient != null)
            rtcClient.onMuteChanged(false);
        Logger.log("sloth, Step2 ,拒绝对方通话的请求,通话结束!");
        endCall(fromUserId);
    }

    /**
     * The signaling client is told the call ended before endCall sets it to null. In the other
     * order, the notice would be skipped.
     */
    @Override
    public void onCancel(long fromUserId) {
        try {
            if (null != rtcClient) {
                rtcClient.onCallEnded();
            }
            endCall(fromUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通话中断
    @Override
    public void onNetworkLost() {
        // Same handling as onDisconnected.
        connected = false;
        disconnectTime = System.currentTimeMillis();
        if (autoReconnect) {
            closePeerConnection();
            return;
        }
        if (listener != null) {
            listener.onTimeout(remoteUserId);
        }
    }

    /**
     * value goes to the signaling client before endCall clears it, then the call ends.
     */
    @Override
    public void onTimeSync(long userId, final long value) {
        if (rtcClient != null) {
            rtcClient.onPeerChanged(value);
        }
        endCall(userId);
    }

    /**
     * userId is ignored; the mute applies to the shared audio manager, which startCall muted at
     * the start.
     */
    @Override
    public void onMuteChanged(long userId, final boolean value) {
        AppRTCAudioManager.getInstance().setMuted(value);//禁言
    }

    /**
     * true sets up or re-initialises the connection against VideoCallManager.address, and only the
     * primary side creates an offer. false ends the call. The listener hears the value in both
     * cases, even after teardown.
     */
    @Override
    public void onMute(boolean value, boolean flag) {
        if (value) {
            List<PeerConnection.IceServer> iceServers = new LinkedList<>();
            String sipStunUri = ChatConfig.getStunServerFromUrl(VideoCallManager.address);
            String sipTurnUri = ChatConfig.getTurnServerFromUrl(VideoCallManager.address);
            serverAddress = VideoCallManager.address;
            iceServers.add(new PeerConnection.IceServer(sipStunUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            iceServers.add(new PeerConnection.IceServer(sipTurnUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

            iceConfig.items = iceServers;
            if (peerConnectionClient == null) {
                // When no client exists, this uses the static factory, not the constructor with
                // the stored parameters that startPeerConnection uses.
                peerConnectionClient = PeerConnectionClient.create();
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                peerConnectionClient.setFactoryOptions(options);

            }
            peerConnectionClient.createPeerConnection(null, null, null, iceConfig);
            peerConnectionClient.initPeerConnection(false, 1, iceConfig.isPrimary ? 1 : 2, "", remoteUserId, VideoCallManager.frelay, sipTurnUri);
            if (iceConfig.isPrimary) {
                peerConnectionClient.createOffer();
                Logger.logFormat("sloth, Step 3 创建本地Offer: %s", peerConnectionClient);
            }
        } else {
            endCall(remoteUserId);
        }

        if (listener != null)
            listener.onMute(remoteUserId, value);
    }

    @Override
    public void onCameraChanged(long userId, boolean value) {
        // value true disables the camera. The flag is kept so onConnected can apply it again to a
        // rebuilt client.
        if (peerConnectionClient != null)
            peerConnectionClient.setCameraEnabled(!value);
        this.remoteVideoMuted = value;
    }

    @Override
    public void onBitrateChanged(long userId, int quality) {
        // quality is passed to setBitrate unchanged, and only while a client exists.
        if (peerConnectionClient != null) {
            peerConnectionClient.setBitrate(quality);
        }
    }

    @Override
    public void onSpeakerChanged(long userId, boolean muted) {
        if (peerConnectionClient != null) {
            // muted true disables the microphone. The flag is kept so onConnected can apply it
            // again.
            peerConnectionClient.setMicEnabled(!muted);
        }
        this.remoteMuted = muted;
    }

    @Override
    public void onPeerLeft(long remoteUserId) {
        // Registers a capture listener keyed by the parameter, which shadows the field. It
        // forwards each captured buffer to the current client; buffers are dropped while no client
        // exists. onVideoStarted or endCall removes it.
        AudioCaptureManager.addListener(remoteUserId, new AudioCaptureManager.AudioDataListener() {
            @Override
            public void onAudioData(byte[] buffer, int len) {
                if (peerConnectionClient != null) {
                    peerConnectionClient.sendAudio(buffer);
                }
            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    public void onVideoStarted(long remoteUserId) {
        // endCall reuses this method to unregister the capture listener for the current remote
        // user.
        AudioCaptureManager.removeListener(remoteUserId);
    }

    @Override
    public void onAnswered(long remoteUserId) {
        // Any state other than 3 from VideoCallManager makes the call end, and VideoCallManager's
        // ended-call record is cleared; state 3 leaves the call running.
        int peerState = VideoCallManager.getState();
        if (peerState != 3) {
            if (rtcClient != null) {
                rtcClient.onDisconnected();
            }
            endCall(remoteUserId);
            VideoCallManager.clearEndCall();
        }
    }

    @Override
    public void onReject(final long remoteUserId) {
        // The signaling client gets onMuteChanged(true). An existing client is then re-initialised
        // against VideoCallManager.address without creating an offer. With no client, only the log
        // line runs.
        if (rtcClient != null)
            rtcClient.onMuteChanged(true);
        if (peerConnectionClient != null) {
            List<PeerConnection.IceServer> iceServers = new LinkedList<>();
            String sipStunUri = ChatConfig.getStunServerFromUrl(VideoCallManager.address);
            String sipTurnUri = ChatConfig.getTurnServerFromUrl(VideoCallManager.address);
            serverAddress = VideoCallManager.address;
            iceServers.add(new PeerConnection.IceServer(sipStunUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            iceServers.add(new PeerConnection.IceServer(sipTurnUri, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            iceConfig.items = iceServers;
            peerConnectionClient.createPeerConnection(null, null, null, iceConfig);
            peerConnectionClient.initPeerConnection(false, 1, iceConfig.isPrimary ? 1 : 2, "", remoteUserId, VideoCallManager.frelay, sipTurnUri);
        }
        Logger.logFormat("sloth, Step2 ,同意对方通话的请求,创建peerConnectionClient: %s", peerConnectionClient);
    }

    //挂断通讯
    public void endCall(long fromUserId) {
        stopReconnectTimer();

        // Cancel the RTC call event
        try {
            if (rtcClient != null) {
                rtcClient.onCallHangup();
                rtcClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onVideoStarted(this.remoteUserId);
    }

    // 开始通话
    public void startCall(Context context, long userId, boolean isCaller, boolean videoEnabled) {
        AppRTCAudioManager.getInstance().setMuted(true);
        this.context = context;
        this.remoteUserId = userId;
        this.isCaller = isCaller;
        this.videoEnabled = videoEnabled;

        int videoWidth = 640;
        int videoHeight = 480;
        int videoFps = 26;
        int videoStartBitrate = 800;
        String videoCodec = "VP8";
        boolean captureToTexture = false;
        int audioStartBitrate = 16;
        String audioCodec = "OPUS";
        boolean noAudioProcessing = false;
        boolean aecDump = false;
        boolean useOpenSLES = false;
        boolean disableBuiltInAEC = false;
        boolean disableBuiltInAGC = false;
        boolean disableBuiltInNS = false;
        boolean enableLevelControl = false;
        boolean disableWebRtcAGCAndHPF = false;
        CinemaRoomHelper.VideoCaptureParams dataChannelParameters = new CinemaRoomHelper.VideoCaptureParams(true, -1, -1, "raw", false, -1);
        // The per-user security check result is passed into the connection parameters.
        boolean securityCheck = CallSecurityUtil.isSecurityCheckRequired(userId);
        peerConnectionParams = new PeerConnectionClient.PeerConnectionParams(false, false, false, videoWidth, videoHeight,
                videoFps, videoStartBitrate, videoCodec, captureToTexture, noAudioProcessing,
                audioStartBitrate, audioCodec, disableBuiltInAEC, disableBuiltInAGC, securityCheck, disableBuiltInNS,
                enableLevelControl, disableWebRtcAGCAndHPF, useOpenSLES, aecDump, false, dataChannelParameters);

        callConfig = new CallEvents.CallOptions(userId, true, videoEnabled, isCaller, false);

        // Create connection client. Use AppRTC client for that.
        CallSignalClient signalClient = new CallSignalClient(this, new LooperExecutor());
        rtcClient = signalClient;
        // The signaling client is initialised with the call options before any connection event
        // can reach it.
        signalClient.init(callConfig);

        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.TURN_SERVER, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

        // A third, public STUN entry with empty credentials; later rebuilds drop it (see
        // startPeerConnection).
        iceServers.add(new PeerConnection.IceServer(ChatConfig.STUN_SERVER_GOOGLE, "", "", PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));

        iceConfig = new SessionPayload(iceServers, isCaller, null, null);
        //Create a new PeerConnection object.
        peerConnectionClient = new PeerConnectionClient(context, null, peerConnectionParams, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionClient.setFactoryOptions(options);

        if (autoReconnect)
            startReconnectTimer(); //启动重连检测定时器
    }

    /**
     * Can be set or replaced at any time; every notification checks it for null.
     */
    public void setListener(CallEventListener eventListener) {
        this.listener = eventListener;
    }

    /**
     * The listener hears about the hang-up before teardown; message is not read.
     */
    @Override
    public void onHangUp(SlothMsg message) {
        if (listener != null) {
            listener.onHangUp(remoteUserId);
        }
        endCall(remoteUserId);
    }

    @Override
    public void onQualityChanged(long remoteUserId, int quality) {
        // quality is used directly as the player volume, and remoteUserId is ignored.
        AacPlayer.getInstance().changeVolume(quality);
    }

    @Override
    public void onToast(String text) {
        // The call ends first, and the text then goes to the listener.
        endCall(remoteUserId);
        if (listener != null) {
            listener.onMessage(remoteUserId, text);
        }
    }

}

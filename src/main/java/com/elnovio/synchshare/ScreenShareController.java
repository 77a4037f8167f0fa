/*
 * Coordinates a screen-sharing session as a process-wide singleton, either with one peer or with
 * several peers in a room. Outgoing signalling goes through a lazily created CallSignalController.
 * Inbound signalling, media-source and UI callbacks arrive through the implemented listener
 * interfaces and are routed, by mode, to the screen source, the exchange source, the camera source
 * or the multi-peer manager. A session moves through IDLE, WAITING, CONNECTING and CONNECTED via
 * updateState, and resetAll returns everything to IDLE and default flags. attachActivity must run
 * before the floating views are used, because floatViewManager is only created there.
 */
package com.elnovio.synchshare;

import app.call2.CallSignalController;
import app.call2.CallSourceController;
import app.call2.LiveControlView;
import app.call2.ShowLimiter;
import app.call2.SynchChargeManager;
import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;
import app.call.CallController;
import device.DeviceCheck;
import app.dialog.MessageDialog2;
import app.rtc.base.LooperExecutor;
import gift.GiftManager;
import permission.PermissionRationaleInterceptor;
import app.messaging.DeviceSecurity;
import ring.RingtonePlayer;
import manager.AppManager;
import app.util.DialogHelper;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LongSparseArray;

import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LoverApplication;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.audio.AacPlayer;
import com.elnovio.im.audio.AudioCapture;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.service.VoiceCallService;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.floatwindow.AlertView;
import com.elnovio.synchshare.floatwindow.FloatViewManager;
import com.elnovio.synchshare.multi.SSMRoomActivity;
import com.elnovio.synchshare.multi.ScreenShareMultiManager;
import com.elnovio.synchwall.toolkit.ToolKitActivity2;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import callback.CallStateListener;
import source.CallEventListener;
import source.CallEvents;
import source.ControlListener;
import source.ScreenEventListener;
import source.ScreenStateListener;

/**
 * 屏幕观影逻辑控制类
 */
public class ScreenShareController implements ControlListener, CallEventListener, ScreenEventListener, CallStateListener {
    /**
     * Created on the first getInstance call and never cleared in this class, so session fields
     * outlive each call and must be reset by resetAll.
     */
    private static ScreenShareController instance;
    //状态
    protected ScreenShareState shareState = ScreenShareState.IDLE;
    //是否是共享者
    public boolean isShare = false;
    //远端用户
    public SimpleUser remoteUser;
    /**
     * Peer display name and avatar, copied from the peer when a call starts or a request arrives.
     * The avatar is reused in the sharer's tip view when touches or chat text arrive.
     */
    public String remoteName;
    public String remoteAvatarUrl;
    //顶部弹窗
    private boolean inviteShown;
    /**
     * Each flag in this group mirrors whether its floating view is attached. The show and hide
     * methods check the flag first, so repeated calls do nothing, and the flag must only change
     * together with the matching FloatViewManager add or remove call.
     */
    private boolean statusShown;
    boolean hintShown;
    private boolean cameraToolShown;
    private boolean floatCameraShown;
    private boolean addScreenShown;
    private boolean resolutionToolShown;
    private boolean penToolShown;
    private boolean bannerShown;
    private boolean overlayShown;
    private boolean toolbarShown;
    private boolean controlPanelShown;
    private boolean remindDialogShown;
    //是否是房主（创建退出房间,房态不一样）
    public boolean isHost = false;

    /**
     * Main one-to-one media source. A completed swap replaces it with exchangeController, and
     * resetAll closes it with endCallReason and drops it.
     */
    private CallEvents screenSource;
    private SurfaceViewRenderer localRenderer;
    /**
     * Kept so the remote stream can be bound again after the source connects or when addScreen
     * reopens the floating screen.
     */
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Time of the last swap request or swap reply; onSourceChangeRequest refuses a new request
     * within 3000 ms of it.
     */
    private long lastExchangeTime = 0;
    /**
     * Set when a non-host sharer accepts, from DeviceCheck; resetAll puts it back to false.
     */
    public boolean speakerEnabled = false;

    /**
     * Activity given to attachActivity. Views, services and the camera and source controllers are
     * built with it, and requestScreenCapture falls back to it when no activity is in front.
     */
    private Activity currentActivity;
    private FloatViewManager floatViewManager;


    //多人模式用
    private HashSet<Long> pendingRequesterIds = new HashSet<>();
    /**
     * Room and owner of the multi-peer session. The getters report 0 outside multi mode, and
     * resetAll zeroes both.
     */
    private long multiRoomId;
    private long multiOwnerId;
    /**
     * Picks the multi-peer branch in many callbacks. startMultiRoom or an incoming multi request
     * sets it, and resetAll clears it.
     */
    public boolean multiMode;
    /**
     * Room members including this user, who is added by startMultiRoom. onMemberChanged skips ids
     * that are already listed, and resetAll empties the list in multi mode.
     */
    public List<RoomMemberModel> roomMembers = new ArrayList<>();
    /**
     * True once screen capture was granted in multi mode; until then onScreenChanged asks for
     * capture again instead of toggling the screen.
     */
    private boolean recordPermissionGranted;
    /**
     * Per-peer connection state for the room view; getUserState returns null for an id that was
     * never set.
     */
    private LongSparseArray<ScreenShareState> userStates = new LongSparseArray<>();

    /**
     * Every change also tells the room listener, if one is set, so it can redraw member states.
     */
    private void setUserState(long userId, ScreenShareState state) {
        userStates.put(userId, state);
        if(stateListener!=null) stateListener.onStateChange();
    }

    //存一个对方观影方式
    private Map<Long, Boolean> userDoubleRtc = new HashMap<>();


    /**
     * Time of the last loud-audio tip; onAudioLevel uses it to throttle tips.
     */
    private long lastTipTime;
    /**
     * Local mute choices. onConnected reapplies them to whichever source becomes active, including
     * after a swap, and resetAll restores the defaults of audio on and video on.
     */
    private boolean sendAudioMuted;
    private boolean sendVideoEnabled = true;
    /**
     * Set as soon as resetAll is requested, and cleared by attachActivity, startMultiRoom and
     * startCallInternal. While it is set, onScreenCaptureResult ignores a late capture result so
     * it cannot revive a session being torn down.
     */
    private volatile boolean resetPending = false;
    /**
     * Room screen listener. resetAll calls onStop on it in multi mode and then detaches it, so
     * each new room must set it again.
     */
    private ScreenStateListener stateListener;
    public int callFlags = 0;
    public String roomTitle = "";
    public String roomAvatar = "";
    /**
     * Two-channel mode for this session. The request and response handlers force it to false when
     * this side is the sharer, and a completed swap copies exchangeDoubleRtc into it.
     */
    public boolean isDoubleRtc;
    /**
     * Last screen-capture permission result, printed in the swap log line.
     */
    private boolean recordAllowed;
    /**
     * Reason code passed to the source close calls in resetAll and reset to 0 after them. The end
     * paths choose 0, 1, 3, 4 or 5 depending on whether a charge is running.
     */
    private int endCallReason = 0;
    /**
     * Elapsed seconds of the connected session, advanced by the duration timer and reset to 0 by
     * resetAll.
     */
    private int callDuration;
    private Timer durationTimer;
    private TimerTask durationTask;

    /**
     * Sharer's floating control view. It is created when CONNECTED is reached or a swap makes this
     * side the sharer, and doDismissUI drops it.
     */
    private LiveControlView captureSession;
    /**
     * Normally read through signalController(), which creates it on demand; initFloatView may also
     * create it.
     */
    private CallSignalController signalController;
    /**
     * Camera channel toward the peer. It is built on the first camera offer or when the watcher
     * opens the camera, and it is closed on reset and disposed on a swap or camera error.
     */
    private  CallSourceController cameraController;
    /**
     * Second source, built with the share role flipped while a swap is negotiated. It becomes
     * screenSource when it connects, or stopExchanging disposes it.
     */
    SSSourceController exchangeController;
    /**
     * Current ringtone player; createMediaPlayer releases it before making a new one, so at most
     * one player is held.
     */
    private MediaPlayer ringPlayer;

    /**
     * Scale passed to the floating screen view in addScreen.
     */
    public float zoomRatio;

    /**
     * True while a swap waits for the screen-capture result. onScreenCaptureResult checks it
     * before the normal capture path and clears it either way.
     */
    boolean waitingForExchange;
    private Vibrator vibrator;
    private PhoneStateListener phoneStateListener;
    /**
     * Manager that phoneStateListener is registered with, kept so stopListeningPhoneState can
     * unregister from the same instance.
     */
    private TelephonyManager phoneStateManager;

    /**
     * 0 when no swap is pending, EXCHANGE_REQUEST on the side that asked, and EXCHANGE_RESPONSE on
     * the side that agreed. stopExchanging acts only when it is not 0.
     */
    int exchangeType;

    /**
     * Current swap prompt. ExchangeRequestRunnable replaces it and dismisses the previous one
     * first.
     */
    MessageDialog2 dialog;

    static final int EXCHANGE_REQUEST = 1;
    static final int EXCHANGE_RESPONSE = 2;

    /**
     * Display width divided by height, computed in attachActivity; for example 1080 / 2400 gives
     * 0.45.
     */
    public float screenRatio;

    private int pendingCount = 0;
    private final int maxRetryCount;
    private int retryCount;
    private final long retryIntervalMs;
    private final float frameRate;

    /**
     * Private, so getInstance is the only way to get an instance. The retry limits and frame rate
     * are fixed here for the singleton's lifetime.
     */
    private ScreenShareController() {
        maxRetryCount = 3;
        retryCount = 0;
        retryIntervalMs = 100L;
        frameRate = 30.0F;
    }

    /**
     * Used by the host once its source can start: at once when watching, or after capture is
     * granted when sharing. It sends the start to the peer and enters WAITING on the UI thread.
     * With no peer it logs and returns without any state change.
     */
    private void requestConnection() {
        VideoLog.debug("SSC 中控 发起连接请求");
        if(remoteUser==null){
            DebugLogger.logEvent("debug_ss_remote_user_is_null");
            VideoLog.error("SSC requestConnection remoteUser == null");
            return;
        }
        signalController().startCall(remoteUser.getUserId());
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState(ScreenShareState.WAITING);
            }
        });

    }


    /**
     * Tears the whole session down in one UI-thread task. resetPending is raised before the task
     * is posted, so a capture result that lands in between is dropped. Each teardown step has its
     * own try block, so an exception in one step does not skip the steps after it.
     */
    private void resetAll() {

        resetPending = true;
        VideoLog.debug("SSC 中控 reset All");
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // IDLE comes first; updateState then also cancels the duration timer and the
                    // phone listener before views and sources are removed.
                    updateState(ScreenShareState.IDLE);
                    doDismissUI();

                    sendFinishPlayBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    floatViewManager.removeConfirmContainer();
                    hideToolbar();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Undoes the microphone mute that onConnected applies, before the signalling
                    // session ends.
                    signalController().setMicrophoneMuted(false);
                    signalController().endCallSession();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // Only the sharer runs the audio-capture service, and the stop request is only
                    // sent on Android 10 and later.
                    if(isShare) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                Context activity = getActivity();
                                Intent startIntent = new Intent(activity, AudioCapture.class);
                                startIntent.setAction(AudioCapture.ACTION_STOP);
                                activity.startService(startIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                try {
                    if (screenSource != null) {
                        // The sources are closed with whatever reason the end path chose, which is
                        // why endCallReason is reset only at the very end.
                        screenSource.close(endCallReason);
                        screenSource = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                try{
                    // The camera channel is stopped before it is closed, then dropped so a new
                    // call builds a fresh one.
                    if (cameraController != null) {
                        cameraController.stopCall();
                        cameraController.close(endCallReason);
                        cameraController = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Per-session flags go back to their defaults, and any ringtone is released.
                    callFlags = 0;
                    roomAvatar = "";
                    roomTitle = "";
                    sendAudioMuted = false;
                    sendVideoEnabled = true;
                    recordAllowed = false;
                    callDuration = 0;
                    isDoubleRtc = false;
                    speakerEnabled = false;
                    releaseRingtone();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    // Disposes a half-built exchange source, if any; stopExchanging does nothing
                    // when no swap is pending.
                    stopExchanging();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    SynchChargeManager.getInstance().reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //多人模式
                try{
                    // Multi-peer state is cleared only for a multi-peer session. The room is left
                    // in signalling, and the manager is told to stop the links it opened.
                    if (multiMode) {
                        userDoubleRtc.clear();
                        pendingRequesterIds.clear();
                        roomMembers.clear();

                        if(stateListener!=null){
                            stateListener.onStop();
                            stateListener = null;
                        }
                        multiMode = false;
                        recordPermissionGranted = false;
                        multiRoomId = 0;
                        multiOwnerId = 0;
                        if(signalController!=null) signalController.leaveMultiRoom();
                        //通知管理器停掉已经建立的主动连接
                        ScreenShareMultiManager.getInstance().stopAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The watcher stops the audio player that plays the sharer's stream.
                    if(!isShare) {
                        AacPlayer.getInstance().stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reset last, after both close calls above have used it.
                endCallReason = 0;



            }
        });

    }

    /**
     * Sends this side's answer to a swap request; in multi mode nothing is sent. On agreement,
     * current audio stops and the old screen source is disposed before the exchange source
     * connects. A refusal, or a missing exchange source, falls back to stopExchanging.
     */
    final void handleExchangeReply(boolean success) {

        VideoLog.debug("SSC 中控 回应切换请求 success："+success);
        if (multiMode) return;

        DebugLogger.recordField("ss_controller_response_exchange","agree",success);
        signalController().sendCallStatus(success);



        if (success && exchangeController != null) {

            stopAudioPlayback();
            ScreenShareController.getInstance().showToast(R.string.uk);

            if(screenSource!=null) {
                screenSource.dispose();
            }
            // Connects with the role opposite to the current one. isShare itself is only flipped
            // when onConnected reports the exchange channel up.
            exchangeController.connect(!this.isShare, exchangeDoubleRtc);
        } else {
            stopExchanging();
        }

    }

    /**
     * Sends the ss_finish_play broadcast. It is called on reset, after a swap completes, and from
     * addScreen when SSPlayActivity is in front.
     */
    private void sendFinishPlayBroadcast() {
        Intent intent = new Intent("ss_finish_play");

        SlothChat.getInstance().sendBroadCast(intent);

    }

    /**
     * Falls back to the application context when no activity is in front. That is why the activity
     * starts in this class add FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
     * non-activity context.
     */
    final Context getActivityContext() {
        Activity activity = SessionManager.getInstance().getCurrentActivity();
        if(activity != null) return activity;
        return LoverApplication.getInstance();
    }



    /**
     * Synchronized, so two threads calling it at the same moment cannot create two instances.
     */
    public static synchronized ScreenShareController getInstance() {
        if (instance == null) {
            instance = new ScreenShareController();
        }
        return instance;
    }




    /**
     * Releases any previous player first, so a repeated ring does not leave an older player
     * sounding.
     */
    private MediaPlayer createMediaPlayer() {
        releaseRingtone();
        ringPlayer = new MediaPlayer();
        return ringPlayer;
    }


    /**
     * Replaces any running timer, then ticks every 1000 ms with no initial delay, so callDuration
     * reads 1 right after connecting and 60 after about a minute. Each tick runs on the Timer's
     * own thread, not the UI thread. It advances the duration, updates the control view and
     * broadcasts the seconds.
     */
    private synchronized void startDurationTimer() {
        if (durationTimer != null) {
            cancelDurationTimer();
        }
        durationTimer = new Timer();
        durationTask = new TimerTask() {

            public void run() {
                setCallDuration(callDuration + 1);
                VideoCallManager.updateLastTimeStamp();
                if(captureSession!=null) {
                    captureSession.updateDuration(callDuration);
                }
                SlothChat.getInstance().sendBroadCast(new Intent("com.elnovio.ivideo.ssTimer").putExtra("duration", callDuration));
            }
        };
        durationTimer.schedule(durationTask, 0, 1000);
    }

    /**
     * Acts only while a swap is pending. It clears the wait flag, the type and the mode, and
     * disposes the exchange source, so calling it with no swap changes nothing.
     */
    private void stopExchanging() {
        if (exchangeType != 0) {
            VideoLog.debug("SSC stopExchanging");
            waitingForExchange = false;
            exchangeType = 0;
            exchangeDoubleRtc = false;

            if (exchangeController != null) {
                exchangeController.dispose();
                exchangeController = null;
            }


        }
    }


    /**
     * Builds the camera channel with its own listener. Its descriptions and candidates always go
     * out with the exchange flag false, so they never reach the peer's exchange source. answer is
     * passed straight to CallSourceController. With no peer it returns and cameraController stays
     * as it was.
     */
    private void initCameraController(boolean answer) {
        VideoLog.debug("SSC init CameraController");
        if(remoteUser==null) return;
        cameraController = new CallSourceController(getActivity(),answer,remoteUser.getUserId(), new CallEventListener() {

            /**
             * 发送本地SDP信息到远端
             * @param localDescription
             * @param rtcType
             */
            @Override
            public void onLocalSdp(final SessionDescription localDescription, final int rtcType, long userId, boolean isOffer, boolean isExchanging) {
                // Only logged; signalController() creates the controller on demand, so sending
                // still proceeds.
                if (signalController == null) {
                    DebugLogger.logEvent("debug_ss_sig_controller_null");
                }
                if (isOffer) {
                    VideoLog.debug("SSC camera sendOfferSdp");
                    signalController().sendOffer(localDescription, rtcType, false, userId);
                } else {
                    VideoLog.debug("SSC camera sendAnswerSdp");
                    signalController().sendAnswer(localDescription, rtcType, false, userId);

                }
            }

            /**
             * 传递接受消息
             * @param candidate
             * @param rtcType
             */
            @Override
            public void onLocalCandidate(final IceCandidate candidate, final int rtcType, long userId, boolean isExchanging) {
                if (signalController == null) {
                    DebugLogger.logEvent("debug_ss_sig_controller_null");
                }
                signalController().sendIceCandidate(candidate, rtcType,false, userId);
            }

            /**
             * 通道成功建立后的逻辑
             * @param userId
             * @param isExchange
             */
            @Override
            public void onConnected(long userId, boolean isExchange, boolean videoInDouble) {
                VideoLog.debug("SSC camera onConnected");
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local view may not be set yet. In that case setLocalRenderer binds
                        // it later, so either order ends with the preview attached.
                        if(localRenderer==null||cameraController==null) return;
                        cameraController.setRenderer(localRenderer);
                    }
                });

            }

            /**
             * 时间音量
             * @param level
             */
            @Override
            public void onAudioLevel(double level) {

            }

            @Override
            public void onSourceError(long userId ,boolean showError, boolean isRetry) {
                 VideoLog.debug("SSC camera onSourceError");
                // A camera failure drops only the camera channel; the screen session keeps
                // running.
                if(cameraController!=null) {
                    cameraController.dispose();
                    cameraController = null;
                }
            }
        });

        cameraController.connect(false, false);
    }

    /**
     * Leaves a multi-peer session. It sends an end to each peer the multi manager knows, marks
     * this user out of the room, then resets. It returns at once outside multi mode, so callers
     * can use it without checking.
     */
    private void exitMultiMode() {
        if(!multiMode) return;

        VideoLog.debug("SSMM 13 manager 退出多人模式");
        //查出所有参与者，并一一发送挂断指令
        long[] peerId = ScreenShareMultiManager.getInstance().getPeerIds();

        if(peerId!=null) {
            for (long id : peerId) {
                VideoLog.debug("SSMM sendEndCall id:"+id);
                signalController().sendCallEnd(0,id);
            }
        }
        ChatRoomManager.getInstance().updateRoomMember(15, SessionManager.getInstance().getUserId(), multiRoomId,false);
        resetAll();
    }

    /**
     * Makes a new FloatViewManager for each attached activity, but keeps an existing signal
     * controller so ongoing signalling is not replaced.
     */
    private void initFloatView() {
        floatViewManager = new FloatViewManager(getActivity());
        if (signalController == null) {
            signalController = new CallSignalController(this, new LooperExecutor());
        }

    }

    /**
     * Stops the local audio side before a swap connects: the sharer stops the capture service on
     * Android 10 and later, and the watcher stops the stream player.
     */
    private void stopAudioPlayback() {
        if (isShare) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Context activity = getActivity();
                    Intent startIntent = new Intent(activity, AudioCapture.class);
                    startIntent.setAction(AudioCapture.ACTION_STOP);
                    activity.startService(startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AacPlayer.getInstance().stop();
        }
    }


    /**
     * Synchronized with startDurationTimer so a restart and a cancel cannot interleave. Task and
     * timer are cancelled and nulled together, keyed on the task being set.
     */
    private synchronized void cancelDurationTimer() {
        try {
            if (durationTask != null) {
                durationTask.cancel();
                durationTimer.cancel();
                durationTask = null;
                durationTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A stored value of 1 for the ring_is_mask setting silences ringing; any other value lets it
     * ring.
     */
    private boolean isRingMasked() {
        return ImDbOpera.getInstance().getBooleaSetting("ring_is_mask") == 1;
    }

    /**
     * Stores the new state and mirrors it to VideoCallManager and to the ssstate broadcast as 0 to
     * 3, in the order IDLE, WAITING, CONNECTING, CONNECTED. Only IDLE and CONNECTED have further
     * effects. Every caller in this class runs it on the UI thread.
     */
    private void updateState(ScreenShareState state) {


        VideoLog.debug("SSC updateSSState "+state);
        shareState = state;
        switch (state) {
            case IDLE:
                VideoCallManager.setState(0);
                cancelDurationTimer();
                stopListeningPhoneState();
                SlothChat.getInstance().sendBroadCast(new Intent("com.elnovio.ivideo.ssstate").putExtra("state", 0));
                break;
            case WAITING:
                VideoCallManager.setState(1);
                SlothChat.getInstance().sendBroadCast(new Intent("com.elnovio.ivideo.ssstate").putExtra("state", 1));

                break;
            case CONNECTING:
                VideoCallManager.setState(2);
                SlothChat.getInstance().sendBroadCast(new Intent("com.elnovio.ivideo.ssstate").putExtra("state", 2));

                break;
            case CONNECTED:
                VideoCallManager.setState(3);
                // Only the sharer gets a floating control view; the watcher sees the stream in the
                // player screen instead.
                if(isShare){
                    captureSession = new LiveControlView(getActivity(), this);
                }
                SlothChat.getInstance().sendBroadCast(new Intent("com.elnovio.ivideo.ssstate").putExtra("state", 3));
                // The phone listener, timer and panel each have their own try block, so a failure
                // in one still lets the capture and player steps below run.
                try {
                    listenPhoneState();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    startDurationTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    if (captureSession != null) captureSession.refreshControls();
                    showStatusPanel();
                } catch (Exception e) {
                    e.printStackTrace();
                }



                if(isShare){
                    // In multi mode, capture is started from onScreenCaptureResult instead, so
                    // here only a one-to-one sharer starts capturing.
                    if(!multiMode) {
                        if (screenSource != null) {
                            screenSource.startCapture(getActivityContext());
                        }
                    }
                    showOverlay();
                }else{
                    // The watcher opens the player 500 ms after the state change.
                    UiUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPlayActivity();
                        }
                    },500);
                }

                // The guide dialog appears 1000 ms later, and only while ShowLimiter still allows
                // it for this role. Confirming counts one more showing; cancelling ends the share
                // and starts a voice call.
                boolean isShowGuide = isShare? ShowLimiter.getInstance().canShowStart():ShowLimiter.getInstance().canShowAccept();

                if(isShowGuide) UiUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showDlnaCourseDialog(getActivityContext(),isShare? ShowLimiter.getInstance().getRemainingStartTimes():ShowLimiter.getInstance().getRemainingAcceptTimes(),new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                if(isShare) ShowLimiter.getInstance().incrementStartShowCount();
                                else ShowLimiter.getInstance().incrementAcceptShowCount();
                            }
                            @Override
                            public void onCancel() {
                                onSwitchToVoiceCall();
                                DebugLogger.logEvent("im_chat_ss_start_quit_dialog");
                            }
                        });
                    }
                },1000);


                break;
            default:
                break;
        }

    }


    /**
     * Uploads a call record with the elapsed seconds, role 1 for the sharer or 2 for the watcher,
     * and the room id in multi mode or the peer id otherwise. In one-to-one mode with no peer,
     * nothing is uploaded.
     */
    private void reportCallEvent(int event) {



        if(multiMode){
            DeviceSecurity.getInstance().uploadCallRecord(callDuration, multiRoomId, isShare ? 1 : 2, event, multiMode);
        }else {
            if (remoteUser != null) {
                DeviceSecurity.getInstance().uploadCallRecord(callDuration, remoteUser.getUserId(), isShare ? 1 : 2, event, multiMode);
            }
        }

    }


    /**
     * On Android 12 and later it returns without registering. Before that, any previous listener
     * is removed first so only one stays registered, and an incoming ring ends the share through
     * onSwitchToVoiceCall.
     */
    private void listenPhoneState() {
        final TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
           return;
        }
        stopListeningPhoneState();
        phoneStateManager = telephonyManager;
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                VideoLog.debug("SSC TelephonyManager " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        onSwitchToVoiceCall();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Unregisters with LISTEN_NONE and forgets both references, so a second call does nothing
     * more.
     */
    private void stopListeningPhoneState() {
        if (phoneStateManager != null && phoneStateListener != null) {
            phoneStateManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
        phoneStateManager = null;
    }

    /**
     * Sends a local description from the screen or exchange source on the UI thread. isExchange is
     * forwarded so the peer routes the description to its own exchange source.
     */
    @Override
    public void onLocalSdp(final SessionDescription localDescription, final int rtcType, long userId, boolean isOffer, boolean isExchange) {

        VideoLog.debug("SSC 中控 onLocalSDP rtcType:"+rtcType);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("SSC 中控", "onLocalSDP isExchanging:" + isExchange);
                //双路模式下类型2的通道只回复answer
                if (isDoubleRtc && rtcType == 2) {
                    signalController().sendAnswer(localDescription, rtcType,isExchange, userId);
                } else if (isOffer) {
                    signalController().sendOffer(localDescription, rtcType,isExchange, userId);
                } else {
                    signalController().sendAnswer(localDescription, rtcType, isExchange, userId);

                }
            }
        });
    }

    /**
     * Does nothing before attachActivity has created the view manager.
     */
    public void showFloatTip(String tip1,String tip2) {
        if (floatViewManager != null) {
            floatViewManager.addNotifyView(getActivity(),tip1,tip2);
            hintShown = true;
        }
    }

    /**
     * Shows at most one reminder at a time. The flag clears only when the user confirms, and the
     * caller's callback then runs; a null callback is allowed.
     */
    public void showRemindDialog(final AlertView.AlertCallback callback) {
        if(remindDialogShown) return;
        floatViewManager.addAlertView(getActivity(), new AlertView.AlertCallback() {
            @Override
            public void onConfirm() {
                remindDialogShown = false;
                if (callback != null) callback.onConfirm();
            }
        });
        remindDialogShown = true;
        DebugLogger.logEvent("tp_remind_dialog");
    }

    /**
     * Honours the ring mask, and any exception from the player is printed and swallowed.
     */
    public void playRingtone() {
        try {

            if (!isRingMasked())
                RingtonePlayer.play(createMediaPlayer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mask check as playRingtone, but here exceptions reach the caller.
     */
    public void startRingAndVibrate() {
        if (!isRingMasked())
            RingtonePlayer.playWithVibrate(createMediaPlayer(), getVibrator());

    }


    /**
     * Releases whenever the player is set, and then clears both the player and the vibrator.
     */
    public void releaseRingtone() {
        if (ringPlayer != null) {
            RingtonePlayer.release(ringPlayer, getVibrator());
            ringPlayer = null;
            // The vibrator is fetched again lazily by getVibrator the next time it is needed.
            vibrator = null;
        }
    }

    public void vibratePattern() {

        // Timings in milliseconds: no initial wait, buzz 200, pause 200, buzz 200. Repeat index -1
        // plays the pattern once.
        long[] VibratePattern = {0, 200, 200, 200};
        if (getVibrator() != null) {
            getVibrator().vibrate(VibratePattern, -1);
        }
    }

    /**
     * The show and hide pairs below check their flag so repeated calls do nothing. They rely on
     * attachActivity having created floatViewManager.
     */
    public void showCameraPreview() {
        if (floatCameraShown) return;
        floatViewManager.addMoveView(getActivity());
        floatCameraShown = true;
    }

    public void hideCameraPreview() {
        if (!floatCameraShown) return;
        floatViewManager.removeMoveView();
        floatCameraShown = false;
    }

    /**
     * All arguments go straight to the call view; a second call while it is shown is ignored, even
     * with different text.
     */
    public void showInviteDialog(final String target, final String userId, String userName, String description, String btn_left, final int flag,long roomId,boolean isShare) {
        if(inviteShown) return;
        floatViewManager.addCallView(getActivity(), target, userId, userName, description, btn_left,flag,roomId,isShare);
        inviteShown = true;
    }

    public void hideInviteDialog() {
        if(!inviteShown) return;
        floatViewManager.removeCallView();
        inviteShown = false;
    }

    public void showCameraTool() {
        if (cameraToolShown) return;
        floatViewManager.addPanelView(getActivity());
        cameraToolShown = true;
    }

    public void hideCameraTool() {
        if (!cameraToolShown) return;
        floatViewManager.removePanelView();
        cameraToolShown = false;
    }

    public void showPenTool() {
        if (penToolShown) return;
        floatViewManager.addProgressView(getActivity());
        penToolShown = true;
        DebugLogger.logEvent("tp_tool_pen");
    }

    public void hidePenTool() {
        if (!penToolShown) return;
        floatViewManager.removeProgressView();
        penToolShown = false;
    }

    public void showResolutionTool() {
        if (resolutionToolShown) return;
        floatViewManager.addHintView(getActivity());
        resolutionToolShown = true;
        DebugLogger.logEvent("tp_tool_resolution");
    }

    /**
     * Needs the sharer's control view. The flag is set only after the view is both added and
     * shown.
     */
    public void showOverlay() {
        if (!overlayShown&& captureSession!=null) {
            floatViewManager.addCustomView(captureSession);
            captureSession.show();
            overlayShown = true;
        }
    }

    /**
     * The flag is cleared only when the control view still exists at that point.
     */
    public void dismissOverlay() {
        if (overlayShown) {
            if (captureSession != null) {
                captureSession.dismiss();
                floatViewManager.removeCustomView(captureSession);
                overlayShown = false;
            }
        }
    }

    /**
     * The panel is refused unless the session is CONNECTED, so an early call from another state
     * has no effect.
     */
    public void showStatusPanel() {
            if(shareState!= ScreenShareState.CONNECTED) return;
        if (statusShown) return;
        floatViewManager.addLoadingView(getActivity());

        statusShown = true;
    }

    public void hideStatusPanel() {
        if (!statusShown) return;
        floatViewManager.removeLoadingView();
        statusShown = false;
    }

    public void showGiftBanner(String url) {
        if (bannerShown) return;
        floatViewManager.addTextView(getActivity(), url);
        bannerShown = true;
    }

    public void hideGiftBanner() {
        if (!bannerShown) return;
        floatViewManager.removeTextView();
        bannerShown = false;
    }
    public void hideControlPanel() {
        if(!controlPanelShown) return;
        floatViewManager.removePresenterView();
        controlPanelShown = false;

    }

    /**
     * Safe to call before attachActivity: it only refreshes when the manager exists.
     */
    public void refreshFloatViews() {
        if (floatViewManager != null) floatViewManager.refreshViews();
    }

    public void hideResolutionTool() {
        if (!resolutionToolShown) return;
        floatViewManager.removeHintView();
        resolutionToolShown = false;
    }

    public void hideAddScreen() {
        if (!addScreenShown) return;
        floatViewManager.removeScreenView();
        addScreenShown = false;
    }

    /**
     * Keeps no flag; each call passes the room id, password and link straight to the view manager.
     */
    public void showRoomInvite(long roomId, String password, String url) {
        floatViewManager.notifyCallStatus(roomId, password, url);

    }

    /**
     * 用户点击加号，提示尽情sloth的内容
     */
    public void toggleSharingTool(boolean force) {
        // Only the sharer has this tip view. With force true an open view stays open, so incoming
        // touches and chat keep it visible; with force false a second call closes it.
        if (!isShare) return;
        if (!toolbarShown) {
            floatViewManager.addTipView(getActivity());
            toolbarShown = true;
        } else if (!force) {
            floatViewManager.removeTipView();
            toolbarShown = false;
        }
    }

    public void hideToolbar() {

        if (!toolbarShown) return;
        floatViewManager.removeTipView();
        toolbarShown = false;
    }


    public void showTip(String tip) {

        // Both toast helpers draw through the floating view manager, so they also need
        // attachActivity to have run.
        floatViewManager.showToastByText(getActivity(), tip);
    }

    public void showToast(int resId) {
        floatViewManager.showToastById(getActivity(), resId);
    }

    /**
     * 停止通话
     */
    public void hangUp() {
        // In multi mode every peer is ended through exitMultiMode. Otherwise the end carries the
        // duration in milliseconds, for example 42 s sent as 42000, before the reset.
        if(multiMode) {
            exitMultiMode();
            return;
        }
        if (remoteUser != null)
            signalController().sendCallEnd(callDuration * 1000, remoteUser.getUserId());
        resetAll();
    }

    /**
     * 取消邀请
     */
    public void cancelRequest() {

        // Withdraws an outgoing request. A running charge is stopped with code 3; otherwise event
        // 4 is reported. Every pending multi requester, or the single peer, then gets a cancel
        // before the reset.
        DebugLogger.logEvent("ss_controller_cancel");
        if(SynchChargeManager.getInstance().isCharging()){
            SynchChargeManager.getInstance().stopCall(3);
            endCallReason=3;
        }else{
            endCallReason = 4;
            reportCallEvent(4);
        }
        if(multiMode){
            for(long id:pendingRequesterIds){
                VideoLog.debug("SSMM sendMultiCancelIM id:"+id);
                signalController().sendCallCancel(id);
            }
            pendingRequesterIds.clear();
        }else {

            if (remoteUser != null)
                signalController().cancelCall(remoteUser.getUserId());
        }

        resetAll();
    }

    public void endSharing() {
        // Ends locally without signalling the peer: it stops a running charge with code 0 or
        // reports event 1, then resets.
        if(SynchChargeManager.getInstance().isCharging()){
            SynchChargeManager.getInstance().stopCall(0);
            endCallReason=0;
        }else{
            endCallReason = 1;
            reportCallEvent(1);
        }
        resetAll();
    }


    /**
     * 回应邀请 接收/拒绝
     *
     * @param accept
     */
    public void respondToRequest(boolean accept) {
       // A peer id with more than 11 digits is logged under separate event names; for example
       // 123456789012 has 12 digits and takes the first branch.
       if(remoteUser != null && String.valueOf(remoteUser.getUserId()).length()>11){
           DebugLogger.logEvent(accept?"ss_controller_accept_outside":"ss_controller_reject_outside");

       }else DebugLogger.logEvent(accept?"ss_controller_accept":"ss_controller_reject");
        // A refusal settles the charge or the report before any answer is signalled, so the record
        // exists even if signalling fails.
        if(!accept){
            if(SynchChargeManager.getInstance().isCharging()){
                SynchChargeManager.getInstance().stopCall(3);
                endCallReason=3;
            }else {
                endCallReason = 4;
                reportCallEvent(4);
            }
        }

        // Only a non-host sharer who accepts picks speaker use from DeviceCheck; every other case
        // leaves the field as it was.
        if(accept&&isShare&&!isHost) speakerEnabled = DeviceCheck.check(LoverApplication.getInstance());

        // Accepting in multi mode first joins the chat room. The room-info callback checks
        // capacity and records the owner, and the join callback then answers every queued
        // requester and starts the peer links.
        if (multiMode) {
            if(accept){
                ChatRoomManager.getInstance().joinRoom(multiRoomId, new ChatRoomListener() {
                    @Override
                    public void onRoomCreated(int status, int reason, ChatRoomModel model)   {

                    }

                    @Override
                    public void onJoinInOut(int type, int userId, ChatRoomModel model)   {
                        // A null room model stops the flow here, so no answers are sent and the
                        // requesters stay queued.
                        if (model == null) {
                            return;
                        }
                        if (model.getMembers() != null && model.getMembers().length > 0) {
                            roomMembers.addAll(Arrays.asList(model.getMembers()));
                        }
                        if(stateListener!=null) stateListener.onMembersChanged();
                        VideoLog.debug("SSMM onJoinInOut multiRequesterIds.size "+pendingRequesterIds.size());
                        // Re-enters startMultiRoom as a non-host, so it only joins the room in
                        // signalling and sends no new request.
                        startMultiRoom(false, isShare, SynchChargeManager.getInstance().isCharging(), multiRoomId, multiOwnerId,null,null);
                        for(long id:pendingRequesterIds){
                            VideoLog.debug("SSMM sendMultiResponse true id:"+id);

                            // Holds each requester's camera flag from onRequestReceived; a missing
                            // entry counts as false and gets the plain answer.
                            if(userDoubleRtc.get(id)!=null&&(boolean)userDoubleRtc.get(id)){
                                signalController().sendCallAnswerRelay(true, id);
                            }else{
                                signalController().sendCallAnswer(true, id);
                            }
                        }
                        pendingRequesterIds.clear();

                        //如果不是共享  同时已经连接成功
                        if(!isShare){
                            // The owner link carries the session's two-channel mode. Links to the
                            // other members pass the last flag, named audioOnly in
                            // recallInMultiMode, as true.
                            ScreenShareMultiManager.getInstance().connectPeer(multiOwnerId, getActivity(), false, true,isDoubleRtc,false,ScreenShareController.this);
                            setUserState(multiOwnerId,ScreenShareState.CONNECTING);
                            //连接other 设备的demo
                            long userId2 = SessionManager.getInstance().getUserId();
                            for(RoomMemberModel memberModel:roomMembers){
                                // The owner already has a link from the line above, and this user
                                // needs none.
                                if(memberModel.getUserId()==multiOwnerId||memberModel.getUserId()==userId2) continue;
                                ScreenShareMultiManager.getInstance().connectPeer(memberModel.getUserId(), getActivity(), false, true,false,true,ScreenShareController.this);

                                setUserState(memberModel.getUserId(),ScreenShareState.CONNECTING);
                            }


                        }
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateState(ScreenShareState.CONNECTING);
                            }
                        });

                    }

                    @Override
                    public void onRoomInfoGot(int status, int reason, ChatRoomModel model)   {
                        VideoLog.debug("SSMM onRoomInfoGot id:"+model.getId());
                        // Refuses a full room unless this user owns it; for example, 4 members
                        // with another owner gives a toast and a reset before this user is added.
                        if(model.getMemberNumber()>=4&& model.getOwner().getUserId()!=SessionManager.getInstance().getUserId()){
                            UiUtils.showToastResId(R.string.Rb);
                            resetAll();
                            return;
                        }
                        //更新多人模式用户
                        multiOwnerId = model.getOwner().getUserId();
                        ChatRoomManager.getInstance().updateRoomMember(15, SessionManager.getInstance().getUserId(),multiRoomId,true);
                    }

                });

                // Sets the room state right after asking to join.
                ChatRoomManager.getInstance().setRoomState(15, multiRoomId);

            }else{
                if (signalController == null) {
                    DebugLogger.logEvent("debug_ss_sig_controller_null");
                }
                // A refusal still joins the signalling session for the room, so the negative
                // answers below can be delivered before leaving.
                signalController().joinCallSession(multiRoomId, 0);

                for(long id:pendingRequesterIds){
                    VideoLog.debug("SSMM sendMultiResponse false id:"+id);
                    if(userDoubleRtc.get(id)!=null&&(boolean)userDoubleRtc.get(id)){
                        signalController().sendCallAnswerRelay(false, id);
                    }else{
                        signalController().sendCallAnswer(false, id);
                    }
                }
                pendingRequesterIds.clear();
                exitMultiMode();
            }

            // Both multi-mode branches stop the ring here.
            releaseRingtone();


        } else {

            VideoLog.debug("SSC 中控 回复请求 "+accept);
            // Without a peer there is nothing to answer, so the session is reset.
            if(remoteUser==null) {
                resetAll();
                DebugLogger.logEvent("debug_ss_response_user_is_null2");
                VideoLog.error("SSC 中控 remoteUser == null ");
                return;
            }
            if (accept) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateState(ScreenShareState.CONNECTING);
                    }
                });
            }



            if(accept) {

                // A new screen source is built with this side's role. The sharer asks for capture
                // 300 ms later and only answers once capture is granted, in onScreenCaptureResult.
                // The watcher connects and answers at once.
                screenSource = new SSSourceController(getActivity(), isShare,isHost, remoteUser.getUserId(), false, this);

                //区分是共享者还是被观察者
                if (isShare) {
                    UiUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestScreenCapture();
                        }
                    },300);

                } else {
                    screenSource.connect(false,isDoubleRtc);
                }
            }

            // Same as not accept or not sharing: a sharer who accepts answers later, from the
            // capture result.
            if (!accept || (accept && !isShare)) {
                signalController().sendCallAnswerRelay(accept, remoteUser.getUserId());
            }



            // A refusal resets; an acceptance only stops the ring and keeps the session going.
            if (!accept) {
                resetAll();
            } else {
                releaseRingtone();
            }
        }

    }

    @Override
    public void onTouchEvent(long userId,String userName) {
        // Only the sharer reacts. It opens the tip view without toggling it closed and shows the
        // sender's name with the peer's avatar.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    if(isShare) {
                        toggleSharingTool(true);
                        floatViewManager.updateTipText(userName,remoteAvatarUrl);
                    }


            }
        });

    }

    /**
     * Rings unless silent, stores the peer's display data, opens the start screen and enters
     * WAITING, all on the UI thread. sourceUser must not be null.
     */
    public void prepareWaiting(final boolean silent,boolean isShare,SimpleUser sourceUser) {


        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!silent) {
                    startRingAndVibrate();
                }
                remoteAvatarUrl = sourceUser.getAvatarUrl();
                remoteName = sourceUser.getUserName();
                openStartActivity();
                updateState(ScreenShareState.WAITING);
            }
        });


    }

    /**
     * Fetched lazily from the current context and cached until releaseRingtone clears it.
     */
    public Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivityContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }


    /**
     * Must run before anything that uses floating views. It clears resetPending so capture results
     * are handled again, records the screen ratio, and creates a fresh view manager.
     */
    public void attachActivity(Activity activity) {
        currentActivity = activity;
        resetPending = false;

        screenRatio = (float)ScreenUtil.width/ScreenUtil.height;
        initFloatView();
    }


    public FloatViewManager getFloatViewManager() {
        return floatViewManager;
    }

    /**
     * If the camera channel already exists the preview is bound now; otherwise the camera's
     * onConnected binds it later.
     */
    public void setLocalRenderer(SurfaceViewRenderer renderer) {

        this.localRenderer = renderer;

        if(cameraController!=null){
          //当前用户上摄像头
          cameraController.setRenderer(localRenderer);
        }

    }

    public Activity getActivity() {
        return currentActivity;
    }

    public void setStateListener(ScreenStateListener stateListener){
        this.stateListener = stateListener;
    }

    /**
     * The timer calls this once a second. At exactly 30 s it reports status 9 once, and every tick
     * is passed to the charge manager while a charge runs.
     */
    public void setCallDuration(int duration) {
        this.callDuration = duration;

        if(duration==30){
            AppManager.getInstance().reportStatus(9);
        }

        if(SynchChargeManager.getInstance().isCharging()) SynchChargeManager.getInstance().onElapsedTick(duration);

    }

    public void setRemoteRenderer(SurfaceViewRenderer renderer) {
        // In multi mode the view goes to the manager. Otherwise it is stored for later and bound
        // at once if the source exists; a null renderer is stored but not bound.
        if(multiMode){
            ScreenShareMultiManager.getInstance().setRenderer(renderer);
        }else {
            remoteRenderer = renderer;
            if (screenSource != null && renderer != null)
                screenSource.setRenderer(remoteRenderer);
        }



    }




    /**
     * Removes the session's floating views. The control view is dropped last, because
     * dismissOverlay needs it to detach the overlay.
     */
    public void doDismissUI() {
        VideoLog.debug("SSC doDismissUI");
        hideStatusPanel();
        dismissOverlay();
        hideAddScreen();
        hideRecordingHint();
        hideCameraPreview();
        hideCameraTool();
        hideInviteDialog();
        hidePenTool();
        hideResolutionTool();

        captureSession = null;

    }

    /**
     * Also unselects the toolkit icon on the control view, if that view exists.
     */
    public void hideRecordingHint() {
        if (hintShown) {
            floatViewManager.removeNotifyView();
            hintShown = false;
            if(captureSession!=null) captureSession.setToolkitSelected(false);
        }
    }

    public void addScreen() {
        VideoLog.debug("SSC addScreen");
        // Only a watcher in CONNECTED with a ready source gets here. A shown floating screen just
        // has the renderer bound again; with the player in front, a broadcast is sent instead;
        // otherwise a floating screen is added and rendered into.
        if(shareState == ScreenShareState.CONNECTED && !isShare){
            if (screenSource == null || !screenSource.isReady()) return;
            if (addScreenShown) {
                if (remoteRenderer != null) screenSource.setRenderer(remoteRenderer);
                return;
            }
            if(SessionManager.getInstance().getCurrentActivity()!=null&&SessionManager.getInstance().getCurrentActivity() instanceof SSPlayActivity){
                sendFinishPlayBroadcast();
            }else{
                addScreenShown = true;
                SurfaceViewRenderer retainView = floatViewManager.addScreenView(getActivity(),zoomRatio);
                if(retainView != null) setRemoteRenderer(retainView);
            }

        }

    }

    public void generateRoomInvite(final boolean isShare) {

            // Needs a logged-in user. The invite view appears at once with a title built from the
            // nickname, cut to a width of 12 by StringUtils.truncateByByteWidth. The server
            // request then supplies the link and room id.
            if(!SessionManager.getInstance().isLoggedIn()){
                ToastUtils.show(R.string.wd);
                return;
            }

            SocialContact userInfo = SessionManager.getInstance().getCurrentUser();
            String roomName = StringUtils.truncateByByteWidth(12, userInfo.getNickname());
            final  String title = String.format(LoverApplication.getInstance().getString(R.string.Nh), roomName);
            final String url = LoverApplication.getInstance().getString(R.string.Mh);
            final  String btn_left = LoverApplication.getInstance().getString(R.string.Kh);


            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInviteDialog(btn_left, "", "", title,url,8,0,isShare);
                }
            });
            HashMap params = new HashMap();
            params.put("type",15);
            new ApiRequest("api/room/generate_group_token", params).setCallback(new ApiRequest.RequestCallback() {

                @Override
                public void requestFailed(ApiRequest request,int code,String desc) {
                    UiUtils.showToastResId(R.string.ad);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    // The returned values are applied on the UI thread. An empty link shows an
                    // error toast and the invite view keeps its placeholder text.
                    final String url = (String) request.getData().get("url");
                    final long roomId = request.getData().getLongValue("room_id");
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(StringUtils.isEmpty(url)){
                                ToastUtils.show(R.string.ad);
                                return;
                            }
                            showRoomInvite(roomId, "", url);
                        }
                    });

                }
            }).start(0);
    }

    //开启房间

    /**
     * 发起多人房间共享对话  负责接入活动 和多人对话连接
     * @param host  主要用在是否是主控
     * @param isShare 是否是共享者多人
     * @param charge 是否付费
     * @param roomId
     * @param ownerId
     * @param members
     */
    public void startMultiRoom(boolean host,boolean isShare,boolean charge,long roomId,long ownerId, RoomMemberModel[] members, long[] multiRequesterIds){

        VideoLog.debug("SSMM 1 启动多人模式 host:"+host+" share:"+isShare+" roomId:"+roomId+" ownerId:"+ownerId+" charge:"+charge);
        // Multi mode is set before the user check below, so an early return still leaves it set
        // and keeps any members that were added.
        multiMode = true;
        resetPending = false;
        if (members != null && members.length > 0) {
            roomMembers.addAll(Arrays.asList(members));
        }
        //房主把自己也加上
        SocialContact userInfo = SessionManager.getInstance().getCurrentUser();
        if(userInfo==null){
            UiUtils.showToastResId(R.string.Ak);
            return;
        }
        boolean contain = false;
        for(RoomMemberModel memberModel:roomMembers){
            if(memberModel==null) continue;
            if(memberModel.getUserId()==userInfo.getUserId()) contain = true;
        }

        // Adds this user as a member unless already listed. The check reads the previous
        // multiOwnerId, since the new owner id is only stored below.
        if(multiOwnerId!=userInfo.getUserId()&&!contain) {
            RoomMemberModel ownerModel = new RoomMemberModel();
            ownerModel.setHeadIcon(userInfo.getHeadIcon());
            ownerModel.setUserId(userInfo.getUserId());
            ownerModel.setUserName(userInfo.getNickname());
            roomMembers.add(ownerModel);
        }
        if(stateListener!=null)  stateListener.onMembersChanged();


        this.multiRoomId = roomId;
        this.multiOwnerId = ownerId;
        this.isShare = isShare;
        this.isHost = host;

        AppRTCAudioManager.getInstance().setSpeakerphoneOn(true);
        //发送进入会话的指令，使的对方也能收到

        signalController().joinMultiRoom(multiRoomId);



        //启动共享模式
        ScreenShareMultiManager.getInstance().start(getActivity(),multiOwnerId);

        // When this user owns the room and shares, a host sends a request to each given id and
        // queues it. In every other case a host sends a single request to the owner, and a
        // non-host only joins.
        if(SessionManager.getInstance().getUserId() == multiOwnerId&&isShare){
            if(host&&multiRequesterIds!=null){
                for(long id:multiRequesterIds){
                    signalController().sendCallRequest(isShare, id, multiRoomId);
                    pendingRequesterIds.add(id);
                }
            }
        }else if(host) {
            signalController().sendCallRequest(isShare,multiOwnerId,multiRoomId);
            pendingRequesterIds.add(multiOwnerId);
        }

    }

    /**
     * Rebuilds one peer link with this side's role and the given flags, and marks that peer
     * CONNECTING.
     */
    public void recallInMultiMode(long userId, boolean host, boolean audioOnly, boolean doubleRtc) {
        VideoLog.debug("SSMM recallInMultiMode userId:" + userId + " share:" + isShare + " doubleRTC:" + doubleRtc + " host:" + host + " audioOnly:" + audioOnly);
        ScreenShareMultiManager.getInstance().connectPeer(userId, getActivity(), isShare, host, doubleRtc, audioOnly, this);
        setUserState(userId, ScreenShareState.CONNECTING);
    }

    public long getMultiOwnerId(){
        // Both getters return 0 outside multi mode, even if an older room id is still stored.
        return multiMode?multiOwnerId:0;
    }
    public long getMultiRoomId(){
        return multiMode?multiRoomId:0;
    }




    /**
     * Starts the player as a new task, then removes the floating screen and status panel.
     */
    public void openPlayActivity() {
        Context activity = getActivityContext();
        activity.startActivity(new Intent(activity, SSPlayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        hideAddScreen();
        hideStatusPanel();

    }



    public void openStartActivity() {


        Context activity = getActivityContext();
        // While a charge runs the wall start screen is used, otherwise the plain start screen.
        if(SynchChargeManager.getInstance().isCharging()){
            activity.startActivity(new Intent(activity, SSWallStartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            activity.startActivity(new Intent(activity, SSStartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }


    }




    public void openFloatingWindow(Context context) {

        if(SessionManager.getInstance().isLoggedIn()){
            // The quota dialog appears, and the flow stops, when isRegistrationExpired returns
            // false. Otherwise the invite is built, and whether any activity is in front is logged
            // and passed on as isShare.
            if(!SessionManager.getInstance().isRegistrationExpired()){
                DialogHelper.showQuotaExceededDialog(context,null);
                return;
            }
            boolean aboutResult = SessionManager.getInstance().getCurrentActivity() == null;
            DebugLogger.recordField("ss_floating","fromOut",aboutResult);
            generateRoomInvite(aboutResult);
        }else{

            ToastUtils.show(R.string.wd);
        }


    }




    public boolean isResolutionShown() {
        return overlayShown;
    }

    public boolean isFloatCameraShown() {
        return floatCameraShown;
    }

    public boolean isSendAudioMuted() {
        return sendAudioMuted;
    }

    public boolean isSendVideoEnabled() {
        return sendVideoEnabled;
    }

    @Override
    public void onOpenRoom() {
        // Opens the room screen only in multi mode; otherwise the call is ignored.
        if (multiMode) {
            DebugLogger.logEvent("ss_controller_open_room");
            getActivityContext().startActivity(new Intent(getActivityContext(), SSMRoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Routes an incoming offer on the UI thread. Multi mode hands it to the manager, building the
     * link first for an unknown peer. Otherwise type 3 goes to a new camera channel, exchange
     * offers to the exchange source and the rest to the screen source. An offer for a missing
     * target is dropped.
     */
    @Override
    public void onOfferReceived(final SessionDescription remoteDescription, final int rtcType, final boolean isExchange, final long userId) {

        VideoLog.debug("SSC 中控 onOfferReceived   rtcType:"+rtcType);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(multiMode){
                    VideoLog.debug("SSMM 6 收到offer");
                    boolean contain = ScreenShareMultiManager.getInstance().hasPeer(userId);
                    if(!contain){
                        //先建立连接
                            boolean share;
                            boolean receiveVideo;
                            // The owner's link is built with share false and the last flag false.
                            // Other members' links take this side's role, and the last flag is set
                            // when this side does not share.
                            if (userId == multiOwnerId) {
                                share = false;
                                receiveVideo = false;
                            } else {
                                share = isShare;
                                receiveVideo = !share;
                            }
                            ScreenShareMultiManager.getInstance().connectPeer(userId, getActivity(), share, false,isDoubleRtc,receiveVideo,ScreenShareController.this);
                            setUserState(userId,ScreenShareState.CONNECTING);
                        //接收并回答
                        ScreenShareMultiManager.getInstance().setRemoteOffer(remoteDescription, rtcType, userId);
                    }else if(rtcType==2){
                        ScreenShareMultiManager.getInstance().setRemoteOffer(remoteDescription, rtcType, userId);
                    }
                    return;
                }

                if (rtcType == 3) {
                    // Camera 通道
                    initCameraController(false);
                    cameraController.setRemoteDescription(remoteDescription, true, 3);
                }else if (isExchange) {
                    VideoLog.debug("SSC 中控 onOfferReceived  -互换屏幕");
                    //交换房间后的远程sdp请求
                    if (exchangeController != null) {
                        exchangeController.setRemoteDescription(remoteDescription, true, rtcType);
                    }
                } else {
                    //屏幕通道
                    if (screenSource != null) {
                        screenSource.setRemoteDescription(remoteDescription, true, rtcType);
                    }
                }
            }
        });
    }

    @Override
    public void onAnswerReceived(final SessionDescription remoteDescription, final int rtcType, final boolean isExchange, final long userId) {

        // Answers follow the same routing as offers, except that multi mode hands every answer to
        // the manager without building links.
        VideoLog.debug("SSC 中控 onAnswerReceived   rtcType:"+rtcType);

        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(multiMode){
                    ScreenShareMultiManager.getInstance().setRemoteAnswer(remoteDescription, rtcType, userId);
                    return;
                }

                if (rtcType == 3) {
                    if (cameraController != null)
                        cameraController.setRemoteDescription(remoteDescription, false, 3);
                } else if (isExchange) {
                    VideoLog.debug("SSC 中控 onAnswerReceived  -互换屏幕");
                    if (exchangeController != null) {
                        exchangeController.setRemoteDescription(remoteDescription, false, rtcType);
                    }
                } else if(screenSource!=null){
                    screenSource.setRemoteDescription(remoteDescription, false, rtcType);
                }
            }
        });
    }

    @Override
    public void onCandidateReceived(final IceCandidate remoteCandidate, final int rtcType, final boolean isExchange,final long userId) {

        // Candidates use the same routing; one whose target does not exist yet is dropped.
        VideoLog.debug("SSC 中控 onCandidateReceived   rtcType:"+rtcType);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (multiMode) {
                    ScreenShareMultiManager.getInstance().addCandidate(remoteCandidate, rtcType, userId);
                } else if (rtcType == 3) {
                    if (cameraController != null)
                        cameraController.addCandidate(remoteCandidate, 3);
                } else if (isExchange) {
                    //接收端，接收到互换通道的请求
                    VideoLog.debug("SSC 中控 onCandidateReceived  -互换屏幕");
                    if (exchangeController != null) {
                        exchangeController.addCandidate(remoteCandidate, rtcType);
                    }
                }else if (screenSource != null) {
                    //否则，新建立的通道
                    screenSource.addCandidate(remoteCandidate, rtcType);
                }
            }
        });
    }

    @Override
    public void onLocalCandidate(final IceCandidate localCandidate, final int rtcType,final long userId,final boolean isExchange) {

        // Sending is posted to the UI thread so candidates go out in the same order as the
        // descriptions sent from onLocalSdp.
        if(multiMode) {
            VideoLog.debug("SSMM onLocalCandidate userId："+userId);
        }
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d("SSC 中控", "onLocalCandidate isExchanging:" + isExchange);
                signalController().sendIceCandidate(localCandidate, rtcType,isExchange, userId);

            }
        });
    }

    /**
     * 远端条状，主控不需要实现
     */
    @Override
    public void onNotice() {
        VideoLog.info("sloth->SSC->SSRe 收到请求");
    }

    /**
     * 远端条状，主控不需要实现
     */

    @Override
    public void onReplyNotice() {
        VideoLog.info("sloth->SSC->SSRe 收到回复");
    }

    @Override
    public void onAudioLevel(double level) {
        // Only the watcher gets loud-audio tips above level 0.7, at most once per window of 30 s
        // for VIP users and 15 s otherwise. For example, a non-VIP tip at t = 0 suppresses the
        // next one until t = 15 s.
        if (!isShare && level > 0.7) {
            long seconds = SessionManager.getInstance().isVip() ? 30L : 15L;
            if (System.currentTimeMillis() - lastTipTime < seconds * 1000) {
                return;
            }
            lastTipTime = System.currentTimeMillis();
            if (SessionManager.getInstance().isVip()) {
                ScreenShareController.getInstance().showToast(R.string.yk);
            } else {

                ScreenShareController.getInstance().showToast(R.string.zk);
            }
        }
    }


    @Override
    public void onConnectionChanged(final boolean connected) {
        // On connect the player's renderer is refreshed, or the player is opened if it is not in
        // front; on disconnect the stream player stops.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenShareController.getInstance().showToast(connected ? R.string.Jh : R.string.Ih);
                if (connected) {
                    if(SessionManager.getInstance().getCurrentActivity() instanceof SSPlayActivity){
                        SSPlayActivity activity2 = (SSPlayActivity) SessionManager.getInstance().getCurrentActivity();
                        activity2.refreshVideoRenderer();
                    }else {
                        openPlayActivity();
                    }

                }

                if (!connected) {
                    AacPlayer.getInstance().stop();

                }

            }
        });
    }

    @Override
    public void onLocalCameraChanged(boolean open) {
        // Ignored for a multi-mode watcher. The sharer only shows or hides its local preview,
        // after a camera permission check. The one-to-one watcher builds the camera channel on the
        // first open and reuses it later, tells the peer the video state each time, and closing
        // stops the channel but keeps it.
        if (!multiMode || isShare) {
            HashMap<String, String> params = new HashMap<>();
            params.put("share", String.valueOf(isShare));
            params.put("open", String.valueOf(open));
            DebugLogger.recordEvent("ss_controller_camera_local", params);
            if (isShare) {
                if (!open) {
                    hideCameraPreview();
                    return;
                }
                XXPermissions.with(getActivityContext()).permission("android.permission.CAMERA")
                        .interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        showCameraPreview();
                    }
                });
                return;
            }
            if (open) {
                CallSourceController camera = cameraController;
                if (camera == null) {
                    XXPermissions.with(getActivityContext()).permission("android.permission.CAMERA")
                            .interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            initCameraController(true);
                            signalController().sendVideoState(true);
                            ScreenShareController.getInstance().showToast(R.string.Xh);
                        }
                    });
                    return;
                }
                camera.startCamera();
                signalController().sendVideoState(true);
                ScreenShareController.getInstance().showToast(R.string.Xh);
                return;
            }
            CallSourceController camera = cameraController;
            if (camera != null) {
                camera.stopCall();
                signalController().sendVideoState(false);
                ScreenShareController.getInstance().showToast(R.string.cd);
            }
        }
    }

    @Override
    public void onSourceError(long userId ,boolean showError, boolean isRetry) {

        // isRetry marks a recoverable drop: the floating screen goes away and the one-to-one
        // screen stops, but the session stays. Otherwise multi mode removes just that peer, while
        // one-to-one settles charge code 4 or report 5, shows a toast if asked, and resets.
        if (isRetry) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenShareController.getInstance().showToast(R.string.Ih);
                    hideAddScreen();
                    if (!multiMode) {
                        if (screenSource != null)
                            screenSource.stopScreen();
                    }
                }
            });
        } else {
            //多用户，关闭
            if(multiMode){
                VideoLog.debug("SSMM onSourceError userId："+userId);
                ScreenShareMultiManager.getInstance().removePeer(userId, false);
                setUserState(userId,ScreenShareState.IDLE);
            }else {

                if(SynchChargeManager.getInstance().isCharging()){
                    SynchChargeManager.getInstance().stopCall(4);
                    endCallReason=4;
                } else {
                    endCallReason = 5;
                    reportCallEvent(5);
                }
                if (showError)
                    ScreenShareController.getInstance().showToast(R.string.xk);
                resetAll();
            }
        }
    }

    @Override
    public void onFinished() {

        // The source has finished, so the peer is told to hang up.
        signalController().sendHangUp();
    }

    @Override
    public void onStatusChanged(int type, int newSatus) {
        // Type 1 sets the microphone volume on the screen source, type 2 the stream player volume;
        // other types are ignored.
        try {
            if (type == 1) {
                if (screenSource != null) screenSource.setMicVolume(newSatus);
            } else if (type == 2) {
                AacPlayer.getInstance().changeVolume(newSatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        // setMuted's first argument picks audio (true) or video (false), and the second is the
        // enabled state, hence the negation.
        sendAudioMuted = mute;
        if (multiMode) {
            ScreenShareMultiManager.getInstance().setMuted(true,!mute);
        } else {
            if (screenSource != null) screenSource.setMuted(true, !mute);
        }
    }

    @Override
    public void onSendVideoChanged(boolean enabled) {
        sendVideoEnabled = enabled;
        if (multiMode) {
            ScreenShareMultiManager.getInstance().setMuted(false,enabled);
        } else {
            if (screenSource != null) screenSource.setMuted(false, enabled);
        }
    }

    @Override
    public void onGiftReceived(long id,String giftId){

       // Known gifts show a toast with the gift name. Type 3 gifts also replace the banner, which
       // is hidden before the new one is shown because showGiftBanner ignores calls while a banner
       // is up. An unknown id shows a fallback toast.
       GiftDataModel giftDataModel =  GiftManager.getInstance().findGift(giftId);
       if(giftDataModel!=null){
           UiUtils.showToastText(getActivityContext().getString(R.string.Ck)+"'"+ giftDataModel.getName()+"'");
           if(giftDataModel.getType()==3){
               getInstance().hideGiftBanner();
               getInstance().showGiftBanner(giftDataModel.getGiftUrl());
           }

       }else{
           getInstance().showToast(R.string.Dk);
       }

    }

    @Override
    public boolean onToolKitRequested() {
        // Always starts the toolkit screen and reports the request as handled.
        Context activity = getActivityContext();
        activity.startActivity(new Intent(activity, ToolKitActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public void onScreenChanged(boolean enabled) {
        VideoLog.debug("SSC changeScreenLight "+enabled);

        // Multi mode needs capture first, so the first call only asks for it. Afterwards it
        // toggles capture or local audio, shows a toast and tells every other member. One-to-one
        // restarts capture 500 ms after enabling, stops the audio service on disabling (Android 10
        // and later), then updates the source and tells the peer.
        if(multiMode) {
            if(!recordPermissionGranted){

                requestScreenCapture();
            }else {
                ScreenShareMultiManager.getInstance().setLightEnabled(enabled);
                if (enabled) {
                    ScreenShareMultiManager.getInstance().startCapture(getActivityContext());
                } else {
                    stopAudioPlayback();
                }

                ScreenShareController.getInstance().showToast(enabled ? R.string.Yh : R.string.dd);

                //通知other 设备更换画面
                for (RoomMemberModel model : roomMembers) {
                    if (model.getUserId() == SessionManager.getInstance().getUserId()) continue;
                    signalController().sendCameraState(enabled, model.getUserId());
                }
            }

            return;
        }

        ScreenShareController.getInstance().showToast(enabled ? R.string.Yh : R.string.dd);

        if (enabled) {
            UiUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (screenSource != null) screenSource.startCapture(getActivityContext());
                }
            }, 500);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Context activity = getActivity();
                    Intent startIntent = new Intent(activity, AudioCapture.class);
                    startIntent.setAction(AudioCapture.ACTION_STOP);
                    activity.startService(startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (screenSource != null) screenSource.setLightEnabled(enabled);
        if(remoteUser != null) {
            signalController().sendCameraState(enabled, remoteUser.getUserId());
        }
    }

    /**
     * Screen Capture is a system level permission
     */

    public void requestScreenCapture() {
        VideoLog.debug("SSC 中控 获取录制凭证");
        // Prefers the foreground activity, since the capture prompt is started for a result and
        // that result comes back to the starting activity. Below Android 10 a toast appears first,
        // but the request still goes ahead.
        Activity activity = SessionManager.getInstance().getCurrentActivity();
        if(activity == null) activity = currentActivity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(R.string.vc);
                }
            });
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            Intent intent  = mediaProjectionManager.createScreenCaptureIntent();
            // With no activity able to handle the capture intent, or no projection service, a
            // toast is shown and the attempt is logged, and no result ever arrives.
            if(LoverApplication.getInstance().getPackageManager().resolveActivity(intent,65536)!=null) {
                activity.startActivityForResult(intent, 19);
                return;
            }

            ToastUtils.show(R.string.ph);
            DebugLogger.logEvent("debug_ss_request_null_1");
            return;
        }
        ToastUtils.show(R.string.ph);
        DebugLogger.logEvent("debug_ss_request_null_2");
    }

    /**
     * 录制凭证申请结果
     */
    public void onScreenCaptureResult(boolean granted, Intent data) {
        // Ignored while a reset is pending, so a late prompt result cannot restart a session that
        // is ending.
        if (resetPending) return;
        recordAllowed = granted;
        // In multi mode a refusal leaves the room. A grant marks capture as available, hands over
        // the intent, tells every other member the screen is on, and starts capture 500 ms later.
        if (multiMode) {
            if (!granted) {
                UiUtils.showToastResId(R.string.ph);
                exitMultiMode();
                return;
            }
            recordPermissionGranted = true;
            VideoLog.debug("SSMM 中控 录制凭证获取成功");
            ScreenShareMultiManager.getInstance().setCaptureIntent(data);
            for (RoomMemberModel model : roomMembers) {
                if (model != null && model.getUserId() != SessionManager.getInstance().getUserId()) {
                    signalController().sendCameraState(true, model.getUserId());
                }
            }
            UiUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenShareMultiManager.getInstance().startCapture(getActivityContext());
                }
            }, 500);
            ScreenShareController.getInstance().showToast(R.string.Yh);
            return;
        }
        if (!granted) {
            ScreenShareController.getInstance().showToast(R.string.ph);
            DebugLogger.logEvent("debug_ss_request_reject");
            // A refusal outside an exchange makes the host reset. A non-host rejects the call,
            // which settles the charge or report.
            if (!waitingForExchange) {
                if (isHost) {
                    resetAll();
                    return;
                }
                respondToRequest(false);
                return;
            }
            // A refused swap: the requester just clears its swap state, and the accepting side
            // sends a refusal through handleExchangeReply.
            waitingForExchange = false;
            if (exchangeType == EXCHANGE_REQUEST) {
                stopExchanging();
                return;
            }
            if (exchangeType == EXCHANGE_RESPONSE) {
                handleExchangeReply(false);
            }
            return;
        }
        // A granted swap hands the intent to the exchange source. The requester then announces its
        // ratio to start the swap, and the accepting side replies yes.
        if (waitingForExchange) {
            waitingForExchange = false;
            if (exchangeController != null) {
                exchangeController.setCaptureIntent(data);
            }
            VideoLog.debug("SSC 中控 录制凭证获取成功-切换屏幕");
            if (exchangeType == EXCHANGE_REQUEST) {
                ScreenShareController.getInstance().showToast(R.string.z6);
                signalController().sendRatioUpdate();
                return;
            }
            if (exchangeType == EXCHANGE_RESPONSE) {
                handleExchangeReply(true);
            }
            return;
        }
        // Outside a swap, the host starts calling and opens the start screen. A non-host answers
        // the peer and connects as the sharer.
        if (screenSource != null) {
            screenSource.setCaptureIntent(data);
            if (isHost) {
                requestConnection();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openStartActivity();
                    }
                });
                return;
            }
            if (remoteUser != null) {
                signalController().sendCallAnswerRelay(true, remoteUser.getUserId());
                if (screenSource != null) {
                    screenSource.connect(true, isDoubleRtc);
                }
            }
        }
    }


    /**
     * Mode for the pending swap: the requester's flag on the accepting side, and the reply's flag
     * on the requesting side. It is copied into isDoubleRtc when the swap connects and cleared by
     * stopExchanging.
     */
    boolean exchangeDoubleRtc;


    @Override
    public void onResponse(long sourceId, boolean agree, boolean isDoubleRtc) {

        // Handles the peer's answer to our request. A refusal settles charge code 3 or report 4
        // first, and the two-channel mode is taken from the answer only when watching.
        if(!agree){
            if(SynchChargeManager.getInstance().isCharging()){
                SynchChargeManager.getInstance().stopCall(3);
                endCallReason=3;
            } else {
                endCallReason = 4;
                reportCallEvent(4);
            }
        }
        this.isDoubleRtc = isShare?false:isDoubleRtc;

        if(multiMode){
            VideoLog.debug("SSMM 5 收到response isAgree:"+agree+ " isShare:"+isShare);
            // A watcher who is accepted links to the owner and to every other member. A refusal
            // ends the session, except for a sharer who still has other pending requesters.
            if(agree){
                if(!isShare){
                    //同时开启多关关系

                    ScreenShareMultiManager.getInstance().connectPeer(multiOwnerId, getActivity(), false, true,this.isDoubleRtc,false,ScreenShareController.this);
                    setUserState(multiOwnerId,ScreenShareState.CONNECTING);
                    //连接other 设备的demo
                    long userId = SessionManager.getInstance().getUserId();
                    for(RoomMemberModel memberModel:roomMembers){
                        if(memberModel.getUserId()==multiOwnerId||memberModel.getUserId()==userId) continue;
                        ScreenShareMultiManager.getInstance().connectPeer(memberModel.getUserId(), getActivity(), false, true,false,true,ScreenShareController.this);

                        setUserState(memberModel.getUserId(),ScreenShareState.CONNECTING);
                    }
                }
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when an earlier link has already reached CONNECTED, so the state
                        // never steps back.
                        if(shareState!= ScreenShareState.CONNECTED) updateState(ScreenShareState.CONNECTING);
                    }
                });

            }else{
                if(isShare){
                    pendingRequesterIds.remove(sourceId);
                    if(pendingRequesterIds.isEmpty()){
                        UiUtils.showToastResId(R.string.Jc);
                        exitMultiMode();
                    }
                }else {
                    UiUtils.showToastResId(R.string.T9);
                    exitMultiMode();
                }
            }
            return;
        }


        VideoLog.debug("SSC onResponse isAgree:"+agree);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (agree) {
                    updateState(ScreenShareState.CONNECTING);
                    // Captures the role at this moment, so connect uses the same role that was in
                    // effect when the answer was handled.
                    boolean isShare = ScreenShareController.this.isShare;
                    if(screenSource!=null) {
                        screenSource.connect(isShare, ScreenShareController.this.isDoubleRtc);
                    }else{
                        DebugLogger.logEvent("debug_ss_start_mine_source_is_null");
                    }
                } else {
                    ToastUtils.show(R.string.V6);
                    resetAll();
                }
            }
        });
    }

    @Override
    public void onExchangeInvite(boolean isDoubleRtc) {
        // Ignored in multi mode or without a peer. The prompt is built on the UI thread.
        if(multiMode) return;
        if(remoteUser==null) return;

        VideoLog.debug("SSC 中控 收到互换请求 ");
        UiUtils.runOnUiThread(new ExchangeRequestRunnable(this, isDoubleRtc));


    }


    @Override
    public void onResponseExchangeScreen(boolean isAgree, boolean withVideo) {

        if(multiMode) return;

        // Requester side. The time is recorded so the next request must wait 3 s. Agreement
        // disposes the old source and connects the exchange source with the reply's mode; a
        // refusal, or no exchange source, shows a toast and clears.
        lastExchangeTime = System.currentTimeMillis();
        VideoLog.debug("SSC onResponseExchangeScreen isAgree:" + isAgree);

        if (isAgree && exchangeController != null) {
            stopAudioPlayback();
            ScreenShareController.getInstance().showToast(R.string.uk);
            exchangeDoubleRtc = withVideo;

            if(screenSource!=null) {
                screenSource.dispose();
            }
             exchangeController.connect(!this.isShare, exchangeDoubleRtc);
        } else {
            ScreenShareController.getInstance().showToast(R.string.fk);
            stopExchanging();
        }
    }

    @Override
    public void onSourceChangeRequest() {
        // Starts a swap from this side. A request within 3000 ms of the last one, for example 1200
        // ms later, only shows a toast. The exchange source is built before the friend and VIP
        // checks, so a failed check disposes it again through stopExchanging.
        VideoLog.debug("SSC 中控 发起切换请求");
        if(multiMode||remoteUser==null) return ;

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastExchangeTime < 3 * 1000) {
            ScreenShareController.getInstance().showToast(R.string.wk);
            return;
        }

        DebugLogger.logEvent("ss_controller_request_exchange");

        lastExchangeTime = currentTime;
        exchangeType = EXCHANGE_REQUEST;
        exchangeController = new SSSourceController(getActivity(), !isShare, isHost, remoteUser.getUserId(), true, this);
        if(!ManagerContact.canSynchWithFriend(remoteUser.getUserId())){
            DialogHelper.showBalanceDialog(getActivityContext(), null);
            stopExchanging();
            return;
        }

        if(!SessionManager.getInstance().isVip()){

            DialogHelper.showAccountSaleNoticeDialog(getActivityContext());
            stopExchanging();
            return;
        }

        // A sharer asks for the swap at once by sending its ratio. A watcher needs capture
        // permission first, and onScreenCaptureResult sends the ratio once it is granted.
        if (isShare) {

            ScreenShareController.getInstance().showToast(R.string.z6);
            signalController().sendRatioUpdate();

        } else {
            waitingForExchange = true;
            requestScreenCapture();
        }
    }

    @Override
    public void onMembersChanged() {

        // Shows a toast and stops the incoming screen: the owner's screen in multi mode, or the
        // one-to-one screen along with its floating view.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (multiMode) {
                    ScreenShareController.getInstance().showToast(R.string.Ih);
                    ScreenShareMultiManager.getInstance().stopScreen(multiOwnerId);
                } else {
                    ScreenShareController.getInstance().showToast(R.string.Ih);
                    hideAddScreen();
                    if (screenSource != null)
                        screenSource.stopScreen();
                }
            }
        });

    }

    @Override
    public void onSwitchToVoiceCall() {
        // Settles charge code 0 or report 1, hangs up the share, then starts a voice call from the
        // attached activity.
        if(SynchChargeManager.getInstance().isCharging()){
            SynchChargeManager.getInstance().stopCall(0);
            endCallReason=0;
        } else {
            endCallReason = 1;
            reportCallEvent(1);
        }
        hangUp();
        VoiceCallService.startCall(getInstance().getActivity());
    }


    /**
     * Synchronized lazy creation with this controller as the listener and a LooperExecutor.
     */
    public synchronized CallSignalController signalController() {
        if (signalController == null) {
            signalController = new CallSignalController(this, new LooperExecutor());
        }
        return signalController;
    }

    @Override
    public void onCameraLightChange(boolean open) {

        VideoLog.debug("SSC onCameraLightChange " + open);
        // Ignored in multi mode. Otherwise a toast follows the peer's camera state, and the camera
        // tool view is shown or hidden on the UI thread.
        if(multiMode) return;

        ScreenShareController.getInstance().showToast(open ? R.string.oh : R.string.nh);

        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    showCameraTool();
                } else {
                    hideCameraTool();
                }

            }
        });
    }

    @Override
    public void onReject(long sourceId, String sourceName) {

        // The peer refused. Report 4 is sent without a charge, otherwise the charge stops with
        // code 3. Then the room is left or the session reset.
        if(!SynchChargeManager.getInstance().isCharging()) {
            reportCallEvent(4);
            endCallReason = 4;
        } else {
            SynchChargeManager.getInstance().stopCall(3);
            endCallReason = 3;
        }

        if(multiMode){
            exitMultiMode();
        }else {
            resetAll();
        }
    }



    @Override
    public void onCancel(long sourceId) {

        // The peer withdrew. Report 4 is sent unless a charge runs. In multi mode a cancel from
        // the owner stops the charge with code 3; a watcher resets, while a sharer drops that id
        // and resets once none remain. One-to-one only reacts to the current peer.
        if(!SynchChargeManager.getInstance().isCharging()) {
            reportCallEvent(4);
            endCallReason = 4;
        }
        VideoLog.debug("SSC onCancel id:"+sourceId+" multiMode:"+multiMode);
        UiUtils.showToastResId(R.string.S9);
        if(multiMode) {
            if(sourceId==multiOwnerId){
                SynchChargeManager.getInstance().stopCall(3);
                endCallReason = 3;
            }

            if(!isShare) {
                resetAll();
                //清空等待连接列表
                pendingRequesterIds.clear();
            }else{
                pendingRequesterIds.remove(sourceId);
                if(pendingRequesterIds.isEmpty()){
                    resetAll();
                }
            }


        }else{
           if(remoteUser!=null&&sourceId == remoteUser.getUserId()){
               SynchChargeManager.getInstance().stopCall(3);
               endCallReason = 3;
               resetAll();
           }
        }
    }

    @Override
    public void onEndCall(long sourceId) {

        VideoLog.debug("SSC onEndCall id:"+sourceId+" multiMode:"+multiMode);

        // The peer ended. Report 1 is sent unless a charge runs. In multi mode that peer is
        // removed and marked IDLE, and only the owner leaving ends the session. One-to-one only
        // reacts to the current peer, whose end shows a toast and resets.
        if(!SynchChargeManager.getInstance().isCharging()) {
            reportCallEvent(1);
            endCallReason = 1;
        }

        if(multiMode){
            ScreenShareMultiManager.getInstance().removePeer(sourceId, false);
            setUserState(sourceId,ScreenShareState.IDLE);
            if(sourceId==multiOwnerId){
                SynchChargeManager.getInstance().stopCall(0);
                endCallReason = 0;

                UiUtils.showToastResId(R.string.Sb);
                exitMultiMode();
            }


        }else {
            if(remoteUser!=null&&sourceId == remoteUser.getUserId()) {
                UiUtils.showToastResId(R.string.P9);

                SynchChargeManager.getInstance().stopCall(0);
                endCallReason = 0;
                resetAll();
            }
        }

    }

    @Override
    public void onConnected(long userId, boolean isExchange, boolean videoInDouble) {
        VideoLog.debug("SSC 中控 onConnected userId:" + userId + " videoInDouble:" + videoInDouble);
        // A channel came up. A two-channel video link only refreshes or opens the player, and
        // changes no state.
        if (videoInDouble) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SessionManager.getInstance().getCurrentActivity() instanceof SSPlayActivity) {
                        ((SSPlayActivity) SessionManager.getInstance().getCurrentActivity()).refreshVideoRenderer();
                        return;
                    }
                    openPlayActivity();
                }
            });
            return;
        }
        // In multi mode the peer is marked CONNECTED. Only the first link enters CONNECTED, mutes
        // the microphone and notifies the charge manager.
        if (multiMode) {
            VideoLog.debug("SSMM 12 成功建立连接  userId：" + userId);
            setUserState(userId, ScreenShareState.CONNECTED);
            if (shareState != ScreenShareState.CONNECTED) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shareState != ScreenShareState.CONNECTED) {
                            updateState(ScreenShareState.CONNECTED);
                        }
                    }
                });
                signalController().setMicrophoneMuted(true);
                SynchChargeManager.getInstance().onWallActive();
            }
            return;
        }
        // Swap finished: roles flip, and the exchange source becomes the screen source with the
        // current mute choices. The UI is then rebuilt for the new role on the UI thread.
        if (isExchange) {
            if (exchangeController != null) {
                isShare = !isShare;
                isDoubleRtc = exchangeDoubleRtc;
                VideoLog.debug("SSC 互换成功 isShare:" + isShare + " isDoubleRTC:" + isDoubleRtc + "  isLight:" + recordAllowed);
                SSSourceController exchanged = exchangeController;
                screenSource = exchanged;
                exchanged.setExchanging(false);
                screenSource.setMuted(true, !sendAudioMuted);
                screenSource.setMuted(false, sendVideoEnabled);
                exchangeController = null;
                exchangeDoubleRtc = false;
                ScreenShareController.getInstance().showToast(R.string.T5);
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraController != null) {
                            // The camera channel belongs to the old roles, so it is disposed along
                            // with its views.
                            cameraController.dispose();
                            cameraController = null;
                        }
                        hideCameraPreview();
                        hideCameraTool();
                        hideToolbar();
                        sendFinishPlayBroadcast();
                        if (isShare) {
                            captureSession = new LiveControlView(getActivity(), ScreenShareController.this);
                            showOverlay();
                            captureSession.refreshControls();
                            hideAddScreen();
                            if (screenSource != null) {
                                screenSource.startCapture(getActivityContext());
                            }
                            return;
                        }
                        dismissOverlay();
                        openPlayActivity();
                        captureSession = null;
                    }
                });
            }
            return;
        }
        // Mute choices are applied to the screen source before the first CONNECTED, so the peer
        // never receives media the user has turned off.
        if (screenSource != null) {
            screenSource.setMuted(true, !sendAudioMuted);
            screenSource.setMuted(false, sendVideoEnabled);
        }
        if (shareState != ScreenShareState.CONNECTED) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since another link may have reached
                    // CONNECTED first; the remote view is bound only after the state change.
                    if (screenSource != null && shareState != ScreenShareState.CONNECTED) {
                        updateState(ScreenShareState.CONNECTED);
                        screenSource.setRenderer(remoteRenderer);
                    }
                }
            });
            // Mute and charge activation run once, on the same first connect as the state change.
            signalController().setMicrophoneMuted(true);
            SynchChargeManager.getInstance().onWallActive();
        }
    }

    @Override
    public void onTouchReceived(String event) {
        VideoLog.debug("SSC 中控 收到触摸事件 " + event);
    }

    /**
     * Any session that is not IDLE, including one still waiting, is ended in favour of a voice
     * call.
     */
    public void endIfActive() {
        if (shareState != ScreenShareState.IDLE) {
            onSwitchToVoiceCall();
        }
    }

    public void onTextReceived(String message) {
    }

    public void sendChatMessage(String message){

        // Empty text is dropped. The watcher sends it to the peer; the sharer shows it in its own
        // tip view with its own avatar and hides the control overlay.
        if(StringUtils.isEmpty(message)) return;
        if (!isShare&&remoteUser!=null&&remoteUser.getUserId() != 0) {
            signalController.sendChatText(message);
        }

        if(isShare) {

            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleSharingTool(true);
                    dismissOverlay();
                    floatViewManager.updateTipText(message, SessionManager.getInstance().getCurrentUser().getHeadIcon());
                }
            });
        }
    }

    /**
     * 降码率
     */
    public void setStreamQuality(final int quality) {
        // Only updates the quality icon on the sharer's control view; without that view nothing
        // happens.
        if(captureSession!=null) {
            captureSession.updateQualityIcon(quality);
        }
    }

    /**
     * 获取用户状态
     *
     * @param userId
     * @return
     */
    public ScreenShareState getUserState(long userId) {
        // Returns null for a user with no recorded state.
        return userStates.get(userId);
    }


    /**
     * Broadcasts the text as a room status through signalling.
     */
    public void sendMessage(String message){
        signalController().sendRoomStatus(message);
    }


    public void removeMember(long userId){
        // The kicked member hangs up on an end from the owner and leaves the room.
        signalController().sendCallEnd(0, userId);
    }

    public void onRequestReceived(SimpleUser sourceUser, long sourceRoomId, boolean isShare, boolean isDoubleRtc, boolean isMultiMode, boolean background, boolean isDoubleWithCamera) {

        // An incoming request. Multi mode records the requester's camera flag. Inside the same
        // room it answers at once when connected, and a watcher relinks to the owner, or queues
        // the id. A busy device shows a toast naming the requester. Otherwise multi mode starts as
        // non-host and waits.
        if(isMultiMode){
            if(sourceUser == null){
                DebugLogger.logEvent("debug_ss_response_user_is_null");
                return;
            }
            long sourceId = sourceUser.getUserId();
            VideoLog.debug("SSMM onRequest userId:"+sourceId+" roomId:"+sourceRoomId+" isShare:"+isShare+" doubleRTC:"+isDoubleRtc);
            VideoLog.debug("SSMM onRequest multiMode:"+multiMode+" multiRoomId:"+multiRoomId);
            userDoubleRtc.put(sourceId,isDoubleWithCamera);
            if(multiMode&&multiRoomId==sourceRoomId){
                if(shareState == ScreenShareState.CONNECTED){
                    if(isDoubleWithCamera) signalController().sendCallAnswerRelay(true, sourceId);
                    else signalController().sendCallAnswer(true, sourceId);

                    //如果不是共享  同时已经连接成功
                    if(!this.isShare){
                        ScreenShareMultiManager.getInstance().connectPeer(multiOwnerId, getActivity(), false, true,this.isDoubleRtc,false,ScreenShareController.this);
                        setUserState(multiOwnerId,ScreenShareState.CONNECTING);
                    }

                }else{
                    //记录等待建立的给
                    pendingRequesterIds.add(sourceId);
                }
                return;
            }
            if(!checkNotBusy(false)){
                if(isShare) UiUtils.showToastText(String.format(getActivityContext().getResources().getString(R.string.hh),sourceUser.getUserName()));
                else UiUtils.showToastText(String.format(getActivityContext().getResources().getString(R.string.ih),sourceUser.getUserName()));
                return;
            }
            multiMode = true;
            this.multiRoomId = sourceRoomId;

            pendingRequesterIds.add(sourceId);

            this.isShare = isShare;
            this.isHost = false;
            this.isDoubleRtc = isShare?false:isDoubleRtc;
            prepareWaiting(false, isShare, sourceUser);

        }else {
            VideoLog.debug("SSC onRequest userId:" + sourceUser.getUserId() + " roomId:" + sourceRoomId + " isShare:" + isShare + " doubleRTC:" + isDoubleRtc);
            this.isDoubleRtc = isShare ? false : isDoubleRtc;
            // One-to-one requests go through the shared start path as non-host, with the
            // two-channel mode already set.
            startCallInternal(sourceUser, false, isShare, sourceRoomId, false, background);
        }
    }


    /**
     * Starts an outgoing or prepared one-to-one call through the shared path, not in the
     * background.
     */
    public void startCall(final SimpleUser remoteUser, boolean isHost, boolean isShare, final long roomId) {
        startCallInternal(remoteUser, isHost, isShare, roomId, false,false);
    }


    public boolean checkNotBusy() {
        return checkNotBusy(true);
    }

    /**
     * Shows the busy toast only when asked; the result is the opposite of VideoCallManager.isBusy.
     */
    public boolean checkNotBusy(boolean showBusyPrompt) {
        boolean notBusy = !VideoCallManager.isBusy();
        if (!notBusy && showBusyPrompt) {
            ScreenShareController.getInstance().showToast(R.string.Oh);
        }
        return notBusy;
    }

    public void startCallInternal(final SimpleUser remoteUser, boolean isHost, boolean isShare,final  long roomId, boolean multiMode,boolean background) {


        VideoLog.debug("SSC 中控 startCall "+remoteUser+" isHost："+this.isHost+" isShare："+this.isShare+" roomId："+roomId);
        // Cleared first so capture results are handled for the new call. A null peer or a busy
        // device then ends the start silently, apart from a log event for the busy case.
        resetPending = false;
        if (remoteUser == null) {
            return;
        }

        if (VideoCallManager.isBusy()) {
            DebugLogger.logEvent(isHost ?"debug_ss_start_mine_is_busy":"debug_ss_start_user_is_busy");
            return;
        }

        this.remoteUser = remoteUser;
        this.isHost = isHost;
        this.isShare = isShare;
        signalController().joinCallSession(roomId,remoteUser.getUserId());
        AppRTCAudioManager.getInstance().setSpeakerphoneOn(true);


        this.remoteName = remoteUser.getUserName();
        this.remoteAvatarUrl = remoteUser.getAvatarUrl();

        // The host builds the screen source. A sharing host asks for capture first; a watching
        // host calls at once and opens the start screen. A non-host waits in WAITING on the start
        // screen.
        if (isHost) {
            screenSource = new SSSourceController(getActivity(), this.isShare,true, remoteUser.getUserId(), false, ScreenShareController.this);
            if(isShare){
                requestScreenCapture();
            }else{
                requestConnection();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        openStartActivity();

                    }
                });
            }

        }else{

            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateState(ScreenShareState.WAITING);
                    openStartActivity();
                }
            });
        }

        AppConfig.notifyBuyVipAlert(1);
    }

    @Override
    public void onMemberChanged(RoomMemberModel member, boolean friendly) {

        // Multi mode only. The owner leaving settles and exits the room; any other member leaving
        // is removed from the list and from the manager and marked IDLE. A joining member is added
        // unless its id is already listed.
        if(!multiMode) return;
        if(!friendly){
            //如果是房主退出房间，则全线退出
            if(member.getUserId()==multiOwnerId){
                getInstance().showToast(R.string.hi);
                //退出房间
                if(SynchChargeManager.getInstance().isCharging()){
                    SynchChargeManager.getInstance().stopCall(0);
                    endCallReason=0;
                } else {
                    reportCallEvent(1);
                    endCallReason = 1;
                }
                exitMultiMode();
                return;
            }else{
                for(Object object:roomMembers){
                    RoomMemberModel model = (RoomMemberModel)object;
                    if(model.getUserId()==member.getUserId()){
                        // The loop stops right after removing, because removing from the list
                        // during a for-each and then continuing would throw
                        // ConcurrentModificationException.
                        roomMembers.remove(model);
                        break;
                    }

                }
                VideoLog.debug("SSMM 有人退出房间 "+member.getUserName()+" "+member.getUserId());
                ScreenShareMultiManager.getInstance().removePeer(member.getUserId(),true);
                setUserState(member.getUserId(),ScreenShareState.IDLE);
            }
        }else {
            VideoLog.debug("SSMM 有人加入房间 "+member.getUserName()+" "+member.getUserId());
            boolean contain = false;
            for(Object object:roomMembers){
                RoomMemberModel model = (RoomMemberModel)object;
                if(model.getUserId()==member.getUserId()){
                    contain = true;
                    break;
                }
            }
            if(contain){
                VideoLog.error("SSMM 有人加入房间 重复加入");
                return;
            }
            roomMembers.add(member);
        }
        // The room listener is told about every change except the owner leaving, which returns
        // early above.
        if(stateListener!=null)  stateListener.onMembersChanged();

    }

    @Override
    public void onGiftRequest() {
        // Ignored in multi mode or without a peer. With no activity in front a toast is shown;
        // otherwise the registered callback runs on the UI thread.
        if(multiMode||remoteUser==null) return ;
        VideoLog.debug("SSC 中控 收到播求送礼物的请求 ");
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if(SessionManager.getInstance().getCurrentActivity()==null){
                   getInstance().showToast(R.string.Ek);
                   return;
               }
                if(giftCallback!=null) giftCallback.onGiftReady();
            }
        });

    }


    /**
     * Shows the control panel once, bound to the given call controller, until hideControlPanel
     * removes it.
     */
    public void showControlPanel(CallController callController) {
        if(controlPanelShown) return;
        floatViewManager.addPresenterView(getActivity(), callController);
        controlPanelShown = true;
    }

    /**
     * Set through setGiftCallback; onGiftRequest calls it on the UI thread when the peer asks for
     * a gift.
     */
    public static interface GiftCallback {

        public void onGiftReady();
    }

    private GiftCallback giftCallback;

    public void setGiftCallback(GiftCallback giftCallback) {
        this.giftCallback = giftCallback;
    }

    /**
     * Works only while the camera channel exists; any exception is printed and swallowed.
     */
    public void switchCamera() {
        try {
            if (cameraController != null) {
                cameraController.switchCamera();
                ScreenShareController.getInstance().showToast(R.string.ei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 120: chat text from the watcher, shown to the sharer like a touch tip.
     */
    @Override
    public void onRemoteContent(String content) {
        // Sends 0 as the id when there is no peer; onTouchEvent does not read the id.
        onTouchEvent(remoteUser != null ? remoteUser.getUserId() : 0, content);
    }

    /**
     * 170: the watcher sent a gift from the player.
     */
    @Override
    public void onRoomStatusReceived(long userId, String status) {
        onGiftReceived(userId, status);
    }

    /**
     * 180: the peer finished the share.
     */
    @Override
    public void onHangUpReceived() {
        endSharing();
    }

    /**
     * 110/111: the peer's screen went off or on.
     */
    @Override
    public void onCameraStateChanged(boolean open) {
        // Reuses the connection handler, so the peer's screen going off shows the same toast as a
        // disconnect and stops the stream player.
        onConnectionChanged(open);
    }

    /**
     * 112/113: the peer's camera went on or off.
     */
    @Override
    public void onVideoStateChanged(boolean enabled) {
        onCameraLightChange(enabled);
    }

    /**
     * The control view's hang-up ends the share and starts a voice call.
     */
    @Override
    public void onHangup() {
        onSwitchToVoiceCall();
    }

    @Override
    public void onHideClicked() {
        dismissOverlay();
    }

    /**
     * Asks the peer, through signalling, to send a gift.
     */
    @Override
    public void onAskGift() {
        signalController().sendGiftRequest();
    }

    /**
     * Hides the control panel and reopens the voice call screen with the recover extra set, as a
     * new task because the context may be the application.
     */
    public void recoverVoiceCall() {
        hideControlPanel();
        Context activity = getActivityContext();
        activity.startActivity(new Intent(activity, VoiceCallActivity.class).putExtra("com.elnovio.im.RECOVER", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }



}

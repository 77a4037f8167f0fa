package com.elnovio.room.cinema;

import app.rtc.base.MultiCallManager;

import logging.Logger;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alvenor.ConnectionListener;
import app.alvenor.AlveNorManager;

import app.cinema.CinemaCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LabelItem;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.im.videocall.CallSecurityUtil;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.opensource.svgaplayer.SVGAImageView;

import app.dialog.ClickDelegate;
import app.dialog.TutorialDialog;

import signaling.CallEventListener;
import signaling.SignalingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.EmotionController;
import app.util.IntentLauncher;
import util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

public class CinemaPrivateActivity extends BasicActivity
        implements CinemaCallback
        , CinemaPlayerListener
        , MultiCallManager.CallMessageListener
        , MultiCallManager.CallStateListener
        , VideoPtpFragment.PtpFragmentListener
        , CinemaFragment.PlayListener
        , AlveNorManager.DataChannel
        , PtpAdapter.PtpVideoListener
        , View.OnClickListener {

    private ConnectionListener cameraHelper;
    private View contentView;
    private View coverLayout;
    private EditTextPreIme inputEdit;
    private View chatPanel;
    private View emptyView;
    private MessageAdapter chatAdapter;
    private CinemaPlayerLayout playerLayout;
    VisitorAdapter memberAdapter;

    private long startTime = 0;
    private int chargeDuration;

    private long lastAction;

    private boolean canExit;
    private long callBeginTime;

    private boolean frameCaptured;

    private CallEventListener callListener;

    private TimerTask chargeTimerTask;
    private Timer syncTimer;

    boolean isMicOn;
    boolean fromLocal;
    boolean isSharing;
    boolean isMirrored;
    boolean bufferingReported;

    private boolean hasStarted;
    private boolean autoPlayPending;
    private boolean isPtpEnabled;
    private boolean isRemoteReady;
    private boolean isAudioOn;
    private boolean isSeeking;
    private boolean isVibrating;

    AlveNorManager ptpManager;
    private VideoPtpFragment ptpAdapter;

    private long lastUpdateTime;
    private int focusIndex;

    long chargeTargetId;
    public String callId;
    private boolean initiator;


    private TextView countLabel;

    private View hostControls;

    private MediaPlayer ringPlayer;
    private Runnable deferredAction;

    private int audioMode;
    private CinemaModel cinemaModel;
    private boolean isFirstRun;
    private String pendingText;

    SignalingClient cinemaApi;
    long roomId;
    int callMode;

    private HashMap connectionMap;
    private HashMap pendingCalls;

    MultiCallManager rtcManager;

    private boolean cameraEnabled;
    int chargeSeconds;
    private TextView hintText2;
    private ClickDelegate menuPopup;
    long lastSyncTime;
    private long selfUserId;
    private int seatCount;
    boolean isFirstRun2;
    private Vibrator vibrator;
    private boolean chargeTimerStarted;
    private CinemaFragment pipHelper;
    private TutorialDialog dlnaDialog;
    private TutorialDialog modeDialog;
    private List memberList2;
    long bufferStart;
    private ImageView backgroundImage;
    private SVGAImageView giftAnimView;
    private ImageView cameraIcon2;
    private ImageView hostAvatar;
    private View closeButton2;
    private ImageView danmuButton;
    private ImageView danmakuIcon;
    private MovieModel movieModel;
    private TextView movieNameText;
    private ProgressCallback callback;
    private long lastCaptureTime;
    private EmotionController emotionBinder;
    private final int maxCount;
    long lastPing;
    CountDownTimer countDownTimer;

    @Override
    public void onDataChannelMessage(String msg) {
        VideoLog.debug("sloth-->ptp Cinema dataChannel onMsgFromDataChannel:" + msg);
        if (StringUtils.isEmpty(msg)) return;
        // Nothing is parsed for a null or empty message. Every message is logged in full before
        // parsing.
        JSONObject json = JSON.parseObject(msg);

        int type = json.getIntValue("type");
        // Only types 10001 to 10999 land here. subType is the last decimal digit; for 10093, 10093
        // % 10 = 3. Every type in this band returns here, so none of them reach ptpManager.
        if (type > 10000 && type < 11000) {
            int subType = type % 10;
            if (subType == 3) {
                // While isFirstRun is set, any type ending in 3 is treated as an order. After
                // that, only 10093 is; other types ending in 3 fall through to checkAndSendStart.
                if (isFirstRun || type == 10093) {
                    final CinemaOrderModel order = JSON.parseObject(msg, CinemaOrderModel.class);
                    // A userId of 0 means the order carries no top-level user id. The id is then
                    // taken from the nested "user" object.
                    if (order.getUserId() == 0) {
                        RoomMemberModel user = json.getObject("user", RoomMemberModel.class);
                        order.setUserId(user.getUserId());
                    }
                    // Parsing runs on the calling thread; only handleOrder is posted to the UI
                    // thread.
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            CinemaPrivateActivity.this.handleOrder(order);
                        }
                    });
                    return;
                }

                checkAndSendStart();
            }
            return;
        }

        // Types 1000 to 1200 inclusive go to the sync manager. Exceptions are caught so one bad
        // message does not escape this callback.
        if (type >= 1000 && type <= 1200) {
            try {
                if (ptpManager != null) {
                    ptpManager.handleDataChannelMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBinaryMessage(long peerId, byte[] data) {
        // Binary frames are passed on without the peerId. Exceptions stay inside this callback.
        try {
            if (ptpManager != null) {
                ptpManager.onBinaryMessage(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelPtpVideo(VideoPtpModel model, boolean fromSelf) {
        Logger.log("sloth-->ptp,  onDelPtpVideo: " + model.getName());
        if (fromSelf && ptpManager != null) {
            DebugLogger.logEvent("cinema_local_del_ptp_video");
            ptpManager.sendDeleteOneVideo(model);
        }
    }

    @Override
    public void onVideoCaptureError() {
        // Limits this toast to at most one every 6 s. The event is still logged every time.
        if (System.currentTimeMillis() - lastSyncTime > 6000L) {
            UiUtils.showToast(R.string.fl);
            lastSyncTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_video_error");
    }

    public void showModeDialog() {
        // The dialog is built only once. Its title comes from isMicOn at first build, so later mic
        // changes do not change it.
        if (this.modeDialog == null) {
            this.modeDialog = new TutorialDialog(this);
            List<String> items;
            items = new ArrayList<>();
            items.add(getString(R.string.Ve));
            items.add(getString(R.string.We));
            items.add(getString(R.string.Xe));

            this.modeDialog.setItems(items);
            this.modeDialog.setPositiveText(R.string.Yc);
            this.modeDialog.setNegativeListener((dialog, which) -> {
                dialog.dismiss();
            });
            int id = isMicOn ? R.string.Ue : R.string.Te;
            this.modeDialog.setTitle(String.format(getString(R.string.Se), getString(id)));
            this.modeDialog.setPositiveListener((d, w) -> {
                d.dismiss();
            });
        }
        this.modeDialog.show();
    }

    @Override
    public void onRemoteAudioState(long peerId, boolean enabled) {
        setMemberFlag(peerId, enabled);
    }

    public void showDlnaDialog() {
        DebugLogger.logEvent("cinema_dlna_click_course");
        if (this.dlnaDialog == null) {
            this.dlnaDialog = new TutorialDialog(this);
            this.dlnaDialog.setTitle(R.string.Ye);
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.Ze));
            items.add(getString(R.string.af));
            items.add(getString(R.string.bf));
            items.add(getString(R.string.cf));
            this.dlnaDialog.setItems(items);
            this.dlnaDialog.setPositiveText(R.string.ba);
            this.dlnaDialog.setNegativeListener((d, w) -> d.dismiss());
            this.dlnaDialog.setPositiveListener((d, w) -> {
                IntentLauncher.openUrl(CinemaPrivateActivity.this, AppConfig.castScreenUrl);
            });
        }
        this.dlnaDialog.show();
    }

    @Override
    public void onMemberRemoved(int index, RoomMemberModel member) {
        // Removing the current user shows a toast and closes this screen. Any other member goes
        // through the normal leave handling.
        UiUtils.runOnUi(() -> {
            if (member.getUserId() == selfUserId) {
                ToastUtils.show(R.string.wp);
                finish();
            } else {
                handleMemberLeave(member);
            }
        });
    }

    @Override
    public void onBackClick() {
        // In a shared room, before isFirstRun clears, this requests playback and does not leave.
        // Managers also set autoPlayPending, host rooms request without it, and everyone else only
        // gets a toast.
        if (!isPrivateRoom() && isFirstRun) {
            if (canManageRoom()) {
                requestPlay();
                autoPlayPending = true;
            } else if (isHostRoom()) {
                requestPlay();
            } else {
                ToastUtils.show(R.string.Nd);
            }
            return;
        }
        leaveRoom();
    }

    public void startPlayback() {
        if (this.playerLayout == null || !this.playerLayout.isPlaying()) {
            UiUtils.showToast(R.string.E2);
            return;
        }
        // In callMode 0, only a host room may start.
        if (callMode == 0 && !isHostRoom()) {
            UiUtils.showToast(R.string.G2);
            return;
        }
        this.prepareRoom();
        if (this.cinemaApi != null) {
            this.cinemaApi.sendRoomCommand(1, this.roomId);
        }
        this.showHintMessage(this.getString(R.string.F2));
    }

    @Override
    public void onProgressChanged3(long progress, long duration) {
        updatePlaybackProgress(progress, System.currentTimeMillis());
        // With a local source, the first progress callback reports the duration once, and
        // isSharing latches that. Later callbacks report progress instead. Both are cast to int,
        // so values above 2^31-1 ms (about 24.8 days) wrap.
        if (fromLocal && this.callListener != null && !isSharing) {
            this.callListener.reportDuration((int)duration);
            isSharing = true;
        } else if (fromLocal && this.callListener != null) {
            this.callListener.reportProgress((int)progress);
        }
    }

    @Override
    public void onVideosCleared() {
        if (ptpManager != null) {
            ptpManager.sendClearAll();
        }
    }

    public synchronized void startUpdateChargeStateTimer() {
        // The synchronized check keeps this to a single scheduled task. stopUpdateChargeStateTimer
        // never clears chargeTimerStarted, so this method starts the timer at most once per
        // activity instance.
        if (!chargeTimerStarted) {
            chargeTimerStarted = true;
            if (this.syncTimer == null) {
                this.syncTimer = new Timer();
            }
            if (this.chargeTimerTask != null) {
                this.chargeTimerTask.cancel();
                this.chargeTimerTask = null;
            }
            chargeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    VideoLog.info("sloth 对方状态: " + canExit + "  offlineTime: " + lastAction);
                    // The peer counts as gone only when lastAction is set (> 0) and is at least 10
                    // s old. This applies only while canExit is false.
                    if (!canExit && lastAction > 0 && System.currentTimeMillis() - lastAction >= 10 * 1000) {
                        VideoLog.info("sloth 对方离线超过10s, 准备退出房间...");
                        chargeDuration = VideoCallHelper.getSecondsSince(lastAction);
                        chargeSeconds = 0;
                        finishAfterDelay();
                    }

                    // startTime is incremented before canExit is checked, so it counts every tick.
                    // With a 5 s period, ticks 0, 6, 12 and so on match, which means a duration
                    // update every 30 s.
                    if (startTime++ % 6 == 0 && canExit) {
                        chargeDuration = VideoCallHelper.getElapsedSeconds();
                        VideoLog.info("sloth 当前时长:  " + chargeDuration + "秒");
                        // Only the initiator sends the post-paid update. Both sides send the
                        // charge duration, tagged 1 for initiator and 0 otherwise.
                        if (initiator)
                            VideoCallManager.updatePostPaidData(10, callBeginTime, chargeDuration);
                        VideoCallManager.updateChargeDuration(chargeDuration, callId, initiator ? 1 : 0);
                    }

                    //当前视频播放了5秒之后才开始检查
                    if (playerLayout != null && playerLayout.isPlaying() && playerLayout.getCurrentPosition() > 5000
                            && !frameCaptured) {
                        VideoLog.info("sloth 截取视频帧逻辑:  1. 当前正在播放");

                        // Frames are captured only for content whose owner id matches the
                        // logged-in user.
                        if (movieModel != null && movieModel.getUserId() > 0
                                && movieModel.getUserId() == SessionManager.getInstance().getUserId()) {
                            VideoLog.info("sloth 截取视频帧逻辑:  2. 当前内容为主播添加的");
                            // Capture needs three things: a required check for chargeTargetId,
                            // bufferState below minFrameRate, and at least pollIntervalMillis
                            // since the last capture.
                            if (CallSecurityUtil.isPushCheckRequired(chargeTargetId)
                                    && bufferState < CallSecurityUtil.minFrameRate
                                    && System.currentTimeMillis() - lastCaptureTime >= CallSecurityUtil.pollIntervalMillis) {
                                try {
                                    VideoLog.info("sloth 截取视频帧逻辑:  3. 满足截取规则");

                                    // The timestamp is set before the bitmap is taken. A null
                                    // bitmap or an exception still waits out the full interval.
                                    lastCaptureTime = System.currentTimeMillis();

                                    Bitmap bitmap = playerLayout.getCurrentBitmap();
                                    VideoLog.info("sloth 截取视频帧逻辑:  3. 满足截取规则 bitmap: " + bitmap);
                                    if (bitmap != null) {
                                        CallSecurityUtil.uploadBitmapForCheck(bitmap, SessionManager.getInstance().getUserId(), chargeTargetId,
                                                3, new CallSecurityUtil.CheckResultListener() {
                                                    @Override
                                                    public void onCheckResult(boolean pass) {
                                                        // Each failed check raises bufferState, but only
                                                        // when a callback is set. Once bufferState reaches
                                                        // minFrameRate, no further frames are captured.
                                                        if (!pass) {
                                                            if (callback != null) {
                                                                bufferState++;
                                                                callback.onProgress(bufferState);
                                                            }
                                                        } else {
                                                            Logger.log("sloth...uploadBitmapCheck...img is ok!");
                                                        }
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };
            // The initiator runs its first tick at once and others wait 2 s. After that, every
            // side ticks every 5 s.
            long delay = 2 * 1000;
            if (initiator) delay = 0;
            syncTimer.schedule(chargeTimerTask, delay, 5 * 1000);

            setProgressCallback(new ImageCheckCallback(this));
        }
    }

    @Override
    public void setSpeakerOn(boolean enabled) {
        Logger.log("sloth, WS server status: " + enabled);
        // Logs in again each time the connection reports up, using the current chat cookie.
        if (enabled) {
            if (cinemaApi != null) {
                cinemaApi.login(selfUserId, SlothChat.getInstance().getCookie());
            }
        }
    }

    @Override
    public void onAudioError() {
        // Limits this toast to one every 6 s, using its own timestamp.
        if (System.currentTimeMillis() - bufferStart > 6000L) {
            UiUtils.showToast(R.string.dl);
            bufferStart = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_audio_error");
    }

    @Override
    public void onHangUp() {
        VideoLog.info("sloth->Cinema  onLogin roomId:" + roomId);

        // The room is entered only for a positive roomId, but joinRoom runs either way.
        if (roomId > 0) {
            if (cinemaApi != null) {
                cinemaApi.enterRoom(1, roomId);
            }
        }
        joinRoom();
    }

    @Override
    public void onClose() {
        releaseResources();
    }

    @Override
    public void onChatMessage(int type, int mode, RoomMemberModel sender, String content) {
        appendChatMessage(type, sender, content);
    }

    public void stopUpdateChargeStateTimer() {
        try {
            VideoLog.info("sloth stopUpdateChargeStateTimer ");
            // The task and the timer are both cancelled and nulled, so a later start has to build
            // a fresh Timer.
            if (chargeTimerTask != null) {
                chargeTimerTask.cancel();
                chargeTimerTask = null;
            }
            if (syncTimer != null) {
                syncTimer.cancel();
                syncTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean getCreateNewContext() {
        return false;
    }

    @Override
    public void onPlayClick() {
        // Private rooms, or any room after the first run, play locally. Otherwise the current
        // position and wall-clock time are sent so peers can line up.
        if (isPrivateRoom() || !isFirstRun) {
            playerLayout.play();
        } else if (canManageRoom()) {
            sendPlaybackSync(playerLayout.getCurrentPosition(), System.currentTimeMillis());
            hasStarted = true;
        } else if (isHostRoom()) {
            sendPlaybackSync(playerLayout.getCurrentPosition(), System.currentTimeMillis());
        } else {
            ToastUtils.show(R.string.Nd);
            return;
        }
        // reportPlaying is sent once per activity. The isMirrored latch is shared with state 3 in
        // onPlaybackStateChanged.
        if (fromLocal && !isMirrored && this.callListener != null) {
            this.callListener.reportPlaying();
            isMirrored = true;
        }
    }

    public MediaPlayer getMediaPlayer() {
        if (this.ringPlayer == null) {
            this.ringPlayer = new MediaPlayer();
        }
        return this.ringPlayer;
    }

    @Override
    public void onHide() {
        releaseResources();
        try {
            if (pipHelper != null) {
                pipHelper.onDestroy();
                pipHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        VideoLog.info("sloth->Cinema sloth playState:  " + focusIndex + " state " + state);

        // State 2 reports buffering once and state 3 reports playing once, and only for a local
        // source.
        if (state == 2 && fromLocal && !bufferingReported && this.callListener != null) {
            this.callListener.reportBuffering();
            bufferingReported = true;
        }

        if (state == 3 && fromLocal && !isMirrored && this.callListener != null) {
            this.callListener.reportPlaying();
            isMirrored = true;
        }

        if (state == 4) {
            updateControlVisibility();
            coverLayout.setVisibility(View.VISIBLE);
        }

        // Private rooms only record the state; nothing is sent to others.
        if (isPrivateRoom()) {
            focusIndex = state;
            return;
        }
        // A 2→3 step runs at most one pending action, in priority order: remote-ready play
        // command, then broadcastStart, then restorePlaybackState. The flag it used is then
        // cleared.
        if (focusIndex == 2 && state == 3) {
            if (isRemoteReady) {
                sendPlayCommand(playerLayout.getCurrentPosition());
                hasStarted = true;
                isRemoteReady = false;
            } else if (isPtpEnabled) {
                broadcastStart();
                isPtpEnabled = false;
            } else if (isAudioOn) {
                restorePlaybackState();
                isAudioOn = false;
            }
        } else if (focusIndex == 3 && state == 2 && !isSeeking) {
            if (canManageRoom() || isHostRoom()) {
                sendSeekCommand(-1L, 0L);
                isRemoteReady = true;
            }
        }
        focusIndex = state;

        // isSeeking is cleared on reaching state 2, so only the first 3→2 after a seek is skipped.
        if (state == 2) {
            isSeeking = false;
        }
    }

    public Vibrator getVibrator() {
        if (this.vibrator == null) {
            this.vibrator = (Vibrator)this.getSystemService("vibrator");
        }
        return this.vibrator;
    }

    @Override
    public synchronized void onPeerError(long peerId, boolean available, String clientId) {
        VideoLog.info("sloth->Cinema onUserConnectionStatus userId:" + peerId + " connect:"
                + available + " connectionUUID: " + clientId);
        // connectionMap keeps the latest clientId for each peer. A disconnect carrying a different
        // clientId is stale and returns early, leaving the newer connection untouched.
        if (available) {
            connectionMap.put(peerId, clientId);
        } else {
            try {
                if (connectionMap != null && connectionMap.containsKey(peerId)) {
                    String currentClientId = (String) connectionMap.get(peerId);
                    if (currentClientId != null && !currentClientId.equals(clientId)) {
                        VideoLog.info("sloth->Cinema onUserConnectionStatus userId:" + peerId + " 需要释放的连接已经过期了"
                                + "currentClientID :" + currentClientId + " connectionUUID: " + clientId);
                        return;
                    }
                    connectionMap.remove(peerId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This records the latest availability for every non-stale event.
        pendingCalls.put(peerId, available);
        if (available) {
            onMemberConnected(peerId);
            // New connections get the current mute, remote audio and bitrate settings again.
            if (this.rtcManager != null) {
                this.rtcManager.setAudioMute(this.isVibrating);
                this.rtcManager.setRemoteAudioEnabled(this.cameraEnabled);
                this.rtcManager.setVideoBitrate(this.audioMode);
            }
        }
        if (this.cameraHelper != null) {
            this.cameraHelper.onConnectionStatusChanged(peerId, available);
            if (this.ptpAdapter != null) {
                this.ptpAdapter.updateP2PStatus(available);
            }
            updateMemberViews(false);
        }

        // The adapter refresh and the peer connection removal both run on the UI thread, in that
        // order.
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                memberAdapter.notifyDataSetChanged();
                if (!available) {
                    if (rtcManager != null) {
                        rtcManager.removePeerConnection(peerId);
                    }
                }
            }
        });
    }

    @Override
    public void onPtpVideo(VideoPtpModel modelk, boolean fromSelf, int index) {
        Logger.log("sloth-->ptp,  onPtpVideo: " + modelk.getName());
        // Only videos this user started with from_type 1 are added to the sync manager.
        if (ptpManager != null && fromSelf && modelk.getFrom_type() == 1) {
            DebugLogger.logEvent("cinema_local_start_ptp_video");
            ptpManager.addVideo(modelk);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.o;
    }

    @Override
    protected List myTitleBarMenus() {
        List items = new ArrayList();
        items.add(new LabelItem(R.drawable.i1));
        // callMode 0 and other modes get different second icons. The S icon is shown in any
        // positive mode, or in mode 0 when the current user owns the room.
        if (callMode == 0) {
            items.add(new LabelItem(R.drawable.T));
        } else {
            items.add(new LabelItem(R.drawable.h1));
        }
        if (callMode > 0) {
            items.add(new LabelItem(R.drawable.S));
        }
        if (callMode == 0 && cinemaModel != null && cinemaModel.getOwner() != null
                && cinemaModel.getOwner().getUserId() == selfUserId) {
            items.add(new LabelItem(R.drawable.S));
        }
        return items;
    }

    @Override
    public void onStopPtpVideo(VideoPtpModel model) {
        Logger.log("sloth-->ptp,  onStopPtpVideo: " + model.getName());
        if (ptpManager != null) {
            DebugLogger.logEvent("cinema_local_stop_ptp_video");
            ptpManager.stopVideo(model);
        }
    }

    public void copyMessage(int position, int action) {
        // Only action 1 copies. Any failure shows a different toast.
        if (action == 1) {
            try {
                SlothMsg msg = this.chatAdapter.getItem(position);
                ClipboardManager cmb = (ClipboardManager)
                        this.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", msg.getContent()));
                ToastUtils.show(R.string.r5);
            } catch (Exception e) {
                ToastUtils.show(R.string.q5);
            }
        }
    }

    @Override
    public void onHostChanged(int index, long newHostId) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                changeHost(newHostId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Invite results need both codes to be 101. Codes 102 to 104 with result 1 are handled the
        // same way.
        if (requestCode == 101 && resultCode == 101) {
            if (data.getExtras() != null) {
                inviteFriends(data.getExtras().getLongArray("friends"));
            }
        } else if (requestCode == 102 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            // fromLocal is cleared after playMovie, so a movie picked here sends no duration,
            // progress or state reports through callListener.
            this.fromLocal = false;
        } else if (requestCode == 103 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            this.fromLocal = false;
        } else if (requestCode == 104 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            this.fromLocal = false;
        }
    }

}

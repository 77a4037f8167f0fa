package com.elnovio.room.cinema;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.opensource.svgaplayer.SVGAImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.Logger;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import alvenor.PtpReceiveManager;
import alvenor.PtpSendManager;
import app.alvenor.AlveNorManager;
import app.rtc.base.MultiCallManager;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;
import app.util.VideoUrlChecker;

/**
 * Cinema private room: member management, movie playback, signalling and PTP sync.
 * 私密影院房间：管理成员、播放影片、处理信令和 PTP 同步。
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener,
        MultiCallManager.CallMessageListener, MultiCallManager.CallStateListener, VideoPtpFragment.PtpFragmentListener,
        CinemaFragment.PlayListener, AlveNorManager.StreamSink, PtpAdapter.OnItemChooseListener, View.OnClickListener {

    private View topBar;
    private CinemaCallController cameraManager;
    private View bottomBar;
    private TextView titleText;
    AlveNorManager ptpManager;
    private PtpReceiveManager.PtpReceiveCallback alveNorListener;
    private TextView hintText;
    private PtpSendManager.PtpSendCallback ptpProgressListener;
    MultiCallManager rtcManager;
    private SeekBar progressSeekBar;
    private RecyclerView visitorList;
    VisitorAdapter visitorAdapter;
    private SVGAImageView giftAnimView;
    private CinemaPlayerLayout playerLayout;
    private View ownerControls;
    private View hostControls;
    private View leftButton;
    private View cameraIcon;
    private View flipIcon;
    private CinemaModel cinemaModel;
    private TextView timeText;
    private TextView durationText;
    Handler handler;
    private ProgressCallback callback;
    private ImageView micButton;
    private long hostId;
    private ImageView cameraToggle;
    private ImageView speakerButton;
    private boolean isControlsShown;
    private ImageView chatButton;
    private boolean isRemoteReady;
    private ImageView shareButton;
    private View chatPanel;
    private View memberPanel;
    private View loadingView;
    private Runnable deferredAction;
    private final int maxCount;
    private int volumeLevel;
    int callMode;
    long chargeTargetId;
    private long selfUserId;
    private boolean cameraOpened;
    private boolean isStarted;
    private long callStartTime;
    private boolean isPtpMode;
    private HashMap pendingCalls;
    private boolean isVibrating;
    boolean chargeTimerStarted;
    boolean isPlaying;
    boolean isSharing;
    boolean isMirrored;
    boolean hasSynced;
    boolean adPending;
    private long lastCaptureTime;
    long lastFactoryErrorTime;
    long lastAdTime;
    long bufferStart;
    boolean inCall;
    public SimpleUser targetUser;
    int chargeSeconds;
    private boolean canExit;
    private long lastAction;
    private long chargeStartTime;
    private boolean isPtpEnabled;
    private int bufferState;
    private long lastSeekTime;
    int frameCount;
    long lastSyncTime;

    /**
     * Handle WebRTC signalling message.
     * 处理 WebRTC 信令消息。
     */
    @Override
    public void onRtcSignal(int signalType, RoomMemberModel args, MsgVideoCall msg) {
        // Signalling is handled only while isPtpMode is set. Otherwise the message is dropped and
        // only the error below is logged.
        if (isPtpMode) {
            switch (msg.getSignal_type()) {
                case 100:
                    // fromCanonicalForm("offer") yields SessionDescription.Type.OFFER. The SDP
                    // text is the raw message content.
                    SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msg.getContent());
                    VideoLog.info("sloth->Cinema on OFFER userId:" + args.getUserId());
                    // Messages with rtc_type 3 go to cameraManager. All other types go to
                    // rtcManager, keyed by sender id. When the target manager is null the message
                    // is dropped.
                    if (msg.getRtc_type() == 3) {
                        if (this.cameraManager != null) {
                            VideoLog.info("cinema camera on OFFER");
                            this.cameraManager.onRemoteSdp(offer, true, 3);
                            return;
                        }
                        return;
                    } else if (this.rtcManager != null) {
                        this.rtcManager.setRemoteDescription(msg.getSender_id(), offer);
                        return;
                    } else {
                        return;
                    }
                case 101:
                    SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), msg.getContent());
                    VideoLog.info("sloth->Cinema on ANSWER userId:" + args.getUserId());
                    if (msg.getRtc_type() == 3) {
                        if (this.cameraManager != null) {
                            VideoLog.info("cinema camera on ANSWER");
                            this.cameraManager.onRemoteSdp(answer, false, 3);
                            return;
                        }
                        return;
                    } else if (this.rtcManager != null) {
                        this.rtcManager.setRemoteDescription(msg.getSender_id(), answer);
                        return;
                    } else {
                        return;
                    }
                case 102:
                    JSONObject jSONObj = JSON.parseObject(msg.getContent());
                    // A candidate is built only when the JSON has all three keys sdp, sdpMid and
                    // sdpMLineIndex. Anything else is ignored.
                    if (jSONObj != null && jSONObj.containsKey("sdp") && jSONObj.containsKey("sdpMid") && jSONObj.containsKey("sdpMLineIndex")) {
                        IceCandidate candidate = new IceCandidate(jSONObj.getString("sdpMid"), jSONObj.getIntValue("sdpMLineIndex"), jSONObj.getString("sdp"));
                        VideoLog.info("sloth->Cinema on CANDIDATE userId:" + args.getUserId());
                        if (msg.getRtc_type() == 3) {
                            if (this.cameraManager != null) {
                                VideoLog.info("cinema camera on CANDIDATE");
                                this.cameraManager.sendIceCandidate(candidate, 3);
                                return;
                            }
                            return;
                        } else if (this.rtcManager != null) {
                            this.rtcManager.addRemoteIceCandidate(msg.getSender_id(), candidate);
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                case 103:
                    // The sender is stored as false in pendingCalls. bindHolder reads that value
                    // as the mute flag, so this member's mute icon becomes hidden on the next
                    // refresh.
                    this.pendingCalls.put(args.getUserId(), Boolean.valueOf(false));
                    UiUtils.post(new MemberRefreshTask(this, args));
                    return;
                case 104:
                    if (msg.getRtc_type() == 3) {
                        UiUtils.post(new VideoCallDialogTask(this, msg));
                        return;
                    }
                    VideoLog.info("sloth->Cinema on REQUEST userId:" + args.getUserId());
                    // The uuid returned by sendAudioResponse is stored with the relay info for
                    // this participant. If sending throws, the request is dropped after printing
                    // the trace.
                    try {
                        String uuid = sendAudioResponse(args.getUserId(), this.isPtpMode, msg.getFrelay(), msg.getRelay());
                        if (this.rtcManager != null) {
                            VideoLog.info("sloth->Cinema on REQUEST userId:" + args.getUserId() + " frelay: " + msg.getFrelay() + " relay: " + msg.getRelay());
                            this.rtcManager.storeParticipantInfo(args.getUserId(), msg.getFrelay(), msg.getRelay(), uuid);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 105:
                    VideoLog.info("sloth->Cinema sloth on RESPONSE userId:" + args.getUserId());
                    if (msg.getRtc_type() == 3) {
                        // For rtc_type 3, is_agree 1 turns the camera on and updates its toggle
                        // and views. Any other value only shows a message.
                        if (msg.getIs_agree() == 1) {
                            this.cameraOpened = true;
                            this.cameraToggle.setSelected(true);
                            updateCameraUi(true);
                            setCameraVisible(true);
                            return;
                        }
                        UiUtils.showMessage(R.string.x2);
                        return;
                    } else if (msg.getIs_agree() == 1 && this.rtcManager != null) {
                        VideoLog.info("sloth->Cinema on RESPONSE userId:" + args.getUserId() + " frelay: " + msg.getFrelay() + " relay: " + msg.getRelay());
                        // A response is deferred by 500 ms while isStarted is set or when it
                        // arrives within 500 ms of callStartTime. isStarted is cleared here, so
                        // later responses are deferred only by the time window. Example: with
                        // callStartTime 10000, a response at 10300 is deferred (300 < 500), while
                        // one at 10600 is posted at once.
                        if (this.isStarted || System.currentTimeMillis() - this.callStartTime < 500) {
                            this.isStarted = false;
                            // callStartTime is set only when it is not already positive, so the
                            // first stamp stays as the base for the 500 ms window.
                            if (this.callStartTime <= 0) {
                                this.callStartTime = System.currentTimeMillis();
                            }
                            UiUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // rtcManager is checked again when the task runs, because
                                        // the field may have changed during the 500 ms delay.
                                        if (CinemaPrivateActivity.this.rtcManager != null) {
                                            CinemaPrivateActivity.this.rtcManager.addPeerConnection(args.getUserId(), true, CinemaPrivateActivity.this.isVibrating, msg.getFrelay(), msg.getRelay(), msg.getUuid());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                            return;
                        }
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (CinemaPrivateActivity.this.rtcManager != null) {
                                        CinemaPrivateActivity.this.rtcManager.addPeerConnection(args.getUserId(), true, CinemaPrivateActivity.this.isVibrating, msg.getFrelay(), msg.getRelay(), msg.getUuid());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
        VideoLog.error("sloth->Cinema  收到rtc信令，但用户关闭语音。 userId:" + args.getUserId());
    }

    /**
     * Handle member in/out event.
     * 处理成员进出事件。
     */
    @Override
    public void onMemberInOut(int room_people_count, final RoomMemberModel member, long room_fortune_count, final boolean inRoom, boolean disconnect) {
        if (member != null) {
            VideoLog.info("sloth->Cinema onSomeoneInOut:" + inRoom + "  id:" + member.getUserId());
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (inRoom) {
                        // The charge timer starts only during a call, and only when the member
                        // entering is chargeTargetId. lastAction is reset to 0 before the timer
                        // starts.
                        if (CinemaPrivateActivity.this.inCall && CinemaPrivateActivity.this.chargeTargetId == member.getUserId()) {
                            CinemaPrivateActivity.this.canExit = true;
                            VideoCallHelper.markStartTime();
                            CinemaPrivateActivity.this.lastAction = 0;
                            CinemaPrivateActivity.this.startUpdateChargeStateTimer();
                        }
                        CinemaPrivateActivity.this.addMember(member);
                    } else {
                        CinemaPrivateActivity.this.removeMember(member);
                    }
                    // The peer connection is removed only on leave, after the member has been
                    // taken off the list.
                    if (!inRoom && CinemaPrivateActivity.this.rtcManager != null) {
                        CinemaPrivateActivity.this.rtcManager.removePeerConnection(member.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Choose a PTP video item to play.
     * 选择要播放的点对点视频项目。
     */
    @Override
    public void onChooseItem(VideoPtpModel ptpModel, boolean isOwner) {
        Logger.log("sloth-->ptp,  onChooseItem: " + ptpModel.getName());
        DebugLogger.logEvent("cinema_local_click_video");
        if (ptpModel.canPlayVideo(isOwner)) {
            DebugLogger.logEvent("cinema_local_play_video");
            MovieModel movieModel = new MovieModel();
            movieModel.setName(ptpModel.getName());
            movieModel.setUrl(ptpModel.getSlice_path());
            movieModel.setPushWallDes(ptpModel.getUuid());
            movieModel.setTime(System.currentTimeMillis());
            movieModel.setR_id("local_video");
            // Playback flags are cleared before choosing a path, so no state carries over from the
            // previous movie.
            this.isPlaying = false;
            this.isMirrored = false;
            this.hasSynced = false;
            this.isSharing = false;
            // A trans_status of 8 plays the movie directly. Any other status publishes it with
            // false.
            if (ptpModel.getTrans_status().intValue() == 8) {
                playMovie(movieModel);
                return;
            }
            publishMovie(movieModel, false);
            return;
        }
        // A video that cannot be played shows a different toast for the owner than for others.
        ToastUtils.showToast(isOwner ? R.string.C1 : R.string.N1);
    }

    /**
     * Callback for audio factory error.
     * 音频工厂错误回调。
     */
    @Override
    public void onFactoryError() {
        // The message shows at most once per 6000 ms, but the event is logged on every error.
        // Example: errors at 0 s, 3 s and 7 s show the message at 0 s and 7 s.
        if (System.currentTimeMillis() - this.lastFactoryErrorTime > 6000) {
            UiUtils.showMessage(R.string.el);
            this.lastFactoryErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_factory_error");
    }

    /**
     * Initialize PTP sync manager.
     * 初始化 PTP 同步管理器。
     */
    public void initPtp() {
        // The manager is set as sync controller, then as data channel sink, and only then given
        // its listener.
        ptpManager = new AlveNorManager(chargeTargetId, this);
        setSyncController(ptpManager);
        ptpManager.setDataChannel(this);
        ptpManager.setListener(new AlveNorManager.PtpListener() {
            @Override
            public void onVideoReady(VideoPtpModel model, int resultCode) {
                Logger.log("sloth-->ptp, UI回调，直投/接收 结果成功/失败，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(false);
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(CinemaPrivateActivity.this.getString(R.string.o2), new Object[]{model.getName()}));
                CinemaPrivateActivity cinemaPrivateActivity = CinemaPrivateActivity.this;
                // A resultCode of 1 appends the p2 string. Any other value appends q2.
                sb.append(resultCode == 1 ? cinemaPrivateActivity.getString(R.string.p2) : cinemaPrivateActivity.getString(R.string.q2));
                cinemaPrivateActivity.showHint(sb.toString());
            }

            @Override
            public void onProgress(VideoPtpModel model, int progress) {
                Logger.log("sloth-->ptp, UI回调，当前 直投/接收的进度，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(false);
            }

            @Override
            public void onAgreeAcked(VideoPtpModel model) {
                Logger.log("sloth-->ptp, UI回调，对方请求直投过来一个视频，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(true);
                CinemaPrivateActivity.this.showHint(String.format(CinemaPrivateActivity.this.getString(R.string.j2), new Object[]{model.getName()}));
            }

            @Override
            public void onStateChanged(int currentState) {
                Logger.log("sloth-->ptp, UI回调，当前状态更新，currentState： " + currentState);
                CinemaPrivateActivity.this.refreshPtpUi(false);
            }

            @Override
            public void onStopped() {
                Logger.log("sloth-->ptp, UI回调，同步列表成功，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(true);
                CinemaPrivateActivity.this.showHint(CinemaPrivateActivity.this.getString(R.string.n2));
            }

            @Override
            public void onStopAcked(VideoPtpModel model) {
                Logger.log("sloth-->ptp, UI回调，对方停止直投一个视频，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(false);
                CinemaPrivateActivity.this.showHint(String.format(CinemaPrivateActivity.this.getString(R.string.m2), new Object[]{model.getName()}));
            }

            @Override
            public void onDeleteOneAcked() {
                Logger.log("sloth-->ptp, UI回调，对方清理了一个直投内容，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(true);
            }

            @Override
            public void onDeleteAllAcked() {
                Logger.log("sloth-->ptp, UI回调，对方清理了分享列表，需要更新...");
                CinemaPrivateActivity.this.refreshPtpUi(true);
                CinemaPrivateActivity.this.showHint(CinemaPrivateActivity.this.getString(R.string.Y1));
            }
        });
        this.alveNorListener = new TransferProgressListener(this);
        this.ptpProgressListener = new PtpSendManager.PtpSendCallback() {
            @Override
            public void onProgress(VideoPtpModel model, int result, long size) {
                // The UI refreshes only when the model's stored progress is greater than the
                // reported result.
                if (model.getTrans_progress().intValue() > result) {
                    CinemaPrivateActivity.this.refreshPtpUi(false);
                }
            }

            @Override
            public void onResult(VideoPtpModel model, int result) {
                CinemaPrivateActivity.this.refreshPtpUi(false);
            }
        };
        // These listeners are added to the shared send and receive managers. Each call to initPtp
        // adds a new pair.
        PtpSendManager.getInstance().addListener(this.ptpProgressListener);
        PtpReceiveManager.getInstance().addListener(this.alveNorListener);
    }

    /**
     * Send a text message over signalling channel.
     * 通过信令通道发送文本消息。
     */
    @Override
    public boolean sendText(String msg) {
        Logger.log("sloth-->ptp, type: " + this.callMode + " targetId: " + this.chargeTargetId + "  sendSignalStr: " + msg);
        // Returns false without sending unless rtcManager exists, callMode is 1 and chargeTargetId
        // is positive.
        if (this.rtcManager == null || this.callMode != 1 || this.chargeTargetId <= 0) {
            return false;
        }
        return this.rtcManager.sendTextMessage(msg, this.chargeTargetId);
    }

    @Override
    public void onVideoSelected(final String name, final String videoPath) {
        DebugLogger.logEvent("cinema_choose_network_movie");
        try {
            // When the host passes isAllowedHost, only the toast and hint appear and nothing
            // plays. A URL that fails to parse skips this check, and the movie is played.
            if (VideoUrlChecker.isAllowedHost(new URL(videoPath).getHost())) {
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.t2);
                        CinemaPrivateActivity.this.showHint(String.format(CinemaPrivateActivity.this.getString(R.string.u2), new Object[]{name}));
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final MovieModel movieModel = new MovieModel();
        movieModel.setName(name);
        movieModel.setUrl(videoPath);
        movieModel.setTime(System.currentTimeMillis());
        movieModel.setR_id(CinemaModel.DLAN_TAG);
        // Playback flags are cleared before the new movie starts, so no state carries over from
        // the previous one.
        this.isPlaying = false;
        this.isMirrored = false;
        this.hasSynced = false;
        this.isSharing = false;
        this.adPending = true;
        playMovie(movieModel);
    }

    @Override
    public void onAudioRecordError() {
        // Throttled like onFactoryError, but with bufferStart as the timestamp: at most one
        // message per 6000 ms, with the event logged every time.
        if (System.currentTimeMillis() - this.bufferStart > 6000) {
            UiUtils.showMessage(R.string.dl);
            this.bufferStart = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_record_error");
    }

    @Override
    public void onCallResponse(int code) {
        // Only code 1 resets the call state. Other codes are ignored.
        if (code == 1) {
            resetCallState();
            showHint(getString(R.string.H2));
        }
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public class VisitorAdapter extends RecyclerView.Adapter {
        private List members = new ArrayList<>();

        public void bindHolder(final VisitorHolder holder, int position) {
            // A position past the end of the list leaves the holder as it was instead of throwing.
            if (position <= this.members.size() - 1) {
                final RoomMemberModel member = (RoomMemberModel) this.members.get(position);
                if (member != null) {
                    boolean isMuted;
                    // Members missing from pendingCalls count as not muted. Only Boolean values
                    // are stored in the map, so the cast holds.
                    if (CinemaPrivateActivity.this.pendingCalls.containsKey(Long.valueOf(member.getUserId()))) {
                        isMuted = ((Boolean) CinemaPrivateActivity.this.pendingCalls.get(Long.valueOf(member.getUserId()))).booleanValue();
                    } else {
                        isMuted = false;
                    }
                    holder.muteIcon.setVisibility(isMuted ? 0 : 8);
                    holder.avatar.setImageUrl(member.getHeadIcon());
                    // The remove icon shows only when the current user owns the cinema and the
                    // member is neither the current user nor hostId. It is hidden whenever
                    // cinemaModel is null.
                    if (CinemaPrivateActivity.this.cinemaModel == null || CinemaPrivateActivity.this.selfUserId != CinemaPrivateActivity.this.cinemaModel.getOwner().getUserId()) {
                        holder.removeIcon.setVisibility(8);
                    } else if (member.getUserId() != CinemaPrivateActivity.this.selfUserId && member.getUserId() != CinemaPrivateActivity.this.hostId) {
                        holder.removeIcon.setVisibility(0);
                    } else {
                        holder.removeIcon.setVisibility(8);
                    }
                    // The listener is replaced on every bind, so a recycled holder always acts on
                    // the member at its current position.
                    holder.removeIcon.setOnClickListener(view -> VisitorAdapter.this.getActivity().confirmRemoveMember(member));
                }
            }
        }

        @Override
        public VisitorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VisitorHolder(LayoutInflater.from(CinemaPrivateActivity.this).inflate(R.layout.t1, null, false));
        }

        public void updateMembers(final List<RoomMemberModel> items) {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty list leaves the current members and the deferred task
                    // unchanged. notifyDataSetChanged still runs.
                    if (items != null && items.size() > 0) {
                        // Iteration runs over a copy, so later changes to the caller's list do not
                        // affect this pass.
                        List<RoomMemberModel> newMembers = new ArrayList<>(items);
                        VisitorAdapter.this.members.clear();
                        for (RoomMemberModel member : newMembers) {
                            // Duplicates are dropped using RoomMemberModel equality, keeping the
                            // first occurrence in order.
                            if (!VisitorAdapter.this.members.contains(member)) {
                                VisitorAdapter.this.members.add(member);
                                VideoLog.debug("cinema VisitorAdapter add " + JSON.toJSONString(member));
                            }
                        }
                        // The 30000 ms deferred task is scheduled only when there are at least two
                        // members, no task is pending and the "newbie_task_cinema" preference is
                        // empty. Any other update cancels a pending task, including a second
                        // update with two or more members. Example: an update with 2 members
                        // schedules the task, and the next update cancels it.
                        if (VisitorAdapter.this.members.size() >= 2 && VisitorAdapter.this.getActivity().deferredAction == null && StringUtils.isEmpty(PrefsStore.getString("newbie_task_cinema"))) {
                            VisitorAdapter.this.getActivity().deferredAction = new PlayerTickTask(VisitorAdapter.this);
                            UiUtils.postDelayed(VisitorAdapter.this.getActivity().deferredAction, 30000);
                        } else {
                            try {
                                if (VisitorAdapter.this.getActivity().deferredAction != null) {
                                    UiUtils.cancel(VisitorAdapter.this.getActivity().deferredAction);
                                    VisitorAdapter.this.getActivity().deferredAction = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    VisitorAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.members.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VisitorHolder) holder, position);
        }

        private CinemaPrivateActivity getActivity() {
            return CinemaPrivateActivity.this;
        }

        class VisitorHolder extends RecyclerView.ViewHolder {
            private WebImageView avatar;
            private ImageView muteIcon;
            private ImageView removeIcon;

            public VisitorHolder(View itemView) {
                super(itemView);
                this.avatar = (WebImageView) itemView.findViewById(R.id.z4);
                this.avatar.setMaxBitmapSize(UiUtils.dp(40));
                this.avatar.setCircleMode(true, 0);
                this.muteIcon = (ImageView) itemView.findViewById(R.id.x4);
                this.removeIcon = (ImageView) itemView.findViewById(R.id.y4);
            }
        }
    }

    class MessageAdapter extends BaseAdapter {
        List messages = new ArrayList<>();

        @Override
        public SlothMsg getItem(int i) {
            return (SlothMsg) this.messages.get(i);
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            SlothMsg message = getItem(position);
            Configuration mConfiguration = CinemaPrivateActivity.this.getResources().getConfiguration();
            // Orientation 2 is ORIENTATION_LANDSCAPE. In landscape every message uses type 2,
            // whatever its send direction.
            if (mConfiguration.orientation == 2) {
                return 2;
            }
            if (message.getIsSend().intValue() == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SlothMsg msg = getItem(i);
            // A recycled view keeps its holder from the tag. This relies on the adapter passing
            // only views of the same type.
            if (view == null) {
                MessageHolder holder = new MessageHolder();
                int type = getItemViewType(i);
                if (type == 2) {
                    view = View.inflate(CinemaPrivateActivity.this, R.layout.m1, null);
                } else if (type == 1) {
                    view = View.inflate(CinemaPrivateActivity.this, R.layout.o1, null);
                } else {
                    view = View.inflate(CinemaPrivateActivity.this, R.layout.n1, null);
                }
                holder.imageView = (WebImageView) view.findViewById(R.id.U2);
                holder.imageView.setMaxBitmapSize(UiUtils.dp(40));
                holder.imageView.setCircleMode(true, 0);
                holder.contentText = (TextView) view.findViewById(R.id.W2);
                holder.nameText = (TextView) view.findViewById(R.id.V2);
                view.setTag(holder);
            }
            MessageHolder holder2 = (MessageHolder) view.getTag();
            // The name is hidden for the current user's own messages. It is also hidden when
            // callMode is 1 and the talker id is positive.
            if ((CinemaPrivateActivity.this.callMode != 1 || msg.getTalkerId() <= 0) && CinemaPrivateActivity.this.selfUserId != msg.getTalkerId().longValue()) {
                holder2.nameText.setVisibility(0);
                holder2.nameText.setText(msg.getTalkerName());
            } else {
                holder2.nameText.setVisibility(8);
            }
            // Visibility is set on both paths because a recycled view may still show the previous
            // message's image.
            if (StringUtils.isEmpty(msg.getImgPath())) {
                holder2.imageView.setVisibility(8);
                holder2.contentText.setText(TextEmojiParser.parse(CinemaPrivateActivity.this, msg.getContent()), TextView.BufferType.SPANNABLE);
                return view;
            }
            holder2.imageView.setVisibility(0);
            holder2.imageView.setImageUrl(msg.getImgPath());
            holder2.contentText.setText(TextEmojiParser.parse(CinemaPrivateActivity.this, msg.getContent()), TextView.BufferType.SPANNABLE);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values getItemViewType returns (0, 1 and 2), or recycled views
            // could come back with the wrong layout.
            return 3;
        }

        class MessageHolder {
            TextView contentText;
            TextView nameText;
            WebImageView imageView;
        }
    }
}

/*
 * Runs a room where members watch one video in step, chat, send gifts and can talk over a WebRTC
 * voice mesh; intent type 3 adds a paid one-to-one call in front of it. onCreate reads the mode
 * and either shows the call controller or calls setupRoom, which connects the SignalingClient.
 * Room info leads to joinRoom on the server, and join code 0 leads to onRoomJoined, which fills
 * memberList, starts clock sync and asks every other member for a voice link. Playback orders
 * leave through dispatchCommand, over the data channel when every target peer is reachable and
 * over the websocket otherwise. They come back into dealWithOrder, which seeks, pauses, schedules
 * play at a server time converted with clockOffset, or nudges the speed, and onHeartbeat sets
 * clockOffset only after three matching round trips.
 */
package com.elnovio.room.cinema;

import adconfig.RewardAdManager;
import app.alvenor.PtpReceiveManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.alvenor.AlveNorManager;
import app.alvenor.ConnectionListener;
import sync.SendWindow;
import app.alvenor.SliceUploader;
import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;
import app.dialog.ListMenu;
import app.dialog.MessageDialog2;
import app.dialog.OptionInputDialog;
import app.dialog.TutorialDialog;
import app.messaging.EventNotifier;
import app.rtc.base.RtcCallManager;
import app.rtc.base.SignalingListener;
import app.util.DialogHelper;
import app.util.EmotionController;
import app.util.IntentLauncher;
import app.util.KeyboardWatcher;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.ToastUtils;
import app.util.VideoLog;
import app.util.VideoUrlChecker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyranor.video.utils.FastBlur;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LabelItem;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.activity.ImChatVideoActivity;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.service.VideoCallService;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.im.videocall.CallSecurityUtil;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.cinema.select.CinemaSelectActivity;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.floatwindow.RoundOutlineProvider;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.videoplayer.newexoplayer.ExoBitrateConfig;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ivideo.security.SecurityUtils;
import app.call.CallSignalListener;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import app.util.FileUtils;
import filter.WordFilter;
import giftqueue.GiftQueueItem;
import imaging.BitmapUtils;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import logging.Logger;
import media.RingtoneHelper;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import permission.PermissionRationaleInterceptor;
import sheet.ActionSheet;
import signaling.SignalingClient;
import dlna.ScreenShareManager;
import filter.TextFilter;
import util.UiUtils;

/**
 * The activity is itself the listener for the signalling client, the player, the voice mesh, the
 * PTP fragment and the data channel. Many of those callbacks arrive off the main thread and hop
 * over with UiUtils before they touch views or the adapters.
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener, View.OnClickListener, RtcCallManager.CallStateListener, RtcCallManager.CallMessageListener, VideoPtpFragment.PtpFragmentListener, CinemaFragment.PlayListener, AlveNorManager.DataChannel, PtpAdapter.ConnectionListener {


    public interface OnActionListener {
        void onAction(int value);
    }

    /**
     * The what-code uiHandler reacts to. onResume posts it with a 2 second delay, and the handler
     * refreshes the screen-share manager only while handlerActive is true.
     */
    static int cinemaMsgCode = 100;
    /**
     * Set in onResume and cleared in onPause, so a delayed refresh message that lands while the
     * activity is paused does nothing. It is static, so every instance of this activity shares it.
     */
    private static boolean handlerActive;
    private View topBarView;
    private CinemaCallController callHelper;
    private View bottomBarView;
    private RelativeLayout videoLayout;
    private CinemaFragment cinemaFragment;
    private View loadingView;
    private TextView titleText;
    AlveNorManager alveNorManager;
    private TextView timeText;
    private TextView durationText;
    private RelativeLayout progressLayout;
    private SeekBar brightnessSeekBar;
    RtcCallManager rtcManager;
    private boolean isPtpEnabled;
    private RelativeLayout volumeLayout;
    private FrameLayout ptpContainer;
    private SeekBar volumeSeekBar;
    private SignalingListener signalingListener;
    private VideoPtpFragment ptpFragment;
    private RecyclerView memberRecycler;
    private RecyclerView giftRecycler;
    VisitorAdapter memberAdapter;
    private Timer syncTimer;
    private ListMenu menuPopup;
    private TimerTask syncTask;
    private GiftSelectFragment giftSelectFragment;
    private ActionSheet actionSheet;
    Handler uiHandler;
    private MemberSelectFragment memberSelectFragment;
    private ListView messageListView;
    FrameLayout callContainer;
    private ListView floatingMessageListView;
    CinemaCallControllerFrag callController;
    private MessageAdapter messageAdapter;
    private ImageView callButton;
    private View inputPanel;
    private EditTextPreIme inputEdit;
    private EmotionLayout emotionLayout;
    private int memberCount;
    private EmotionController emotionController;
    private boolean isCallConnected;
    private boolean isCalling;
    private boolean waitingForStart;
    private SVGAImageView giftAnimView;
    boolean isDlnaMovie;
    boolean isLocalMovie;
    boolean isOnlineMovie;
    boolean isHistoryMovie;
    boolean dmrEnabled;
    boolean dmrStatusReceived;
    boolean dmrRetryDisabled;
    int volumeLevel2;
    private Runnable hideControlsRunnable;
    private GiftView giftView;
    ImageView giftIcon;
    private CinemaPlayerLayout playerLayout;
    CountDownTimer countDownTimer;
    SignalingClient cinemaApi;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private ScreenShareManager callListener;
    /**
     * Room id used by every signalling call. In the public room it comes from the intent extra
     * room_id, which is 0 when missing, and onHangUp asks for room info only when it is above 0.
     */
    long roomId;
    private Timer chargeTimer;
    private TimerTask chargeTimerTask;
    private ImageView coverImage;
    private CinemaModel cinemaModel;
    private View coverView;
    private TextView hintText;
    private MovieModel currentMovie;
    private TextView movieNameText;
    private ImageView playButton;
    Handler mainHandler;
    private OnActionListener actionListener;
    private ImageView pauseButton;
    private TutorialDialog guideDialog;
    private ImageView fullscreenButton;
    private long lastSeekTime;
    private TutorialDialog tipDialog;
    private ImageView cameraToggle;
    private ImageView micToggle;
    private boolean isPaused;
    private ImageView speakerToggle;
    private boolean isBuffering;
    private ImageView giftButton;
    private boolean isPrepared;
    /**
     * Server clock minus local clock in milliseconds, set by onHeartbeat. toLocalClock adds it and
     * toLocalTime subtracts it. It stays 0 until a consistent sync, and adjustSpeedToSync does
     * nothing while it is 0.
     */
    private long clockOffset;
    private View menuView;
    private boolean isCompleted;
    private long lastProgressTime;
    private View shareView;
    private boolean isSeeking;
    private View chatView;
    private View settingView;
    private View exitView;
    private Runnable syncRunnable;
    private final int seatLimit;
    private int brightness;
    private int volume;
    /**
     * Local id for outgoing chat from sendTextMessage. The same value goes on the local row and on
     * the sent message and is then incremented, so ids start at 0 for each activity.
     */
    private long nextMessageId;
    /**
     * Read from the intent extra type. 0 is the public room, any value above 0 opens the picker as
     * a private cinema, and 3 is the paid call that starts with the call controller. Several
     * branches test for exactly 1, such as PTP traffic and the extra panel.
     */
    int callMode;
    private boolean isFullScreen;

    private long startTime = 0;
    private String movieUrl;
    private boolean joined;
    private List<RoomMemberModel> memberList;
    private int seatCount;
    private int retryCount;
    private long selfUserId;
    /**
     * Starts true. onControllerVisibilityChanged and join code 1016 change it. While it is true,
     * seeks and play clicks in a shared room go through the room instead of acting only on the
     * local player.
     */
    private boolean isFirstRun;
    private boolean hasStarted;
    private final int roomType;
    private boolean isVideoShown;
    private int layoutMode;
    long partnerId;
    boolean autoPlay;
    private long lastSyncTime;
    private boolean isForeground;
    private HashMap progressMap;
    private HashMap readyMap;
    private boolean isMuted;
    private boolean isLocked;
    private boolean isControlsShown;
    private boolean isRemoteReady;
    private int selectedIndex;
    /**
     * Speed last applied by adjustSpeedToSync, which keeps it between 0.9 and 1.1. A new value
     * closer than 0.02 to this one is not applied.
     */
    private float playSpeed;
    boolean isMicOn;
    boolean isSpeakerOn;
    boolean destroyed;
    boolean isMirrored;
    boolean isPlaying;
    boolean isSharing;
    boolean isScreenOn;
    boolean isPipMode;
    private long lastClickTime;
    long callBeginTime;
    long callConnectTime;
    long callEndTime;
    private List giftQueue;
    /**
     * Delay in milliseconds before the next clock-sync round after a failed one. It starts at 20
     * and onHeartbeat doubles it on each failure.
     */
    private long syncInterval;
    /**
     * Counts clock-sync attempts for onHeartbeat, starting at 1. When a failure pushes it past 8,
     * retries stop and a toast is shown.
     */
    private int chargeCount;
    private long lastGiftTime;
    /**
     * Set in onRoomJoined when the owner joins a room that already has a movie. The next in-sync
     * check in adjustSpeedToSync sends notifyRoom once and clears it.
     */
    private boolean isHost;
    /**
     * Reconnect attempts per user id. increaseUserCount adds one per attempt, and
     * checkP2pConnection stops scheduling a member once the count is above 10. A connected report
     * clears that member's entry.
     */
    private HashMap<Long, Integer> userCounts;
    /**
     * Local time at which each member was added through addMember. checkP2pConnection waits 10
     * seconds after that before it tries to reconnect the member.
     */
    private HashMap<Long, Long> memberJoinTimes;
    /**
     * Peer id to the flag from onRemoteAudioState. isAllConnected only checks that a key exists,
     * so a peer reported with false still counts as reachable for the data channel.
     */
    private HashMap extraMap;
    boolean callStarted;
    private boolean isReady;
    /**
     * Partner user id from the intent extra target_id. onCreate finishes a private mode without a
     * positive value. It is also the only peer that binary and text PTP traffic goes to.
     */
    long chargeTargetId;
    private boolean chargeStopped;
    public SimpleUser currentUser;
    public SSWallRuleModel wallRule;
    public String callId;
    private boolean initiator;
    /**
     * Seconds value passed to stopChargeDuration. It starts at -1 and is set to 0 when the call
     * times out or the partner stays offline.
     */
    int chargeSeconds;
    /**
     * Last charged duration in seconds, refreshed by the charge timer. onDestroy reports it when
     * charging has not already stopped.
     */
    private int chargeDuration;
    /**
     * While true, the charge timer reports the duration and skips the offline check. Both are only
     * needed once the partner is in the room, where onRoomJoined or onMemberInOut set it.
     */
    private boolean canExit;
    private boolean isStarted;
    private long pauseTime;
    private long resumeTime;
    private boolean isAutoPlay;
    private int retryTimes;
    private long lastHeartbeatTime;
    int syncCount;
    long syncTime;
    int readyCount;
    long readyTime;

    /**
     * Only sets defaults; views and intent extras are read in onCreate. selfUserId is read from
     * the session here, so the session must already hold the user when the activity is built.
     */
    public CinemaPrivateActivity() {
        seatLimit = 6;
        brightness = 50;
        volume = 50;
        nextMessageId = 0L;
        callMode = 0;
        isFullScreen = false;
        startTime = 0L;
        movieUrl = null;
        joined = false;
        memberList = new ArrayList<>();
        seatCount = 2;
        retryCount = 0;
        selfUserId = SessionManager.getInstance().getUserId();
        isFirstRun = true;
        hasStarted = false;
        roomType = 1;
        isVideoShown = false;
        layoutMode = 0;
        partnerId = 0L;
        autoPlay = true;
        lastSyncTime = 0L;
        isForeground = true;
        progressMap = new HashMap<>();
        readyMap = new HashMap<>();
        isMuted = false;
        isLocked = false;
        isControlsShown = true;
        isRemoteReady = false;
        selectedIndex = -1;
        playSpeed = 1.0F;
        isMicOn = false;
        isSpeakerOn = false;
        destroyed = false;
        isMirrored = false;
        isPlaying = false;
        isSharing = false;
        isScreenOn = false;
        isPipMode = false;
        lastClickTime = 0L;
        callBeginTime = 0L;
        callConnectTime = 0L;
        callEndTime = 0L;
        giftQueue = new ArrayList<>();
        syncInterval = 20L;
        chargeCount = 1;
        lastGiftTime = 0L;
        isHost = false;
        userCounts = new HashMap<>();
        memberJoinTimes = new HashMap<>();
        extraMap = new HashMap<>();
        callStarted = false;
        isReady = true;
        chargeTargetId = 0L;
        chargeStopped = false;
        currentUser = null;
        wallRule = null;
        callId = null;
        initiator = false;
        chargeSeconds = -1;
        chargeDuration = 0;
        canExit = true;
        isStarted = false;
        pauseTime = 0L;
        resumeTime = 0L;
        isAutoPlay = false;
        retryTimes = 0;
        lastHeartbeatTime = 0L;
        syncCount = 0;
        syncTime = 0L;
        readyCount = 0;
        readyTime = 0L;
    }

    /**
     * True only when the room's permission value is 0 and there are exactly two members. Many sync
     * paths branch on it before they send. For example, three members give false even with
     * permission 0.
     */
    private boolean canManageRoom() {
        return cinemaModel != null && cinemaModel.getPermission() == 0 && memberCount == 2;
    }

    /**
     * volume runs from 0 to 100, from the seek bar or the default of 50, and the player takes 0 to
     * 1, so 50 becomes 0.5.
     */
    private void applyVolume() {
        if (playerLayout != null) {
            playerLayout.setVolume(volume / 100.0F);
        }
    }

    /**
     * Entry point after onCallAccepted in the paid call. It shows the hang-up button and resets
     * the call start mark. setupRoom runs last, so the room connection starts only after the call
     * UI is in place.
     */
    final void initRoomView() {
        resetPlayFlags();
        showTitle();
        callButton.setVisibility(View.VISIBLE);
        // Hang-up asks for confirmation first; the positive button finishes through
        // FinishOnClickListener and the negative one does nothing.
        callButton.setOnClickListener(v -> {
            MessageDialog2 dialog = new MessageDialog2(CinemaPrivateActivity.this);
            dialog.setTitle(R.string.r3);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setPositiveButton(R.string.Yc, new FinishOnClickListener(CinemaPrivateActivity.this));
            dialog.setNegativeButton(R.string.j0, new NoOpClickListener(CinemaPrivateActivity.this));
            dialog.setCancelable(true);
            dialog.show();
        });
        VideoCallHelper.resetStartTime();
        VideoCallManager.setState(3);
        // Registers the overdue callback for this call; onDestroy sets it back to null when a call
        // was running.
        EventNotifier.getInstance().setOverdueCallback(new ReturnToRoomCallback(this));
        setupRoom();
    }

    /**
     * Asks one member for a voice link with signal 104 and no rtc_type 3, which the receiver's
     * onVideoCall answers through sendAudioResponse. frelay carries this side's relay type only
     * when the mesh exists.
     */
    private void sendAudioRequest(final long userId) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(104);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(userId);
        if (rtcManager != null)
            msg.setFrelay(rtcManager.getBizType());
        msg.setType(9071);
        msg.setBusiness_type(1);
        VideoLog.info("sloth->Cinema sendAudioRequest userId:" + userId);
        cinemaApi.sendRtcSignal(1, roomId, userId, msg);
    }

    /**
     * Used by confirmRemoveMember to have the server remove a member. Before cinemaApi exists,
     * nothing is sent.
     */
    private void notifyUserLeave(final long userId) {
        if (cinemaApi != null) {
            cinemaApi.kickMember(1, userId, roomId);
        }
    }

    /**
     * Answers an audio request with signal 105, echoing the requester's relay code and relay info
     * back. It returns the message uuid so onVideoCall can store it with the participant info. The
     * requester passes the uuid of this response to addPeerConnection.
     */
    private String sendAudioResponse(final long userId, boolean isAgree, int relayCode, String relayInfo) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(105);
        msg.setSender_id(selfUserId);
        msg.setIs_agree(isAgree ? 1 : 0);
        msg.setReceiver_id(userId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        msg.setFrelay(relayCode);
        msg.setRelay(relayInfo);
        VideoLog.info("sloth->Cinema sendAudioResponse userId:" + userId);
        cinemaApi.sendRtcSignal(1, roomId, userId, msg);
        return msg.getUuid();
    }

    /**
     * Finishing is posted to the UI thread, so callers on other threads can use it; the call start
     * mark is reset first.
     */
    final void finishOnUi() {
        UiUtils.runOnUi(() -> {
            VideoCallHelper.resetStartTime();
            finish();
        });
    }

    /**
     * Camera request to partnerId with signal 104 and rtc_type 3. The partner's onVideoCall turns
     * it into a VideoCallDialogTask instead of an audio reply. partnerId must be set first, as
     * onClick does.
     */
    private void sendVideoRequest() {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(104);
        msg.setRtc_type(3);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(partnerId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        cinemaApi.sendRtcSignal(1, roomId, partnerId, msg);
    }

    /**
     * Decodes the SVGA at url asynchronously and plays it in giftAnimView. A decode error hides
     * the view, and a malformed url throws before decoding and is only logged.
     */
    private void playSvgaFromUrl(String url) {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(100, 100);

            URL svgaUrl = new URL(url);
            parser.decodeFromURL(svgaUrl, new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (giftAnimView != null) {
                        giftAnimView.setVisibility(View.VISIBLE);
                        giftAnimView.setVideoItem(videoItem);

                        // Starts from frame 0 and plays. With setLoops(1) from initViews it runs
                        // once, and the SVGACallback onFinished hides the view.
                        giftAnimView.stepToFrame(0, true);
                    }
                }

                @Override
                public void onError() {
                    if (giftAnimView != null) {
                        giftAnimView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply to a camera request from partnerId, sent as 1 or 0. On the other side, case 105 with
     * rtc_type 3 shows the camera views on 1 and a refusal message otherwise.
     */
    final void sendVideoResponse(boolean isAgree) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(105);
        msg.setRtc_type(3);
        msg.setSender_id(selfUserId);
        msg.setIs_agree(isAgree ? 1 : 0);
        msg.setReceiver_id(partnerId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        cinemaApi.sendRtcSignal(1, roomId, partnerId, msg);
    }

    /**
     * Chat text goes straight to the websocket with body type 0, not through dispatchCommand. It
     * is therefore sent even before the join flag is set and never over the data channel.
     */
    private void sendRoomMessage(int msgType, long messageId, String content) {
        if (cinemaApi != null) {
            HashMap params = new HashMap();
            params.put("id", messageId);
            params.put("content", content);
            cinemaApi.sendCommand(msgType, 1, roomId, 0L, params);
        }
    }

    /**
     * Same payload as buildProgressMap, stamped with the current local time.
     */
    private HashMap buildProgressParams(long progress) {
        return buildProgressMap(progress, System.currentTimeMillis());
    }

    /**
     * Starts one clock-sync round trip. lastProgressTime is recorded just before syncTime so
     * onHeartbeat can subtract it from the server's reply. A delay of 0 still posts to the UI
     * queue.
     */
    private void scheduleSync(long delay) {
        if (cinemaApi != null) {
            if (delay > 0L) {
                UiUtils.postDelayed(() -> {
                    lastProgressTime = System.currentTimeMillis();
                    cinemaApi.syncTime(1, roomId);
                }, delay);
                return;
            }
            UiUtils.post(() -> {
                lastProgressTime = System.currentTimeMillis();
                cinemaApi.syncTime(1, roomId);
            });
        }
    }

    /**
     * Shared payload of the playback commands. plan_clock is the timestamp moved to the server
     * clock by adding clockOffset, so a receiver can compare it with its own toLocalClock. For
     * example, timestamp 1000 with offset 250 gives plan_clock 1250.
     */
    private HashMap buildProgressMap(long progress, long timestamp) {
        HashMap params = new HashMap();
        params.put("plan_clock", toLocalClock(timestamp));
        params.put("user_id", selfUserId);
        params.put("progress", progress);
        return params;
    }

    /**
     * Adds the player's play flag and sends 10151. Over the data channel it travels as 10153,
     * which dealWithOrder hands to handlePlayOrder.
     */
    private void sendPlaybackProgress(long progress, long timestamp) {
        HashMap params = buildProgressMap(progress, timestamp);
        params.put("play", playerLayout.isPlaying());
        sendCommand(10151, params);
    }

    /**
     * Runs when a received order is not applied. A manager who is not the host sends 10121, the
     * one command dispatchCommand lets through before the join.
     */
    private void checkAndSendStart() {
        if (canManageRoom() && !isHostRoom()) {
            sendSimpleCommand(10121);
        }
    }

    /**
     * Filters the text, shows it locally as a sent row, then sends the filtered text to the room.
     * With no contact in the session only a toast is shown and nothing is sent.
     */
    final void sendTextMessage(String text) {
        String content = TextFilter.getInstance().filter(text);
        SlothMsg msg = new SlothMsg();
        SocialContact contact = SessionManager.getInstance().getContact();
        if (contact == null) {
            UiUtils.showToast(R.string.Al);
            return;
        }
        MsgText body = new MsgText();
        body.setSender_id(SlothChat.getInstance().getUserId());
        body.setContent(content);
        msg.setId(nextMessageId);
        msg.setTalkerName(contact.getNickname());
        msg.setTalkerId(contact.getUserId());
        msg.setMsgStatus(0);
        msg.allotBody(body);
        msg.setIsSend(1);
        msg.setImgPath(contact.getHeadIcon());
        msg.setMsgTime(System.currentTimeMillis());
        // Both lists share messageAdapter, so one notify refreshes both, and each is then scrolled
        // to its last row.
        UiUtils.runOnUi(() -> {
            messageAdapter.messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
        sendRoomMessage(11011, nextMessageId++, content);
    }

    /**
     * Ignores a user already in memberList, so repeated join events do not add a second seat.
     * Otherwise it records the join time that checkP2pConnection uses to hold off reconnecting for
     * 10 seconds.
     */
    private synchronized void addMember(RoomMemberModel model) {
        for (RoomMemberModel member : memberList) {
            if (member.getUserId() == model.getUserId()) {
                return;
            }
        }
        memberJoinTimes.put(model.getUserId(), System.currentTimeMillis());
        memberList.add(model);
        memberCount = memberList.size();
        memberAdapter.updateMembers(memberList);
        addSystemMessage(getString(R.string.Q2) + "'" + model.getUserName() + "'" + getString(R.string.R2));
    }

    private void finishWaiting() {
        waitingForStart = false;
        updateControlsVisibility();
    }

    // Converts a server timestamp to local clock time.
    private long toLocalTime(long serverTime) {
        return serverTime - clockOffset;
    }

    /**
     * One more reconnect attempt for userId. Ids of 0 or below are ignored, and a first attempt
     * stores 1.
     */
    private synchronized void increaseUserCount(long userId) {
        if (userId > 0L) {
            try {
                HashMap map = userCounts;
                if (map != null) {
                    if (map.containsKey(userId)) {
                        int count = userCounts.get(userId);
                        userCounts.put(userId, count + 1);
                    } else {
                        userCounts.put(userId, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits until the local equivalent of serverTime, then plays; a wait over one second shows a
     * toast first. For example, if serverTime maps to now plus 1500 ms, the toast shows and play
     * is posted 1500 ms later.
     */
    private void startWithWaitHint(long progress, long serverTime) {
        UiUtils.runOnUi(() -> {
            long waitTime = toLocalTime(serverTime) - System.currentTimeMillis();
            if (waitTime > 1000L) {
                VideoLog.info("Cinema waitTime:" + waitTime);
                ToastUtils.show(R.string.Ae);
            }
            postDelayedPlay(waitTime);
        });
    }

    /**
     * isSeeking stays true until the player next reports state 2. Until then,
     * onPlaybackStateChanged does not treat the buffering caused by this seek as a stall to
     * broadcast.
     */
    private void seekTo(long position) {
        VideoLog.info("Cinema setCurrentPosition to:" + position);
        isSeeking = true;
        playerLayout.setCurrentPosition(position);
    }

    private void addSystemMessage(String content) {
        addSystemMessage(content, false);
    }

    private void cancelWaiting(long serverTime) {
        waitingForStart = false;
    }

    /**
     * Adds a system row with the L2 name and no avatar. isTip is kept in reserve1, and tapping a
     * row whose reserve1 is 1 opens the VIP page (see initViews).
     */
    private void addSystemMessage(String content, boolean isTip) {
        SlothMsg msg = new SlothMsg();
        msg.setReserve1(isTip ? 1 : 0);
        msg.setContent(content);
        msg.setMsgChatType(7001);
        msg.setIsSend(0);
        msg.setImgPath("");
        msg.setTalkerName(getString(R.string.L2));
        msg.setMsgTime(System.currentTimeMillis());
        UiUtils.runOnUi(() -> {
            messageAdapter.messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
    }

    /**
     * Delay is the local equivalent of serverTime minus now; postDelayedPlay clamps a past time to
     * 0.
     */
    private void startAt(long serverTime) {
        postDelayedPlay(toLocalTime(serverTime) - System.currentTimeMillis());
    }

    private void handleNotice(String notice) {}

    /**
     * Two system rows after a join; the first ends with the current member count. Both are built
     * first and added in one step on the UI thread, so they appear together.
     */
    private void addWelcomeMessages() {
        String[] contents = {getString(R.string.N2) + memberList.size(), getString(R.string.O2)};
        List messages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String content = contents[i];
            SlothMsg msg = new SlothMsg();
            msg.setContent(content);
            msg.setMsgChatType(7001);
            msg.setIsSend(0);
            msg.setImgPath("");
            msg.setTalkerName(getString(R.string.L2));
            msg.setMsgTime(System.currentTimeMillis());
            messages.add(msg);
        }
        UiUtils.runOnUi(() -> {
            messageAdapter.messages.addAll(messages);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
    }

    /**
     * Works on the UI thread and records the state in isVideoShown. onClick reads that flag to
     * choose between disabling and re-enabling media. The renderer fields must already be set by
     * setupCameraViews.
     */
    final void setCameraVisible(final boolean status) {
        UiUtils.runOnUi(() -> {
                    isVideoShown = status;
                    cameraToggle.setSelected(isVideoShown);
                    if (status) {
                        updateControlsVisibility();
                        // Layout mode 0 shows both renderers, 1 only the remote one, and 2 the
                        // local one with its close button. Any other mode shows no renderer.
                        if (layoutMode == 0) {
                            secondaryRenderer.setVisibility(View.VISIBLE);
                            switchCameraButton.setVisibility(View.VISIBLE);
                            primaryRenderer.setVisibility(View.VISIBLE);
                        } else if (layoutMode == 1) {
                            secondaryRenderer.setVisibility(View.VISIBLE);
                        } else if (layoutMode == 2) {
                            primaryRenderer.setVisibility(View.VISIBLE);
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        primaryRenderer.setVisibility(View.INVISIBLE);
                        secondaryRenderer.setVisibility(View.INVISIBLE);
                        switchCameraButton.setVisibility(View.INVISIBLE);
                    }
                }
        );
    }

    /**
     * Two layouts. Any private mode shows the full control set, with the extra panel and avatar
     * only in mode 1. In the public room only the owner gets the owner controls; others get the
     * hint, and the bottom bar, panels and member list hide. Any exception is logged, not
     * rethrown.
     */
    private void updateControlsVisibility() {
        try {
            if (callMode > 0) {
                hintText.setVisibility(View.GONE);
                ownerControls.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (callMode == 1) {
                    extraPanel.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    extraPanel.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                }
                flipIcon.setVisibility(View.VISIBLE);
                memberRecycler.setVisibility(View.VISIBLE);
                return;
            }
            if (cinemaModel != null && cinemaModel.getOwner() != null && cinemaModel.getOwner().getUserId() == selfUserId) {
                hintText.setVisibility(View.GONE);
                ownerControls.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.VISIBLE);
                ownerControls.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);
            extraPanel.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            flipIcon.setVisibility(View.GONE);
            memberRecycler.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Managers only: sends 10081 with position 0 and the current time.
     */
    private void sendSyncRequest() {
        if (canManageRoom()) {
            sendCommand(10081, buildProgressParams(0L));
        }
    }

    /**
     * Alone in the room, or as host, the movie restarts from 0 locally. Anyone else asks the host
     * for its state through requestSyncState.
     */
    private void restartMovie() {
        addSystemMessage(getString(R.string.r2), true);
        if (isPrivateRoom()) {
            playMovie(0L, true);
            return;
        }
        if (isHostRoom()) {
            playMovie(0L, true);
            return;
        }
        requestSyncState();
    }
    private View topPanel;
    private RelativeLayout rootLayout;
    private TextView liveText;
    private FrameLayout overlayLayout;
    private RecyclerView bottomRecycler;
    /**
     * Set by a manager's back click on the player; resetPlayFlags turns it into a pause, unless a
     * start is also pending.
     */
    private boolean autoPlayPending;
    private View maskView;
    private View tipView;
    private View guideView;
    private ImageView backgroundImage;
    private ImageView topRight;
    private ImageView flipIcon;
    private ImageView micIcon;
    /**
     * User who currently drives playback. isHostRoom compares it with selfUserId, and commands
     * sent with a body type other than 0 go only to this id over the data channel.
     */
    private long hostId;
    private ImageView cameraIcon;
    private boolean frameReceived;
    private ImageView hostAvatar;
    private boolean waitingSync;
    private View headerView;
    private View extraPanel;
    /**
     * From the intent extra oversea in the paid call; it is passed to the call controller, and the
     * charge timer only captures frames while it is false.
     */
    private boolean frameCaptured;
    /**
     * Optional intent extra video_url. After the join it is published once as a web-link movie and
     * then cleared.
     */
    private String pendingText;
    private boolean inputPending;
    private boolean playerFullscreen;
    boolean callReady;
    boolean callEnded;
    /**
     * Set only by onVideoSelected. publishMovie shows the reward-ad prompt once for that video and
     * clears it.
     */
    boolean adPending;
    /**
     * Time of the last ad prompt; publishMovie ignores a second tap within 2 seconds of it.
     */
    private long lastAdTime;
    /**
     * True only in the paid call (mode 3). It turns on charging, the exit confirmation and the
     * charge cleanup in onDestroy.
     */
    boolean inCall;
    private boolean callAccepted;
    /**
     * Time the partner went offline. The charge timer ends the call 10 seconds after it while
     * canExit is false, and a value of 0 disables that check.
     */
    private long lastAction;

    // 0: both video views side by side, 1: only the remote view, 2: only the local view
    private void applyLayoutMode(int mode) {
        int height = this.rootLayout.getHeight();
        int width = this.rootLayout.getWidth();
        if (mode == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.secondaryRenderer.getLayoutParams();
            // In RelativeLayout's rule numbering, 14 is CENTER_HORIZONTAL, 15 is CENTER_VERTICAL
            // and 11 is ALIGN_PARENT_RIGHT.
            layoutParams.removeRule(14);
            layoutParams.addRule(15);
            // For example, a 1000 px high root gives 700 px tall renderers, 700 / 16 = 43 and 43 *
            // 9 = 387 px wide. With a 1080 px width, each outer margin is (1080 - 774) / 3 = 102
            // px.
            int viewHeight = (int) (((double) height) * 0.7d);
            layoutParams.height = viewHeight;
            layoutParams.width = (viewHeight / 16) * 9;
            layoutParams.setMargins((width - (layoutParams.width * 2)) / 3, 0, 0, 0);
            this.secondaryRenderer.setLayoutParams(layoutParams);
            this.secondaryRenderer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams primaryParams = (RelativeLayout.LayoutParams) this.primaryRenderer.getLayoutParams();
            primaryParams.removeRule(14);
            primaryParams.addRule(11);
            primaryParams.addRule(15);
            primaryParams.height = viewHeight;
            primaryParams.width = (layoutParams.height / 16) * 9;
            primaryParams.setMargins(0, 0, (width - (layoutParams.width * 2)) / 3, 0);
            this.primaryRenderer.setLayoutParams(primaryParams);
            this.primaryRenderer.setVisibility(View.VISIBLE);
            this.switchCameraButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            RelativeLayout.LayoutParams secondaryParams = (RelativeLayout.LayoutParams) this.secondaryRenderer.getLayoutParams();
            secondaryParams.addRule(15);
            secondaryParams.addRule(14);
            // Single view at 85% of the height, centred. A 1000 px high root gives 850 px by 53 *
            // 9 = 477 px.
            int viewHeight = (int) (((double) height) * 0.85d);
            secondaryParams.height = viewHeight;
            secondaryParams.width = (viewHeight / 16) * 9;
            secondaryParams.setMargins(0, 0, 0, 0);
            this.secondaryRenderer.setLayoutParams(secondaryParams);
            this.secondaryRenderer.setVisibility(View.VISIBLE);
            this.primaryRenderer.setVisibility(View.INVISIBLE);
            this.switchCameraButton.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            RelativeLayout.LayoutParams primaryParams = (RelativeLayout.LayoutParams) this.primaryRenderer.getLayoutParams();
            primaryParams.addRule(15);
            primaryParams.addRule(14);
            primaryParams.removeRule(11);
            int viewHeight = (int) (((double) height) * 0.85d);
            primaryParams.height = viewHeight;
            primaryParams.width = (viewHeight / 16) * 9;
            primaryParams.setMargins(0, 0, 0, 0);
            this.primaryRenderer.setLayoutParams(primaryParams);
            this.primaryRenderer.setVisibility(View.VISIBLE);
            this.switchCameraButton.setVisibility(View.VISIBLE);
            this.secondaryRenderer.setVisibility(View.INVISIBLE);
        }
        // Stored last so the renderer click handlers toggle from the mode actually applied. An
        // unknown mode changes no layout but is still stored.
        this.layoutMode = mode;
    }

    /**
     * Managers only: answers a sync with 10061, telling the peer to play from progress at
     * timestamp.
     */
    private void syncProgress(long progress, long timestamp) {
        if (canManageRoom()) {
            sendCommand(10061, buildProgressMap(progress, timestamp));
        }
    }

    /**
     * Reports the local position back as 10041 to every member, stamped with the current time.
     */
    private void sendPlayerState(long position) {
        sendCommand(10041, buildProgressParams(position));
    }

    private void scheduleAt(long serverTime) {
        // Converts the absolute serverTime into a delay from now. A time that has already passed gives
        // a negative delay.
        postDelayedPlay(toLocalTime(serverTime) - System.currentTimeMillis());
    }

    /**
     * Missing wall_id or history_id extras become empty strings before the link goes to the chosen
     * friends.
     */
    private void shareCinemaLink(long[] friendIds) {
        String historyId = getIntent().getStringExtra("history_id");
        if (historyId == null) {
            historyId = "";
        }
        String wallId = getIntent().getStringExtra("wall_id");
        if (wallId == null) {
            wallId = "";
        }
        ImUtils.sendCinemaLinkMessage(this, friendIds, this.cinemaModel, wallId, historyId);
    }

    /**
     * Tells the room to start 200 ms from now, with plan_clock set to that moment, and posts the
     * local play after the same 200 ms, so both sides start together.
     */
    private void broadcastStart() {
        sendCommand(10021, buildProgressMap(0L, System.currentTimeMillis() + 200L));
        postDelayedPlay(200L);
    }

    /**
     * Only the host answers, with its current position, the current time and its play flag.
     */
    private void reportProgress() {
        if (isHostRoom()) {
            sendPlaybackProgress(this.playerLayout.getCurrentPosition(), System.currentTimeMillis());
        }
    }

    /**
     * Paid-call start: a CinemaCallControllerFrag covers the screen with the partner's info. The
     * caller also sends the call request. Both sides then start a 30 second timer that
     * onCallAccepted cancels.
     */
    private void showCallController() {
        CinemaCallControllerFrag callControllerFrag = new CinemaCallControllerFrag();
        this.callController = callControllerFrag;
        callControllerFrag.setUser(this.currentUser);
        this.callController.setOutgoing(this.initiator);
        this.callController.setDisplayInfo(this.callAccepted, this.frameCaptured, this.callBeginTime);
        this.callController.setListener(new CallControllerCallback(this));
        this.callContainer.setVisibility(View.VISIBLE);
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.add(R.id.H2, this.callController);
        beginTransaction.show(this.callController);
        beginTransaction.commit();
        hideOverlay();
        if (this.initiator) {
            // The charge rule travels as JSON, and ResultCallback receives the outcome of the
            // request.
            VideoCallHelper.sendCallRequest(this.chargeTargetId, this.callId, JSON.toJSONString(this.wallRule), new ResultCallback(this));
            // ends the call if it is not answered within 30 seconds
            this.countDownTimer = new CountDownTimer(30000L, 1000L) {
                @Override
                public void onTick(long j) {
                }

                @Override
                public void onFinish() {
                    CinemaPrivateActivity.this.chargeSeconds = 0;
                    CinemaPrivateActivity.this.endCall();
                }
            }.start();
            return;
        }
        // The callee's timer works like the caller's: when it runs out, chargeSeconds becomes 0
        // and the call ends.
        this.countDownTimer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long j) {
            }

            @Override
            public void onFinish() {
                CinemaPrivateActivity.this.chargeSeconds = 0;
                CinemaPrivateActivity.this.endCall();
            }
        }.start();
    }

    /**
     * Stops charging with the seconds counted so far, unless it has already stopped, then
     * finishes. It posts to the UI thread because the charge timer calls it from its Timer thread.
     */
    final void endCall() {
        UiUtils.runOnUi(() -> {
            removeFragment();
            if (inCall && !chargeStopped) {
                VideoCallManager.stopChargeDuration(0, chargeSeconds, callId, initiator ? 1 : 0);
            }
            VideoCallHelper.resetStartTime();
            finish();
        });
    }

    /**
     * Applies a host change once for each new id. The new host's own speed goes back to 1.0, and
     * the controller switches to host or follower controls. The avatar follows the new host if
     * that member is in memberList.
     */
    private void changeHost(long newHostId) {
        if (this.hostId != newHostId) {
            this.hostId = newHostId;
            if (isHostRoom()) {
                this.playerLayout.setSpeed(1.0f);
            }
            this.playerLayout.setControllerVisible(this.playerFullscreen, isHostRoom());
            this.cinemaModel.setHost(newHostId);
            updateControlsVisibility();
            if (!isHostRoom()) {
                canManageRoom();
            }
            Iterator it = this.memberList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                RoomMemberModel roomMemberModel = (RoomMemberModel) it.next();
                if (roomMemberModel.getUserId() == newHostId) {
                    updateHostAvatar(roomMemberModel.getHeadIcon());
                    break;
                }
            }
            this.movieNameText.setMaxWidth(UiUtils.dp(160));
            this.memberAdapter.updateMembers(this.memberList);
        }
    }

    /**
     * Fades overlayLayout in with animation b. hideOverlay is the matching step: it removes the
     * tagged fragment when its own fade-out ends.
     */
    private void showOverlay() {
        // isFullScreen stays true while the overlay animation runs, and the panel methods return
        // early during that time.
        if (!this.isFullScreen) {
            this.isFullScreen = true;
            this.overlayLayout.setVisibility(View.VISIBLE);
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.b);
            this.overlayLayout.startAnimation(loadAnimation);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CinemaPrivateActivity.this.isFullScreen = false;
                }
            });
        }
    }

    /**
     * Returns true when it used the back press to close the emotion panel, which also hides the
     * input bar. Returns false when the panel was not showing.
     */
    private boolean dismissEmotionView() {
        EmotionController emotionController = this.emotionController;
        if (emotionController == null || !emotionController.isShowing()) {
            return false;
        }
        this.emotionController.hide();
        Logger.log("sloth, backEmotion sayLayout: " + this.inputPanel);
        View view = this.inputPanel;
        if (view == null) {
            return true;
        }
        view.setVisibility(View.GONE);
        return true;
    }

    /**
     * Runs on the UI thread after join code 0. The member list is replaced from the server, and
     * charging starts if the paid partner is already inside. Host and controls are then settled
     * and clock sync starts. With at most 6 members, voice links are requested from every other
     * member.
     */
    private void onRoomJoined(ChatRoomModel chatRoomModel) {
        VideoLog.info("sloth->Cinema \u52a0\u5165\u623f\u95f4\u6210\u529f");
        // Commands go out from now on (dispatchCommand).
        this.isJoined = true;
        // Only the public room sends this notice, and only when the owner is someone else. It goes
        // to the owner through IM and carries the room, wall and history ids.
        if (this.callMode == 0) {
            ChatRoomModel currentRoom = this.cinemaModel;
            if (currentRoom != null && currentRoom.getOwner().getUserId() != this.selfUserId) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(this.cinemaModel.getOwner().getUserId());
                msgVideoCall.setSender_id(this.selfUserId);
                RtcCallManager rtcCallManager = this.rtcManager;
                if (rtcCallManager != null) {
                    msgVideoCall.setFrelay(rtcCallManager.getBizType());
                }
                msgVideoCall.setSignal_type(104);
                msgVideoCall.setMessage_type(7025);
                msgVideoCall.setType(9071);
                msgVideoCall.setBusiness_type(1);
                msgVideoCall.setMultiRoomId(this.roomId);
                String wallId = getIntent().getStringExtra("wall_id");
                if (wallId == null) {
                    wallId = "";
                }
                msgVideoCall.setWallId(parseId(wallId));
                String historyId = getIntent().getStringExtra("history_id");
                if (historyId == null) {
                    historyId = "";
                }
                msgVideoCall.setHistoryId(historyId);
                msgVideoCall.setUserAuto();
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
        }
        // Replaces rather than merges, so members added before the join was confirmed are dropped
        // unless the server lists them.
        this.memberList.clear();
        this.memberList.addAll(Arrays.asList(chatRoomModel.getMembers()));
        this.memberCount = this.memberList.size();
        this.memberAdapter.updateMembers(this.memberList);
        // the call partner has joined: start charging
        if (this.inCall && this.memberList != null) {
            Iterator it = this.memberList.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (((RoomMemberModel) it.next()).getUserId() == this.chargeTargetId) {
                        // With canExit true and lastAction 0, the charge timer's offline check
                        // cannot fire; the duration reports start instead.
                        this.canExit = true;
                        VideoCallHelper.markStartTime();
                        this.lastAction = 0L;
                        UiUtils.runOnUi(() -> startUpdateChargeStateTimer());
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Alone in the room, this user becomes host, so playback controls work without waiting for
        // a host change.
        if (this.memberCount == 1) {
            ChatRoomModel currentRoom = this.cinemaModel;
            if (currentRoom != null) {
                currentRoom.setHost(this.selfUserId);
            }
            this.hostId = this.selfUserId;
            updateControlsVisibility();
        } else {
            ChatRoomModel currentRoom = this.cinemaModel;
            if (currentRoom != null && currentRoom.getOwner().getUserId() == this.selfUserId) {
                if (this.cinemaModel.getMovie() != null) {
                    this.isHost = true;
                } else {
                    // The owner of a room with no movie yet is sent to the movie picker.
                    showMoviePicker();
                }
            }
        }
        if (this.cinemaModel != null) {
            String headIcon = findMemberHeadIcon(this.hostId);
            if (headIcon != null) {
                updateHostAvatar(headIcon);
            }
        }
        // Clock sync starts only after the member list exists. A consistent result then calls
        // requestRoomEntry, which needs the host and manager checks to be correct.
        scheduleSync(0L);
        // A room of more than 6 members skips voice requests, the chat start line and the pending
        // link. It sets inputPending instead, which makes checkP2pConnection return early.
        if (this.memberCount <= 6) {
            if (!this.isRemoteReady) {
                Iterator it = this.memberList.iterator();
                while (it.hasNext()) {
                    long userId = ((RoomMemberModel) it.next()).getUserId();
                    if (userId != this.selfUserId) {
                        // Each other member gets an audio request; their 105 responses open the
                        // peer connections.
                        sendAudioRequest(userId);
                    }
                }
            }
            this.headerView.setVisibility(View.VISIBLE);
            this.bottomBar2.setVisibility(View.VISIBLE);
            if (this.callMode == 1) {
                this.extraPanel.setVisibility(View.VISIBLE);
            }
            addSystemMessage(getString(R.string.P2));
            // A video_url passed in the intent is published once, 200 ms later, as a web-link
            // movie. Link messages are sent only when alone in the room.
            if (StringUtils.isNotEmpty(this.pendingText)) {
                UiUtils.postDelayed(() -> {
                    MovieModel movieModel = new MovieModel();
                    movieModel.setName("\u7f51\u9875\u89c6\u9891\u94fe\u63a5");
                    movieModel.setUrl(this.pendingText);
                    movieModel.setTime(System.currentTimeMillis());
                    movieModel.setR_id(CinemaModel.DLAN_TAG);
                    this.pendingText = null;
                    publishMovie(movieModel, this.memberCount == 1);
                }, 200L);
            }
            return;
        }
        this.inputPending = true;
    }

    /**
     * Does nothing while the isFullScreen animation flag is set. Reuses one fragment, refreshes
     * its member list on every call, and adds it under FRAGMENT_TAG so hideOverlay can remove it.
     */
    private void showGiftPanel() {
        if (!this.isFullScreen) {
            if (this.giftSelectFragment == null) {
                this.giftSelectFragment = new GiftSelectFragment();
            }
            this.giftSelectFragment.setData(10, this.memberList);
            this.giftSelectFragment.setListener(new GiftSelectFragment.GiftSelectListener() {
                @Override
                public void onUserClick() {
                    CinemaPrivateActivity.this.showMemberSelector();
                }

                @Override
                public void onGiftSent(GiftDataModel giftDataModel, RoomMemberModel roomMemberModel) {
                    // The gift goes to the server. The animation is shown locally with the session
                    // user as sender, and a system row names the receiver and the gift.
                    if (giftDataModel != null && roomMemberModel != null) {
                        DebugLogger.logEvent("cinema_click_gift");
                        if (CinemaPrivateActivity.this.cinemaApi != null) {
                            giftDataModel.setSend_to(roomMemberModel);
                            CinemaPrivateActivity.this.cinemaApi.sendGift(1, CinemaPrivateActivity.this.roomId, 0L, giftDataModel);
                        }
                        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            RoomMemberModel sender = new RoomMemberModel();
                            sender.setHeadIcon(currentUser.getHeadIcon());
                            sender.setUserId(currentUser.getUserId());
                            sender.setUserName(currentUser.getNickname());
                            CinemaPrivateActivity.this.showGiftAnimation(giftDataModel, sender);
                        }
                        CinemaPrivateActivity activity = CinemaPrivateActivity.this;
                        activity.addSystemMessage(String.format(activity.getString(R.string.A3), roomMemberModel.getUserName(), giftDataModel.getName()));
                        CinemaPrivateActivity.this.hideOverlay();
                    }
                }

                @Override
                public void onDismiss() {
                    CinemaPrivateActivity.this.hideOverlay();
                }
            });
            if (!this.giftSelectFragment.isAdded()) {
                // Brought to the front first, so the panel draws above the player and the lists.
                this.overlayLayout.bringToFront();
                if (!this.giftSelectFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.m7, this.giftSelectFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(this.giftSelectFragment).commitAllowingStateLoss();
                }
                showOverlay();
            }
        }
    }

    /**
     * Called from onRemoteAudioState. The key's presence is what isAllConnected checks.
     */
    private synchronized void setMemberFlag(long peerId, boolean enabled) {
        this.extraMap.put(Long.valueOf(peerId), Boolean.valueOf(enabled));
    }

    /**
     * Clears the PTP and sync flags. A pending start plays now, and a pending auto-play request
     * turns into a pause. Each branch needs the other flag to be false, so at most one runs, and
     * neither runs when both are set.
     */
    private void resetPlayFlags() {
        this.isPtpEnabled = false;
        this.frameReceived = false;
        this.waitingSync = false;
        if (this.hasStarted && !this.autoPlayPending) {
            postDelayedPlay(0L);
            this.hasStarted = false;
        }
        if (this.autoPlayPending && !this.hasStarted) {
            pausePlayback();
            this.autoPlayPending = false;
        }
    }

    /**
     * Same pattern as the gift panel. Picking a member passes it to the gift panel and closes the
     * overlay.
     */
    private void showMemberSelector() {
        if (!this.isFullScreen) {
            if (this.memberSelectFragment == null) {
                this.memberSelectFragment = new MemberSelectFragment();
            }
            this.memberSelectFragment.setMembers(this.memberList);
            this.memberSelectFragment.setSelectionListener(new MemberSelectFragment.OnMemberSelectListener() {
                @Override
                public void onMemberSelected(RoomMemberModel roomMemberModel) {
                    if (CinemaPrivateActivity.this.giftSelectFragment != null) {
                        CinemaPrivateActivity.this.giftSelectFragment.showMember(roomMemberModel);
                    }
                    CinemaPrivateActivity.this.hideOverlay();
                }

                @Override
                public void onConfirm() {
                    CinemaPrivateActivity.this.hideOverlay();
                }
            });
            if (!this.memberSelectFragment.isAdded()) {
                this.overlayLayout.bringToFront();
                if (!this.memberSelectFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.m7, this.memberSelectFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(this.memberSelectFragment).commitAllowingStateLoss();
                }
                showOverlay();
            }
        }
    }

    /**
     * Publishes the movie with link messages allowed. It sends the movie to the room instead of
     * loading it here.
     */
    final boolean playMovie(MovieModel movieModel) {
        return publishMovie(movieModel, true);
    }

    private void onPositionTick(long j) {
    }

    /**
     * Network panel in the overlay; the fragment reports back through the PlayListener callbacks,
     * such as onVideoSelected and onHide.
     */
    private void showSettingsPanel() {
        if (!this.isFullScreen) {
            if (this.cinemaFragment == null) {
                this.cinemaFragment = new CinemaFragment();
            }
            this.cinemaFragment.setPlayListener(this);
            if (!this.cinemaFragment.isAdded()) {
                this.overlayLayout.bringToFront();
                if (!this.cinemaFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.m7, this.cinemaFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(this.cinemaFragment).commitAllowingStateLoss();
                }
                showOverlay();
            }
        }
    }

    /**
     * Sends a movie to the room as command 5071, carrying its JSON. In private modes a non-VIP may
     * get a reward-ad prompt first, and a link can be sent to the partner. Returns false for null,
     * for a tap within 2 seconds of the last prompt, or for a public-room non-host.
     */
    private boolean publishMovie(MovieModel movieModel, boolean sendLinkMessage) {
        if (movieModel == null) {
            return false;
        }
        try {
            movieModel.setUserId(SessionManager.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        movieModel.setTime(System.currentTimeMillis());
        // adPending is set only by onVideoSelected, so only web videos can trigger the prompt, and
        // it is cleared as soon as the prompt shows.
        if (this.callMode > 0 && this.adPending && !SessionManager.getInstance().isVip() && RewardAdManager.isMovieAdDue()) {
            // ignore repeated taps while the ad prompt is being shown
            if (System.currentTimeMillis() - this.lastAdTime < 2000L) {
                return false;
            }
            this.lastAdTime = System.currentTimeMillis();
            DialogHelper.showTitledDialogWithCancel(this, getString(R.string.U2), String.format(getString(R.string.V2), new Object[]{Integer.valueOf(RewardAdManager.movieIntervalHours)}), new MovieAdDialogListener(this, sendLinkMessage, movieModel), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DebugLogger.logEvent("movie_ad_cancel");
                }
            });
            this.adPending = false;
            return true;
        }
        int mode = this.callMode;
        // In mode 1 with the PTP channel connected, the IM link is skipped; the in-room chat line
        // is sent either way.
        if (mode > 0 && sendLinkMessage && !this.inCall) {
            AlveNorManager channel;
            if (mode != 1 || (channel = this.alveNorManager) == null || !channel.isConnected()) {
                ImUtils.sendPrivateCinemaLinkMessage(this, this.chargeTargetId, this.callMode == 1 ? 0 : 1, this.roomId,
                        StringUtils.isNotEmpty(movieModel.getName()) ? movieModel.getName() : "\u5f71\u7247\u540d",
                        StringUtils.isNotEmpty(movieModel.getCover()) ? movieModel.getCover() : "");
            }
            sendTextMessage(getString(R.string.Y2) + "#" + movieModel.getName() + "#");
        }
        // In the public room only the host may change the movie; the check comes after any link
        // message has been sent.
        if (this.callMode == 0 && !isHostRoom()) {
            ToastUtils.show(R.string.Kc);
            return false;
        }
        HashMap hashMap = new HashMap();
        // Wall content adds synch_wall, content_id and wall_id next to the movie JSON.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("wall_id"))) {
            hashMap.put("synch_wall", 1);
            hashMap.put("content_id", movieModel.getId());
            hashMap.put("wall_id", getIntent().getStringExtra("wall_id"));
        }
        SignalingClient cinemaApi = this.cinemaApi;
        if (cinemaApi != null) {
            hashMap.put("content", JSON.toJSONString(movieModel));
            cinemaApi.sendCommand(5071, 1, this.roomId, 0L, hashMap);
        }
        return true;
    }

    /**
     * Shows a remote member's chat line with their name and avatar, on the UI thread.
     */
    private void appendChatMessage(int i, RoomMemberModel roomMemberModel, String content) {
        UiUtils.runOnUi(() -> {
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.setContent(content);
            slothMsg.setMsgChatType(7001);
            slothMsg.setIsSend(0);
            slothMsg.setImgPath(roomMemberModel.getHeadIcon());
            slothMsg.setTalkerName(roomMemberModel.getUserName());
            slothMsg.setTalkerId(roomMemberModel.getUserId());
            slothMsg.setMsgTime(System.currentTimeMillis());
            messageAdapter.messages.add(slothMsg);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
    }

    /**
     * Long-press menu with a single copy entry whose id is 1. menuPopup stores the row position,
     * and the delegate passes the tapped index to copyMessageIfSelected.
     */
    private void showMenu(int position) {
        if (this.menuPopup == null) {
            this.menuPopup = new ListMenu();
            this.menuPopup.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CinemaPrivateActivity.this.copyMessageIfSelected(((Integer) view.getTag()).intValue());
                    if (CinemaPrivateActivity.this.actionSheet != null) {
                        CinemaPrivateActivity.this.actionSheet.dismiss();
                    }
                }
            });
        }
        this.menuPopup.setId(position);
        if (this.actionSheet == null) {
            this.actionSheet = new ActionSheet();
        }
        ArrayList labels = new ArrayList();
        ArrayList ids = new ArrayList();
        String label = getString(R.string.le);
        labels.add(label);
        ids.add(Integer.valueOf(1));
        this.menuPopup.setItems(ids);
        this.actionSheet.show((String[]) labels.toArray(new String[labels.size()]), this, this.messageListView, this.menuPopup);
    }
    private View rootPanel;
    private View controlPanel;
    private TextView statusText;
    private SeekBar seekBar;
    /**
     * Set by managers while a start or seek they sent is unanswered. It blocks progress reports
     * and drift correction, and the host's 10113 handler clears it.
     */
    private boolean isPendingStart;
    private SVGAImageView svgaView;
    /**
     * The one pending play task; postDelayedPlay replaces it and pausePlayback cancels it.
     */
    private Runnable playRunnable;
    private MediaPlayer ringPlayer;
    private Timer timer;
    private View coverLayout;
    private MovieModel movieModel;
    private ImageView closeIcon;
    private ImageView menuIcon;
    private ImageView chatIcon;
    private boolean needResync;
    private boolean isAudioOn;
    private View topView;
    private View bottomView;
    private View sideView;
    private Runnable tickRunnable;
    private long lastUpdateTime;
    /**
     * reportProgress sends one drift report every this many player ticks; the sync handlers set it
     * to 2.
     */
    private int syncReportInterval;
    private int syncReportCounter;
    /**
     * Set by requestSyncState and cleared by handlePlayOrder, so each request applies the host's
     * reply once.
     */
    private boolean isHeld;
    /**
     * Peer id to connection state from onPeerError; case 103 of onVideoCall stores false.
     * checkP2pConnection and reconnectOneMember skip peers stored as true, and the member row
     * shows its icon for them.
     */
    private HashMap<Long, Boolean> pendingCalls = new HashMap<>();
    /**
     * Previous player state seen by onPlaybackStateChanged. playMovie resets it to -1 for a new
     * video, and syncPlayback acts only when it is 3.
     */
    private int focusIndex;
    boolean audioMuted;
    boolean videoMuted;
    boolean sessionActive;
    boolean sessionPlaying;
    /**
     * Clock samples (server time minus local send time) collected by onHeartbeat until there are
     * three.
     */
    private List<Long> pendingUsers = new ArrayList<>();
    int callState;
    private boolean vibrateDisabled;
    private long callStartTime;

    /**
     * Runs every 10 seconds through mainHandler. If the websocket is down it only reconnects that.
     * Otherwise it schedules a reconnect for each other member with no connection, joined at least
     * 10 seconds ago and with at most 10 attempts so far.
     */
    private void checkP2pConnection() {
        if (inputPending) {
            return;
        }
        if (cinemaApi != null && !cinemaApi.isConnected()) {
            try {
                Logger.log("sloth, checkP2pConnection 当前WS连接状态: false");
                cinemaApi.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Logger.log("sloth, checkP2pConnection 当前WS连接状态: true");
        if (memberList != null && memberList.size() > 0) {
            int position = 1;
            for (RoomMemberModel roomMemberModel : memberList) {
                if (roomMemberModel != null && roomMemberModel.getUserId() > 0 && roomMemberModel.getUserId() != selfUserId) {
                    try {
                        if (pendingCalls == null || !pendingCalls.containsKey(roomMemberModel.getUserId()) || !pendingCalls.get(roomMemberModel.getUserId()).booleanValue()) {
                            if (rtcManager == null || !rtcManager.hasPeerConnection(roomMemberModel.getUserId())) {
                                // The member's id must be larger than this user's, so only the
                                // lower id of each pair reconnects. For example, with users 5 and
                                // 9 only user 5 schedules a reconnect, and the two sides do not
                                // both dial.
                                if ((memberJoinTimes == null || !memberJoinTimes.containsKey(roomMemberModel.getUserId()) || System.currentTimeMillis() - memberJoinTimes.get(roomMemberModel.getUserId()).longValue() >= 10000) && roomMemberModel.getUserId() > selfUserId) {
                                    int reconnectCount = getCallCount(roomMemberModel.getUserId());
                                    if (reconnectCount > 10) {
                                        Logger.log("sloth, reconnectOneMember 用户达到最大重连次数: " + reconnectCount);
                                    } else {
                                        Logger.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);
                                        if (mainHandler != null) {
                                            Message message = mainHandler.obtainMessage(1235, Long.valueOf(roomMemberModel.getUserId()));
                                            int i = position;
                                            // For example, the first eligible member is
                                            // reconnected after 2 seconds, the second after 4 and
                                            // the third after 6.
                                            position++;
                                            // Reconnect requests are staggered two seconds apart
                                            mainHandler.sendMessageDelayed(message, i * 2000);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.log("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + (position != 1));
        }
    }

    private void resetSession() {
        requestRoomEntry();
        pausePlayback();
    }

    private void clearCallCounts() {
        if (this.userCounts != null) {
            this.userCounts.clear();
        }
    }

    /**
     * Handles 10053. It acts only when the player state is 3 and otherwise just sets needResync.
     * offset is the remote position, moved forward to now, minus ours. A non-manager waits -offset
     * and plays; a manager also answers with 10061.
     */
    private void syncPlayback(long progress, long clock) {
        syncReportInterval = 2;
        if (focusIndex != 3) {
            needResync = true;
            return;
        }
        long currentPosition = playerLayout.getCurrentPosition();
        long offset = progress - clock - currentPosition + toLocalClock(System.currentTimeMillis());
        VideoLog.info("Cinema progress:" + progress + "  clock:" + clock + " mProgress:" + currentPosition + " " + toLocalClock(System.currentTimeMillis()));
        VideoLog.info("Cinema d:" + (progress - currentPosition) + "  d:" + (clock - toLocalClock(System.currentTimeMillis())));
        if (!canManageRoom()) {
            postDelayedPlay(-offset);
            return;
        }
        // For example, progress 60000, clock 500 ms ago and our position 60800 give offset 60000 +
        // 500 - 60800 = -300. That misses this 200 ms window and the positive branch, so the
        // manager waits 300 + 200 = 500 ms.
        if (Math.abs(offset) < 200) {
            syncProgress(progress, System.currentTimeMillis() + 200);
            postDelayedPlay(200L);
            return;
        }
        // The remote side is ahead: the reply tells it to start offset later while this side plays
        // at once.
        if (offset > 0) {
            syncProgress(progress, offset + System.currentTimeMillis());
            postDelayedPlay(0L);
            return;
        }
        syncProgress(progress, System.currentTimeMillis() + 200);
        long delay = (-offset) + 200;
        postDelayedPlay(delay);
        if (delay > 1000) {
            ToastUtils.showShort(R.string.Ae);
        }
    }

    private void clearOneReconnectInfo(long userId) {
        try {
            Logger.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);
            if (userId > 0L) {
                if (userCounts != null) {
                    userCounts.remove(Long.valueOf(userId));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a line locally only; unlike sendTextMessage, nothing is sent to the room. A call
     * within 500 ms of the previous one is dropped, and row ids come from the lastUpdateTime
     * counter.
     */
    final void sendChatLine(String text) {
        if (System.currentTimeMillis() - lastSeekTime < 500) {
            return;
        }
        String filtered = TextFilter.getInstance().filter(text);
        lastSeekTime = System.currentTimeMillis();
        SlothMsg slothMsg = new SlothMsg();
        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            UiUtils.toast(R.string.Al);
            return;
        }
        MsgText msgText = new MsgText();
        msgText.setSender_id(SlothChat.getInstance().getUserId());
        msgText.setContent(filtered);
        slothMsg.setId(lastUpdateTime++);
        slothMsg.setTalkerName(currentUser.getNickname());
        slothMsg.setTalkerId(currentUser.getUserId());
        slothMsg.setMsgStatus(0);
        slothMsg.allotBody(msgText);
        slothMsg.setIsSend(1);
        slothMsg.setImgPath(currentUser.getHeadIcon());
        slothMsg.setMsgTime(System.currentTimeMillis());
        UiUtils.runOnMain(() -> {
            messageAdapter.messages.add(slothMsg);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
    }

    /**
     * Each reply gives one sample of server time minus local send time. After three samples, their
     * mean becomes clockOffset only if every sample lies within 10 ms of it, and requestRoomEntry
     * follows. Otherwise the offset is reset and another round is scheduled. With fewer than three
     * samples, the next probe goes out 200 ms later.
     */
    public void onHeartbeat(long serverTime) {
        Log.d("sloth->Cinema ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", Long.valueOf(serverTime), Long.valueOf(lastProgressTime), Long.valueOf(serverTime - lastProgressTime)));

        pendingUsers.add(Long.valueOf(serverTime - lastProgressTime));
        // Three consistent samples are needed before the clock offset is accepted
        if (pendingUsers.size() >= 3) {
            long firstRound = pendingUsers.get(0).longValue();
            long secondRound = pendingUsers.get(1).longValue();
            long thirdRound = pendingUsers.get(2).longValue();
            // For example, samples 120, 125 and 118 give a mean of 121, and all lie within 10 ms
            // of it, so clockOffset becomes 121.
            long localTimestamp = (firstRound + secondRound + thirdRound) / 3;
            pendingUsers.clear();
            if (Math.abs(firstRound - localTimestamp) < 10 && Math.abs(secondRound - localTimestamp) < 10 && Math.abs(thirdRound - localTimestamp) < 10) {
                clockOffset = localTimestamp;
                VideoLog.info("sloth->Cinema 同步完毕，时差为：" + clockOffset + "  延迟波动为：" + (firstRound - localTimestamp) + "-" + (secondRound - localTimestamp) + "-" + (thirdRound - localTimestamp) + "ms");
                requestRoomEntry();
                return;
            }
            VideoLog.info("sloth->Cinema " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", Long.valueOf(syncInterval), Integer.valueOf(chargeCount)));
            clockOffset = 0;
            chargeCount++;
            // Retries follow after 40, 80, 160 and so on up to 2560 ms; the eighth failed round
            // ends syncing with a toast.
            syncInterval = syncInterval * 2;
            if (chargeCount > 8) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.Xa);
                    }
                });
                return;
            } else {
                scheduleSync(syncInterval);
                return;
            }
        }
        scheduleSync(200L);
    }

    /**
     * Handles 10133: pauses, then plays after our position minus the reported progress plus the
     * time elapsed since clock. For example, ours 10000, theirs 9000 and 200 ms since clock give a
     * 1200 ms wait. A negative progress only pauses.
     */
    private void handleRemoteResume(long progress, long clock) {
        if (!playerLayout.hasPlayer()) {
            return;
        }
        pausePlayback();
        if (progress >= 0) {
            long localTimestamp = playerLayout.getCurrentPosition() - progress + toLocalClock(System.currentTimeMillis() - clock);
            postDelayedPlay(localTimestamp);
        }
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(R.string.Ae);
            }
        });
    }

    /**
     * Panel for sharing local videos with chargeTargetId. After the fragment is added, its
     * connection listener is set 300 ms later, together with the last known status when
     * pendingCalls has one for the partner.
     */
    private void showPtpPanel() {
        if (isFullScreen) {
            return;
        }
        if (ptpFragment == null) {
            ptpFragment = new VideoPtpFragment(chargeTargetId);
        }
        ptpFragment.setListener(this);
        if (ptpFragment.isAdded()) {
            return;
        }
        overlayLayout.bringToFront();
        if (!ptpFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.m7, ptpFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(ptpFragment).commitAllowingStateLoss();
        }
        showOverlay();
        Logger.log("sloth-->ptp, updateP2PStatus， audioStatus： " + pendingCalls);
        if (pendingCalls != null && pendingCalls.containsKey(chargeTargetId)) {
            Logger.log("sloth-->ptp, updateP2PStatus， audioStatus status： " + pendingCalls.get(chargeTargetId));
            UiUtils.postDelayed(() -> {
                ptpFragment.updateP2PStatus(pendingCalls.get(chargeTargetId));
                ptpFragment.setConnectionListener(CinemaPrivateActivity.this);
            }, 300L);
        }
        UiUtils.postDelayed(() -> ptpFragment.setConnectionListener(CinemaPrivateActivity.this), 300L);
    }

    /**
     * Only error code 2001 gets a toast; others are silent.
     */
    private void onRequestError(int requestCode, int errorCode) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 2001) {
                    ToastUtils.showShort(R.string.qf);
                }
            }
        });
    }

    /**
     * Empty or blank input only shows a toast. The banned-word check runs on the unfiltered text
     * and, after sending, adds a local safety reminder line.
     */
    private void sendInput() {
        String content = inputEdit.getEditableText().toString().trim();
        if (!content.isEmpty()) {
            sendTextMessage(content);
            inputEdit.setText("");
            if (emotionController.isShowing()) {
                emotionController.hide();
            }
            if (WordFilter.getInstance().containsBanned(content)) {
                addSystemMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex), false);
            }
            inputPanel.setVisibility(View.GONE);
            return;
        }
        ToastUtils.showShortText(getString(R.string.h9));
    }

    /**
     * Dispatches a received playback order on the UI thread. Each code here is an outgoing code
     * ending in 1 plus 2; for example, 10021 from broadcastStart arrives as 10023. 10023 and 10103
     * both mean play at the given server clock. Unknown codes are ignored.
     */
    private void dealWithOrder(CinemaOrderModel orderModel) {
        int command = orderModel.getType();
        long clock = orderModel.getPlanClock();
        long userId = orderModel.getUserId();
        long progress = orderModel.getProgress();
        VideoLog.debug("sloth->Cinema " + String.format("dealWithOrder   type:%d, clock:%d, progress:%d, userId:%d", command, clock, progress, userId));
        switch (command) {
            case 10013:
                handleRemoteStart(progress);
                break;
            case 10023:
                scheduleAt(clock);
                break;
            case 10033:
                handleRemotePause(progress);
                break;
            case 10043:
                handleRemoteSeek(progress);
                break;
            case 10053:
                syncPlayback(progress, clock);
                break;
            case 10063:
                handleSyncReply(progress, clock);
                break;
            case 10073:
                resetSession();
                break;
            case 10083:
                resetPlayFlags();
                break;
            case 10093:
                adjustSpeedToSync(progress, clock);
                break;
            case 10103:
                scheduleAt(clock);
                break;
            case 10113:
                clearPendingStart(userId);
                break;
            case 10123:
                resetAndRefresh();
                break;
            case 10133:
                handleRemoteResume(progress, clock);
                break;
            case 10143:
                reportProgress();
                break;
            case 10153:
                handlePlayOrder(progress, clock, orderModel.isPlay());
                break;
            default:
                break;
        }
    }

    /**
     * Handles 10153 and applies the host's state only while isHeld is set, once per request. The
     * target is the host's position moved to now plus 3 seconds, or 0 when the host is at 0.
     * Within 3 seconds of our position only play or pause is applied; otherwise we seek first.
     * Without a player the movie is loaded there.
     */
    private void handlePlayOrder(long progress, long clock, boolean isPlay) {
        if (!isHeld) {
            return;
        }
        UiUtils.toast(R.string.s2);
        isHeld = false;
        // For example, progress 30000 with clock one second ago gives 30000 + 1000 + 3000 = 34000.
        long position = progress - clock + toLocalClock(System.currentTimeMillis()) + 3000;
        if (progress == 0) {
            position = 0;
        }
        if (playerLayout.hasPlayer()) {
            if (Math.abs(position - playerLayout.getCurrentPosition()) < 3000) {
                if (isPlay) {
                    playerLayout.play();
                    return;
                } else {
                    playerLayout.pause();
                    return;
                }
            }
            seekTo(position);
            if (isPlay) {
                playerLayout.play();
                return;
            } else {
                playerLayout.pause();
                return;
            }
        }
        playMovie(position, isPlay);
        VideoLog.info("sloth->Cinema 加载视频资源-初始化播放位置为：" + position);
    }

    /**
     * Runs on the UI thread: releases the player, forgets the movie and shows the cover again.
     */
    private void releaseAndClearPlayer() {
        UiUtils.runOnMain(() -> {
            try {
                if (playerLayout != null) {
                    playerLayout.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            movieModel = null;
            updateControlsVisibility();
            if (coverLayout != null) {
                coverLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Like broadcastStart, but sent as 10101, which receivers also treat as play at that clock.
     */
    private void sendStartSignal() {
        sendCommand(10101, buildProgressMap(0L, System.currentTimeMillis() + 200));
        postDelayedPlay(200L);
    }

    /**
     * Handles 10093, the host's position at clock. d is the host's position minus ours at that
     * moment. When paused, a gap over 3 seconds seeks ahead and plays; a smaller one plays after
     * -d. While playing, a gap under 1 second restores speed 1.0, a gap over 3 seconds pauses and
     * seeks, and anything between changes the speed.
     */
    private void adjustSpeedToSync(long progress, long clock) {
        if (isPendingStart || clockOffset == 0 || !playerLayout.hasPlayer()) {
            return;
        }
        long currentPosition = playerLayout.getCurrentPosition();
        long localTimestamp = currentPosition + (clock - toLocalClock(System.currentTimeMillis()));
        long d = progress - localTimestamp;
        VideoLog.debug("sloth->Cinema 进度差:" + d + "当前播放速度" + playSpeed);
        if (!playerLayout.isPlaying()) {
            if (Math.abs(d) > 3000) {
                // currentPosition + d is the host's position moved to now; the extra 3 seconds put
                // this side ahead of it.
                long target = currentPosition + d + 3000;
                seekTo(target);
                postDelayedPlay(0L);
                return;
            }
            postDelayedPlay(-d);
            return;
        }
        if (Math.abs(d) < 1000) {
            if (isHost) {
                sendPtpSetup();
                isHost = false;
            }
            playSpeed = 1.0F;
            playerLayout.setSpeed(1.0F);
            return;
        }
        if (Math.abs(d) > 3000) {
            pausePlayback();
            long target = currentPosition + d + 3000;
            seekTo(target);
            return;
        }
        // Drift between 1 and 3 seconds is corrected by changing the speed by up to 10%
        long excess = Math.abs(d) - 1000;
        if (d < 0) {
            excess = -excess;
        }
        // For example, d = 2500 gives excess 1500 and 1500 / 5000 = 0.3, clamped to 0.1, so speed
        // 1.1. d = -1200 gives -200 / 5000 = -0.04, so speed 0.96.
        float speed = 1.0F + Math.min(Math.max(((float) excess) / 5000.0F, -0.1F), 0.1F);
        // Changes under 0.02 are skipped, so small jitter does not keep resetting the player
        // speed.
        if (Math.abs(speed - playSpeed) < 0.02F) {
            return;
        }
        playSpeed = speed;
        playerLayout.setSpeed(speed);
        VideoLog.info("sloth->Cinema 更新播放速度： " + playSpeed);
    }

    private void stopRing() {
        try {
            RingtoneHelper.stop(this.ringPlayer, this.vibrator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends notifyRoom for this room; adjustSpeedToSync calls it once after the owner's first
     * in-sync check.
     */
    private void sendPtpSetup() {
        if (cinemaApi != null) {
            cinemaApi.notifyRoom(1, roomId);
        }
    }

    /**
     * Cancels any scheduled play first; otherwise a pending postDelayedPlay would restart the
     * video after the pause. When sessionActive is set it also stops the cast receiver.
     */
    private void pausePlayback() {
        if (playRunnable != null) {
            UiUtils.removeCallbacks(playRunnable);
        }
        playerLayout.pause();
        if (sessionActive) {
            if (callListener != null) {
                callListener.stop();
                sessionPlaying = false;
            }
        }
    }

    /**
     * Sets isHeld so the next 10153 reply is applied once. Then it sends 10141 with an empty
     * payload and body type 1, which the data channel delivers only to hostId.
     */
    private void requestSyncState() {
        isHeld = true;
        dispatchCommand(10141, 1, buildProgressMap(0L, 0L));
    }

    /**
     * Queues a banner with the gift image and the sender's avatar and name; nothing happens
     * without a sender.
     */
    private void showGiftAnimation(GiftDataModel gift, RoomMemberModel sender) {
        View view = this.giftView;
        if (view != null && sender != null) {
            view.setVisibility(View.VISIBLE);
            GiftQueueItem item = new GiftQueueItem(1, gift.getGiftUrl(), sender.getHeadIcon(), sender.getUserName(),
                    getResources().getString(R.string.u6));
            this.giftView.enqueueGift(item);
        }
    }

    /**
     * Adds clockOffset, turning a local timestamp into the server's clock; toLocalTime subtracts
     * it.
     */
    private long toLocalClock(long time) {
        return time + clockOffset;
    }

    /**
     * Keeps a single pending play: each call replaces the previous task, so only the latest
     * schedule plays. Negative delays, meaning times already past, play at once.
     */
    private void postDelayedPlay(long delay) {
        if (delay < 0L) {
            delay = 0L;
        }
        if (playRunnable != null) {
            UiUtils.removeCallbacks(playRunnable);
        }
        playRunnable = new Runnable() {
            @Override
            public void run() {
                playerLayout.play();
            }
        };
        UiUtils.postDelayed(playRunnable, delay);
    }

    /**
     * Host drift reports, called on every player progress tick. 10091 goes out only every
     * syncReportInterval-th tick while playing, not buffering and with no start pending. With an
     * interval of 2, every second tick is sent.
     */
    private void reportProgress(long progress, long clock) {
        if (isHostRoom() && playerLayout.isPlaying() && !isBuffering && !isPendingStart && ++syncReportCounter >= syncReportInterval) {
            syncReportCounter = 0;
            sendCommand(10091, buildProgressMap(progress, clock));
        }
    }

    private String findMemberHeadIcon(long userId) {
        if (memberList != null && !memberList.isEmpty()) {
            for (RoomMemberModel roomMemberModel : memberList) {
                if (roomMemberModel.getUserId() == userId) {
                    return roomMemberModel.getHeadIcon();
                }
            }
        }
        return null;
    }

    /**
     * Rings only when the ring mask is 0; vibrateDisabled leaves out the vibrator.
     */
    private void playRing() {
        if (SlothChat.getInstance().getIsRingMask() == 0) {
            if (vibrateDisabled) {
                RingtoneHelper.play(getMediaPlayer(), null);
                return;
            }
            RingtoneHelper.play(getMediaPlayer(), getVibrator());
        }
    }

    /**
     * Handles 10033: pauses and reports our position back as 10041. If the peer's position differs
     * by more than a second, we seek to it and set a flag for when buffering ends. Managers set
     * isRemoteReady, which sends play at state 3; others set isAudioOn, which requests sync.
     */
    private void handleRemotePause(long progress) {
        if (playerLayout.hasPlayer()) {
            pausePlayback();
            sendPlayerState(playerLayout.getCurrentPosition());
            if (Math.abs(progress - playerLayout.getCurrentPosition()) > 1000L) {
                seekTo(progress);
                if (canManageRoom()) {
                    isRemoteReady = true;
                } else {
                    isAudioOn = true;
                }
            } else if (!canManageRoom()) {
                pausePlayback();
            }
        }
    }

    /**
     * Report dialog. The public room reports the owner (from_type 8), mode 1 the partner with 9,
     * and other modes the partner with 10. The chosen reason index is sent 1-based, along with its
     * text.
     */
    private void reportActivity(int titleRes) {
        OptionInputDialog optionInputDialog = new OptionInputDialog(this);
        optionInputDialog.setTitle(titleRes);
        optionInputDialog.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int contentType = 0;
                long contentId = 0L;
                if (callMode == 0) {
                    contentType = 8;
                    contentId = cinemaModel != null ? cinemaModel.getOwner().getUserId() : 0;
                } else {
                    if (callMode == 1) {
                        contentType = 9;
                        contentId = chargeTargetId;
                    } else {
                        contentType = 10;
                        contentId = chargeTargetId;
                    }
                }
                CharSequence reason = optionInputDialog.getSelectedText();
                ApiRequest apiRequest = new ApiRequest("api/sns/report_comment");
                apiRequest.addParam("from_type", contentType);
                apiRequest.addParam("from_id", contentId);
                apiRequest.addParam("content_id", String.valueOf(roomId));
                apiRequest.addParam("type", optionInputDialog.getSelectedIndex() + 1);
                apiRequest.addParam("reason", reason.toString());
                apiRequest.execute(1);
                UiUtils.toast(R.string.v7);
            }
        });
        optionInputDialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optionInputDialog.dismiss();
            }
        });
        optionInputDialog.show();
    }

    /**
     * Handles 10013. A gap over a second seeks and leaves a follow-up flag. A ready player (state
     * 3) rebroadcasts the start, and a pending isRemoteReady turns into needResync.
     */
    private void handleRemoteStart(long progress) {
        syncReportInterval = 2;
        if (Math.abs(progress - playerLayout.getCurrentPosition()) > 1000L) {
            seekTo(progress);
            if (canManageRoom()) {
                needResync = true;
            } else {
                isAudioOn = true;
            }
        } else if (focusIndex == 3) {
            broadcastStart();
        } else if (isRemoteReady) {
            isRemoteReady = false;
            needResync = true;
        }
    }

    private View hangupView;
    private View chatPanel;
    private View contentView;
    private SurfaceViewRenderer primaryRenderer;
    private SurfaceViewRenderer secondaryRenderer;
    private ImageButton switchCameraButton;
    private boolean isOverlayAnimating;
    private Timer checkTimer;
    private TimerTask checkTask;
    private View remotePanel;
    private Timer countdownTimer;
    private View chatButton;
    private TutorialDialog tutorialDialog;
    private View leftButton;
    private View rightButton;
    private int audioMode;
    long trackedUserId;
    private boolean isRoomFull;
    private boolean isJoined;
    long cameraPeerId;
    private boolean isVibrating;
    boolean isLoaded;
    private boolean isInCall;
    boolean isTracking;
    private boolean trackedUserPresent;
    private long trackedUserLeftAt;
    private long trackedStartTime;

    /**
     * Returns 0 for unknown ids, ids of 0 or below, and after any exception.
     */
    private int getCallCount(long userId) {
        try {
            if (userId > 0 && userCounts != null && userCounts.containsKey(userId)) {
                return userCounts.get(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Type 3 gifts play the full SVGA and also queue a banner, with the gift name appended to the
     * label.
     */
    private void showGiftPreview(GiftDataModel giftByPrice, RoomMemberModel user) {
        if (giftAnimView != null) {
            giftAnimView.setVisibility(View.VISIBLE);
            playSvgaFromUrl(giftByPrice.getGiftUrl());
        }
        if (giftView != null && user != null) {
            giftView.setVisibility(View.VISIBLE);
            GiftQueueItem modelWithPreview = new GiftQueueItem(1, giftByPrice.getGiftPreview(),
                    user.getHeadIcon(), user.getUserName(), this.getResources().getString(R.string.u6) + giftByPrice.getName());

            giftView.enqueueGift(modelWithPreview);
        }
    }

    private void sendSimpleCommand(int command) {
        sendCommand(command, buildProgressMap(0L, 0L));
    }

    /**
     * On the UI thread, gift types 0, 1 and 2 use only the banner queue, and type 3 also plays the
     * SVGA. Other types, and gifts with an empty url, show nothing.
     */
    private void dispatchGift(GiftDataModel giftData, RoomMemberModel sender) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (giftData != null && StringUtils.isNotEmpty(giftData.getGiftUrl())) {
                    if (giftData.getType() == 1 || giftData.getType() == 0 || giftData.getType() == 2) {
                        showGiftAnimation(giftData, sender);
                    } else if (giftData.getType() == 3) {
                        showGiftPreview(giftData, sender);
                    }
                }
            }
        });

    }

    /**
     * Before the join only 10121 may go out; every other command is dropped without notice. The
     * data channel is tried first and the websocket is the fallback.
     */
    private void dispatchCommand(int commandBody,
                                 int bodyType,
                                 HashMap data) {

        if (isJoined || commandBody == 10121) {
            // the data channel variant of a command uses the ws command number plus two
            int commandType = commandBody + 2;
            boolean sendSignalByDataChannel = postThroughDataChannel(commandType, 1, roomId, bodyType, data);
            if (sendSignalByDataChannel) {
                VideoLog.debug("Cinema信令分流 通过dataChannel发送信令 " + commandType);
            } else if (cinemaApi != null) {
                VideoLog.debug("Cinema信令分流 通过ws发送信令 " + commandBody);
                cinemaApi.sendCommand(commandBody, 1, roomId, bodyType, data);
            }
        }
    }

    /**
     * i is the tapped index into the menu's id list. Id 1 means copy, applied to the row position
     * stored in menuPopup.
     */
    private void copyMessageIfSelected(int i) {
        if (menuPopup.getId() >= 0 && messageAdapter.getItem(menuPopup.getId()) != null) {
            ArrayList itemsTemp = menuPopup.getItems();
            if (itemsTemp != null && i < itemsTemp.size() && (Integer) itemsTemp.get(i) == 1) {
                copyMessage(menuPopup.getId(), 1);
            }
        }
    }

    /**
     * Body type 0 sends to every member.
     */
    private void sendCommand(int commandBody, HashMap data) {
        dispatchCommand(commandBody, 0, data);
    }

    /**
     * Builds the target list from send_to: 0 means every member in memberList, any other value
     * means the host only. It returns false, so the caller falls back to ws, unless every target
     * is connected and rtcManager exists.
     */
    private boolean postThroughDataChannel(int type, int b_type, long roomId, int send_to, HashMap data) {

        List targetIds = new ArrayList<Long>();
        if (send_to == 0) {
            for (RoomMemberModel user : memberList) {
                targetIds.add(Long.valueOf(user.getUserId()));
            }
        } else {
            targetIds.add(Long.valueOf(hostId));
        }
        // Removing our own id means a room with only us yields an empty list, which isAllConnected
        // accepts.
        targetIds.remove(Long.valueOf(selfUserId));

        //所有目标都连上才通过dataChannel发送，否则返回false
        boolean ret = isAllConnected(targetIds);
        if (ret) {
            // The payload keys are flattened into the same JSON object as type, b_type, room_id
            // and send_to. onSignalingMessage parses that object back with CinemaOrderModel.
            JSONObject content = new JSONObject();
            content.put("type", type);
            content.put("b_type", b_type);
            content.put("room_id", roomId);
            content.put("send_to", send_to);
            if (data != null) {
                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    content.put(key, data.get(key));
                }
            }
            if (rtcManager == null) {
                ret = false;
            } else {
                ret = rtcManager.sendTextToPeers(targetIds, content.toJSONString());
            }

        }
        VideoLog.debug("Cinema alveNorManager postThroughDataChannel result:" + ret);
        return ret;
    }

    // true when every target id is a key of extraMap
    private boolean isAllConnected(List targetIds) {
        if (rtcManager == null) {
            return false;
        }
        // Works on a copy, so the caller's target list is not changed.
        synchronized (this) {
            List targetList = new ArrayList(targetIds);
            Set<Long> keySet = extraMap.keySet();
            for (Long id : keySet) {
                targetList.remove(id);
            }

            return targetList.isEmpty();
        }
    }

    /**
     * Followers, meaning neither manager nor host, ask to enter with 10111 sent to the host. The
     * host's 10113 handler answers with its state.
     */
    private void requestRoomEntry() {
        if (!canManageRoom() && !isHostRoom()) {
            int enterRequest = 10111;
            dispatchCommand(enterRequest, 1, null);
        }
    }

    /**
     * Fades the overlay out with animation a and removes the tagged fragment when the fade ends.
     * isOverlayAnimating blocks a second hide until then.
     */
    private void hideOverlay() {
        if (!isOverlayAnimating) {
            boolean hasVisibleFragment = (memberSelectFragment != null && memberSelectFragment.isAdded());
            isOverlayAnimating = true;
            Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.a);
            overlayLayout.startAnimation(fadeOutAnim);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeFragment();
                    isOverlayAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (isInCall && !hasVisibleFragment) {
                isInCall = false;
            }
        }
    }

    /**
     * Skips when the room is full or the peer is already marked connected. Otherwise it drops the
     * old peer connection, counts the attempt and dials again with the current mute flag.
     */
    private synchronized void reconnectOneMember(long userId) {
        try {
            if (isRoomFull) {
                Logger.log("sloth, reconnectOneMember 房间满了: " + isRoomFull);
                return;
            }

            if (pendingCalls != null && pendingCalls.containsKey(userId) && pendingCalls.get(userId)) {
                Logger.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                return;
            }

            if (rtcManager != null) {

                try {
                    rtcManager.removePeerConnection(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);

                increaseUserCount(userId);

                rtcManager.reconnectPeer(userId, true, isVibrating);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the voice mesh once. Its listener turns local descriptions and ICE candidates into
     * signals 100, 101 and 102 addressed to the peer. If construction throws, only a toast is
     * shown.
     */
    private void initRtcManager() {
        if (rtcManager == null || signalingListener == null) {
            signalingListener = new SignalingListener() {
                @Override
                public void onOffer(long userId, SessionDescription answerSdp) {
                    MsgVideoCall answerMsg = new MsgVideoCall();
                    answerMsg.setContent(answerSdp.description);
                    answerMsg.setSignal_type(101);
                    answerMsg.setSender_id(selfUserId);
                    answerMsg.setReceiver_id(userId);
                    answerMsg.setType(9071);
                    answerMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendAnswerSdp userId:" + userId);
                    cinemaApi.sendRtcSignal(1, roomId, userId, answerMsg);
                }

                // The mesh reports the answerer's description as onOffer and the caller's as onAnswer
                // (PeerSdpRunnable), as the music room's listener takes them.
                @Override
                public void onAnswer(long userId, SessionDescription offerSdp) {
                    MsgVideoCall offerMsg = new MsgVideoCall();
                    offerMsg.setContent(offerSdp.description);
                    offerMsg.setSignal_type(100);
                    offerMsg.setSender_id(selfUserId);
                    offerMsg.setReceiver_id(userId);
                    offerMsg.setType(9071);
                    offerMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendOfferSdp userId:" + userId);
                    cinemaApi.sendRtcSignal(1, roomId, userId, offerMsg);
                }

                @Override
                public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                    MsgVideoCall candidateMsg = new MsgVideoCall();
                    // The candidate is serialised to JSON; the receiver needs sdp, sdpMid and
                    // sdpMLineIndex to rebuild it.
                    candidateMsg.setContent(JSON.toJSONString(iceCandidate));
                    candidateMsg.setSignal_type(102);
                    candidateMsg.setSender_id(selfUserId);
                    candidateMsg.setReceiver_id(userId);
                    candidateMsg.setType(9071);
                    candidateMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendLocalIceCandidate userId:" + userId);
                    cinemaApi.sendRtcSignal(1, roomId, userId, candidateMsg);
                }
            };

            // If construction throws, rtcManager keeps its previous value and the user sees a
            // toast.
            try {
                rtcManager = new RtcCallManager(this, getApplicationContext(), signalingListener, null, null,
                        false, roomId, 2, 1, this, this);
            } catch (Exception e) {
                ToastUtils.show(R.string.bl);
                e.printStackTrace();
            }
        }
    }

    final void refreshPtpList(boolean unuse) {
        UiUtils.runOnMain(() -> {
            if (ptpFragment != null) {
                ptpFragment.refresh(unuse);
            }
        });
    }

    /**
     * Sets up the separate one-to-one camera call with cameraPeerId. Its SDP and candidates carry
     * rtc_type, and receivers route rtc_type 3 to callHelper instead of the mesh. On connect the
     * renderers are found and shown; on end the controller is released and the renderers cleared.
     * Relay settings are reused from the mesh when known.
     */
    final void initCameraController(boolean isCaller) {
        VideoLog.info("cinema camera init CameraController");
        callHelper = new CinemaCallController(this, isCaller, cameraPeerId, new CallSignalListener() {
            @Override
            public void sendSdp(SessionDescription description, int rtcType, long userId, boolean isOffer, boolean fromRemote) {
                if (cinemaApi == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalSDP isOffer:" + isOffer);
                MsgVideoCall sdpMsg = new MsgVideoCall();
                sdpMsg.setContent(description.description);
                sdpMsg.setSignal_type(isOffer ? 100 : 101);
                sdpMsg.setSender_id(selfUserId);
                sdpMsg.setReceiver_id(userId);
                sdpMsg.setType(9071);
                sdpMsg.setBusiness_type(1);
                sdpMsg.setRtc_type(rtcType);
                cinemaApi.sendRtcSignal(1, roomId, userId, sdpMsg);
            }

            @Override
            public void onRttUpdated(double level) {
            }

            @Override
            public void onCallEnded(long userId, boolean hasAudio, boolean hasVideo) {
                VideoLog.info("cinema camera onSourceError");
                if (callHelper != null) {
                    callHelper.release();
                    callHelper = null;
                }
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        setCameraVisible(false);
                        secondaryRenderer = null;
                        primaryRenderer = null;
                    }
                });
            }

            @Override
            public void sendCandidate(IceCandidate candidate, int rtcType, long userId, boolean isOffer) {
                if (cinemaApi == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalCandidate");
                MsgVideoCall candidateMsg = new MsgVideoCall();
                candidateMsg.setContent(JSON.toJSONString(candidate));
                candidateMsg.setSignal_type(102);
                candidateMsg.setSender_id(selfUserId);
                candidateMsg.setReceiver_id(userId);
                candidateMsg.setType(9071);
                candidateMsg.setBusiness_type(1);
                candidateMsg.setRtc_type(rtcType);
                cinemaApi.sendRtcSignal(1, roomId, userId, candidateMsg);
            }

            @Override
            public void onCallConnected(long userId, boolean hasAudio, boolean hasVideo) {
                VideoLog.info("cinema camera onConnected");
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        setupCameraViews();
                        primaryRenderer.setVisibility(View.VISIBLE);
                        secondaryRenderer.setVisibility(View.VISIBLE);
                        switchCameraButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Reuses the relay settings stored for this peer when the audio request was answered.
        RtcCallManager manager = rtcManager;
        if (manager != null) {
            RtcCallManager.ParticipantInfo peer = manager.getParticipantInfo(cameraPeerId);
            if (peer != null) {
                callHelper.setRelayConfig(peer);
            }
        }
        callHelper.start(false, false);
    }

    private void stopCheckTimer() {
        try {
            Timer timer = checkTimer;
            if (timer != null) {
                timer.cancel();
                checkTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds and sizes the two renderers once, when primaryRenderer is still null and a controller
     * exists. From side by side, tapping the primary switches to mode 1, which shows only the
     * secondary, and tapping the secondary switches to mode 2. Any other tap returns to side by
     * side.
     */
    private void setupCameraViews() {
        if (primaryRenderer == null && callHelper != null) {
            primaryRenderer = (SurfaceViewRenderer) findViewById(R.id.L2);
            secondaryRenderer = (SurfaceViewRenderer) findViewById(R.id.K2);
            (switchCameraButton = (ImageButton) findViewById(R.id.N2)).setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if (callHelper != null) {
                        try {
                            callHelper.switchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            int cornerRadius = UiUtils.dp2px(10);
            float radius = cornerRadius;
            primaryRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            primaryRenderer.setClipToOutline(true);
            secondaryRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            secondaryRenderer.setClipToOutline(true);
            primaryRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layoutMode == 0) {
                        applyLayoutMode(1);
                        return;
                    }
                    applyLayoutMode(0);
                }
            });
            secondaryRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layoutMode == 0) {
                        applyLayoutMode(2);
                        return;
                    }
                    applyLayoutMode(0);
                }
            });
            // For example, root 1000 by 1080 px: each renderer is 700 px tall and 43 * 9 = 387 px
            // wide, and the outer margins are (1080 - 774) / 3 = 102 px.
            int height = rootLayout.getHeight();
            int width = rootLayout.getWidth();
            // two 9:16 renderers side by side, each 70% of the container height
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) primaryRenderer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int rendererHeight = (int) (height * 0.7);
            layoutParams.height = rendererHeight;
            int unit = rendererHeight / 16;
            layoutParams.width = unit * 9;
            layoutParams.setMargins((width - unit * 18) / 3, 20, 0, 0);
            primaryRenderer.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams secondaryParams = (RelativeLayout.LayoutParams) secondaryRenderer.getLayoutParams();
            secondaryParams.addRule(RelativeLayout.CENTER_VERTICAL);
            secondaryParams.height = rendererHeight;
            secondaryParams.width = layoutParams.height / 16 * 9;
            secondaryParams.setMargins(0, 20, (width - layoutParams.width * 2) / 3, 0);
            secondaryRenderer.setLayoutParams(secondaryParams);
            // The primary renderer shows the local camera and the secondary shows the partner.
            callHelper.setLocalRenderer(primaryRenderer);
            callHelper.setRemoteRenderer(secondaryRenderer);
        }
    }

    /**
     * Unregisters the two transfer listeners added in initPtp and releases the PTP manager, then
     * the uploader. Each step is in its own try.
     */
    private void releasePtp() {
        try {
            if (ptpProgressListener != null) {
                SliceUploader.getInstance().removeListener(ptpProgressListener);
            }
            if (alveNorListener != null) {
                PtpReceiveManager.getInstance().removeListener(alveNorListener);
            }
            AlveNorManager manager = alveNorManager;
            if (manager != null) {
                manager.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SliceUploader.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the other orientation, then sets the chat panel and fullscreen flag from the
     * configuration read right afterwards.
     */
    private void switchOrientation() {
        int oldRotation = getResources().getConfiguration().orientation;
        int newOrientation = (oldRotation == Configuration.ORIENTATION_LANDSCAPE)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(newOrientation);

        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            emotionController.hide();
            chatPanel.setVisibility(View.INVISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            chatPanel.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Every overlay panel uses this tag, so this removes whichever one is showing.
     */
    private void removeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void startCheckTimer() {
        // 1234: periodic check, 1235: reconnect the member whose id is in obj
        mainHandler = new Handler() {
            // Created on the thread that calls startCheckTimer (setupRoom), so checks and
            // reconnects run there, not on the Timer thread.
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                if (what != 1234) {
                    if (what == 1235) {
                        Object userId = message.obj;
                        if (userId != null) {
                            reconnectOneMember((Long) userId);
                        }
                    }
                    return;
                }
                checkP2pConnection();
            }
        };
        // Daemon timer, first check after 10 seconds and then every 10 seconds. removeMessages
        // keeps at most one check queued.
        checkTimer = new Timer(true);
        checkTask = new TimerTask() {
            @Override
            public void run() {
                if (mainHandler != null) {
                    mainHandler.removeMessages(1234);
                    mainHandler.sendEmptyMessage(1234);
                }
            }
        };
        checkTimer.schedule(checkTask, 10000L, 10000L);
    }

    /**
     * When the room drops to one member, any camera call ends. A tracked user's leave time is
     * recorded, and a system row names the member.
     */
    private synchronized void removeMember(RoomMemberModel member) {
        for (RoomMemberModel current : memberList) {
            if (current.getUserId() == member.getUserId()) {
                memberList.remove(current);
                if ((memberCount = memberList.size()) == 1) {
                    CinemaCallController controller = callHelper;
                    if (controller != null) {
                        controller.release();
                        callHelper = null;
                        setCameraVisible(false);
                        secondaryRenderer = null;
                        primaryRenderer = null;
                    }
                }
                memberAdapter.updateMembers(memberList);
                addSystemMessage("'" + member.getUserName() + "'" + getString(R.string.S2));
                if (isTracking && member.getUserId() == trackedUserId) {
                    trackedUserPresent = false;
                    trackedUserLeftAt = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    /**
     * Creates a new client on each call and connects it. setSpeakerOn logs in when the socket
     * reports true.
     */
    final void connectSignaling() {
        (cinemaApi = new SignalingClient(this)).connect();
    }

    /**
     * Sends 10071 to the room. A manager also marks a start pending, and the host clears its
     * pending flags through resetPlayFlags.
     */
    private void handleRoomStart() {
        if (canManageRoom()) {
            isPendingStart = true;
            sendCommand(10071, buildProgressParams(0L));
        } else if (isHostRoom()) {
            sendCommand(10071, buildProgressParams(0L));
            resetPlayFlags();
        }
    }

    ImageView avatarView;
    private ConnectionListener cameraHelper;
    private SeekBar progressBar;
    private TextView countLabel;
    private ImageView beautyIcon;
    private TextView hintText2;
    private View emptyView;
    private ImageView emotionButton;
    private ImageView danmakuIcon;
    private View hintPanel;
    private TextView playLabel;
    private View hostControls;
    private View ownerControls;
    private RelativeLayout controlLayout;
    private SeekBar progressSeekBar;
    private RelativeLayout bottomLayout;
    private int volumeLevel;
    private ProgressCallback callback;
    private ImageView qualityIcon;
    ImageView closeButton2;
    /**
     * Voice-off setting read in setupRoom; while false, the mesh and the reconnect timer start.
     * onAudioToggled flips it and uses it as the mute flag.
     */
    private boolean isSoundOn;
    private ImageView danmuButton;
    private View bottomBar2;
    private Runnable cleanupTask;
    private boolean cameraEnabled;
    /**
     * Lock toggle; while it is set, onLoadingChanged dims the landscape overlays instead of hiding
     * them. Rotating clears it.
     */
    private boolean hideBars;

    /**
     * Finds views and wires listeners. It must run before anything reads playerLayout, the
     * adapters or the lists, so onCreate calls it first.
     */
    private void initViews() {
        playerLayout = findViewById(R.id.F3);
        messageListView = findViewById(R.id.X2);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (messageAdapter != null && StringUtils.isNotEmptyCollection(messageAdapter.messages)) {
                    SlothMsg message = (SlothMsg) messageAdapter.messages.get(position);
                    if (message != null && message.getReserve1() == 1) {
                        DebugLogger.logEvent("vip_buy_page_from_cinema");
                        IntentLauncher.startVipFlutter(CinemaPrivateActivity.this);
                    }
                }
            }
        });
        floatingMessageListView = findViewById(R.id.Y2);
        messageAdapter = new MessageAdapter();
        messageListView.setAdapter(messageAdapter);
        floatingMessageListView.setAdapter(messageAdapter);
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showMenu(position);
                return true;
            }
        });


        inputPanel = findViewById(R.id.Q2);
        inputEdit = findViewById(R.id.R2);
        emotionButton = findViewById(R.id.Z2);
        emotionLayout = findViewById(R.id.T2);
        emotionController = new EmotionController(
                emotionLayout,
                emotionButton,
                inputEdit,
                inputPanel
        );

        movieNameText = findViewById(R.id.y3);
        avatarView = findViewById(R.id.I3);

        chatPanel = findViewById(R.id.F2);

        bottomBar2 = findViewById(R.id.t3);
        hostAvatar = findViewById(R.id.v3);
        hintText = findViewById(R.id.w3);
        danmakuIcon = findViewById(R.id.j4);

        hintPanel = findViewById(R.id.h4);
        playLabel = findViewById(R.id.k4);
        cameraToggle = findViewById(R.id.J2);
        extraPanel = findViewById(R.id.I2);
        countLabel = findViewById(R.id.O2);

        headerView = findViewById(R.id.C4);
        controlLayout = findViewById(R.id.D4);
        progressBar = findViewById(R.id.E4);
        // This bar sets the video bitrate of the voice mesh. The value is kept in audioMode, so
        // onPeerError can apply it to peers that connect later.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                audioMode = progress;
                if (rtcManager != null) {
                    rtcManager.setVideoBitrate(audioMode);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bottomLayout = findViewById(R.id.v4);
        progressSeekBar = findViewById(R.id.w4);
        // Volume from 0 to 100, applied to the player at once.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                volumeLevel = progress;
                volume = progress;
                applyVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        danmuButton = findViewById(R.id.p3);
        contentView = findViewById(R.id.G2);
        flipIcon = findViewById(R.id.i4);
        cameraIcon = findViewById(R.id.u3);
        leftButton = findViewById(R.id.m3);
        remotePanel = findViewById(R.id.n3);

        memberRecycler = findViewById(R.id.A4);
        bottomRecycler = findViewById(R.id.B4);
        overlayLayout = findViewById(R.id.m7);
        qualityIcon = findViewById(R.id.u4);

        beautyIcon = findViewById(R.id.B3);

        if (cameraToggle != null) {
            cameraToggle.setSelected(isSpeakerOn);
        }
        if (danmakuIcon != null) {
            danmakuIcon.setSelected(cameraEnabled);
        }
        if (flipIcon != null) {
            flipIcon.setSelected(cameraEnabled);
        }
        playLabel.setText(cameraEnabled ? R.string.K3 : R.string.J3);
        if (danmuButton != null) {
            danmuButton.setSelected(hideBars);
        }

        memberAdapter = new VisitorAdapter();
        memberRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        memberRecycler.setAdapter(memberAdapter);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        bottomRecycler.setAdapter(memberAdapter);


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (lp != null) {
            // 16:9 player area
            lp.height = ScreenUtil.screenWidth * 9 / 16;
            playerLayout.setLayoutParams(lp);
        }
        coverLayout = findViewById(R.id.q3);
        coverLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams lpBottomChat = (RelativeLayout.LayoutParams) floatingMessageListView.getLayoutParams();
        lpBottomChat.height = ScreenUtil.screenWidth - UiUtils.dp(100);
        floatingMessageListView.setLayoutParams(lpBottomChat);

        hintText2 = findViewById(R.id.s3);

        hostControls = findViewById(R.id.D2);
        hostControls.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // 进入选片界面
                boolean forPrivate = callMode > 0;
                startActivityForResult(new Intent(CinemaPrivateActivity.this, CinemaSelectActivity.class)
                        .putExtra("isPrivateCinema", forPrivate), 102);
            }
        });
        closeButton2 = findViewById(R.id.c4);
        closeButton2.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showDlnaDialog();
            }
        });

        emptyView = findViewById(R.id.o3);
        emptyView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showSettingsPanel();
            }
        });
        chatButton = findViewById(R.id.f3);

        chatButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                Intent intent = new Intent(CinemaPrivateActivity.this, ImChatVideoActivity.class);
                intent.putExtra("conv_id", chargeTargetId);
                startActivityForResult(intent, 104);
            }
        });

        backgroundImage = findViewById(R.id.r3);
        final Bitmap blurredBackground = FastBlur.fastblur(BitmapUtils.drawableToBitmap(getDrawable(R.mipmap.c)), 12);
        backgroundImage.setImageBitmap(blurredBackground);

        ownerControls = findViewById(R.id.a4);
        // Alone in the room, the room's movie plays from 0 locally; otherwise it is published to
        // the room. Success hides these controls and the cover.
        ownerControls.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                boolean success = false;
                if (isPrivateRoom()) {
                    success = playMovie(0, true);
                } else {
                    success = playMovie(movieModel);
                }
                if (success) {
                    ownerControls.setVisibility(View.GONE);
                    coverLayout.setVisibility(View.GONE);
                } else {
                    UiUtils.showToast(R.string.T2);
                }

            }
        });
        playerLayout.setActivity(this);
        playerLayout.setListener(this);
        // A stored 1 means voice on. Any other value starts muted through isVibrating, the flag
        // passed to setAudioMute and addPeerConnection.
        isVibrating = ImDbOpera.getInstance().getBooleaSetting("cinema_voice_state", 1) != 1;
        if (hostAvatar != null) hostAvatar.setSelected(!isVibrating);

        if (cameraIcon != null) cameraIcon.setSelected(!isVibrating);
        hintText.setText(!isVibrating ? R.string.y1 : R.string.x1);

        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content), this);
        keyboardWatcher.setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                emotionController.onKeyboardOpened(keyboardHeight, ScreenUtil.getScreenHeight(CinemaPrivateActivity.this));
            }

            @Override
            public void onSoftKeyboardClosed() {
                Logger.log("sloth, onSoftKeyboardClosed..... emotionBindManager.getCurrentStatus(): " + emotionController.getStatus());
                // Unless the emotion controller reports status 2, a closed keyboard also closes
                // the emotion panel and the input bar.
                if (emotionController.getStatus() != 2) {
                    emotionController.hidePanel();
                    inputPanel.setVisibility(View.GONE);
                    if (!inputPending && ptpFragment != null) {
                        ptpFragment.isAdded();
                    }
                }
            }
        });

        giftAnimView = findViewById(R.id.J7);

        giftView = findViewById(R.id.H7);
        // At most two gift banners show at once.
        giftView.setViewCount(2);
        giftView.start();
        giftAnimView.setLoops(1);
        giftAnimView.setCallback(new SVGACallback() {

            @Override
            public void onStep(int frame, double v) {
                Logger.log("sloth, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                giftAnimView.stopAnimation(true);
                giftAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");
            }
        });
        giftAnimView.setOnClickListener(v -> {
            Logger.log("sloth, SVGACallback setOnClickListener ");
            if (giftAnimView != null) {
                giftAnimView.stopAnimation(true);
                giftAnimView.setVisibility(View.GONE);
            }
        });

        rootLayout = findViewById(R.id.M2);
        callContainer = findViewById(R.id.H2);
        callButton = findViewById(R.id.h3);
    }

    /**
     * Turns the speakerphone on and starts the voice mesh unless voice is off in settings. Private
     * modes fetch a room id and start a screen-share receiver titled with the user's nickname. The
     * public room reads room_id and connects at once.
     */
    private void setupRoom() {
        AppRTCAudioManager.getInstance().setSpeakerphone(true);
        try {
            // If reading the setting throws, isSoundOn stays false, so the voice mesh and its
            // check timer both start.
            this.isSoundOn = ImDbOpera.getInstance().getBooleaSetting("cinema_voice", 1) != 1; // 默认是打开状态 value=1
        } catch (Exception e) {
        }
        if (!isSoundOn) {
            initRtcManager();
        }
        // 进房入口
        if (callMode != 0) {
            CinemaRoomManager.fetchCinemaRoomId(callMode, chargeTargetId, initiator, new CinemaRoomIdCallback(this));
            callListener = new ScreenShareManager(getApplicationContext());
            String name = SessionManager.getInstance().getCurrentUser() != null
                    ? SessionManager.getInstance().getCurrentUser().getNickname() + "的智能影院"
                    : "我的智能影院";
            callListener.setTitle(name, new DlnaCallback(this)); // 名字
            callListener.start();
            // Main-looper handler for the delayed refresh posted by onResume.
            uiHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == cinemaMsgCode && handlerActive) {
                        if (callListener != null) callListener.refresh();
                    }
                }
            };
            avatarView.setVisibility(View.VISIBLE);
            DebugLogger.logEvent("cinema_start_private");
        } else {
            roomId = getIntent().getLongExtra("room_id", 0);
            connectSignaling();
            avatarView.setVisibility(View.GONE);
            DebugLogger.logEvent("cinema_start_public");
        }
        updateToolbarMenu();
        ScreenShareController.getInstance().dismissOverlay();
        if (callMode == 1 && chargeTargetId > 0) {
            requestSyncState();
        }
        // The reconnect check timer runs only with voice on, since it works on mesh connections.
        if (!isSoundOn) {
            startCheckTimer();
        }
    }

    /**
     * Play click from a manager: movieId carries the player position and position the local time,
     * sent as 10051. The peer's syncPlayback answers it. The host alone sends a start signal
     * instead.
     */
    private void sendPlaybackSync(long movieId, long position) {
        this.seatCount = 2;
        if (canManageRoom()) {
            HashMap params = buildProgressMap(movieId, position);
            sendCommand(10051, params);
        } else {
            if (isHostRoom()) {
                sendStartSignal();
            }
        }
    }

    /**
     * True when this user is the only member; many paths then act on the local player without
     * sending commands.
     */
    private boolean isPrivateRoom() {
        return memberCount == 1;
    }

    /**
     * Seek from a manager or host, sent as 10031; a manager also marks a start pending until the
     * host answers.
     */
    private void sendProgressCommand(long movieId) {
        if (canManageRoom() || isHostRoom()) {
            if (canManageRoom()) {
                isPendingStart = true;
            }
            HashMap params = buildProgressParams(movieId);
            sendCommand(10031, params);
        }
    }

    /**
     * Sent by a manager after its seek finishes buffering, telling the peer to play from this
     * position.
     */
    private void sendPlayCommand(long movieId) {
        this.seatCount = 2;
        if (canManageRoom()) {
            HashMap params = buildProgressParams(movieId);
            sendCommand(10011, params);
        }
    }

    final boolean isHostRoom() {
        return hostId == selfUserId;
    }


    /**
     * Sent when a playing manager or host starts buffering, so the others wait for it.
     */
    private void sendSeekCommand(long movieId, long position) {
        if (canManageRoom()) {
            HashMap params = buildProgressMap(movieId, position);
            sendCommand(10131, params);
        }
    }

    /**
     * Codes up to 10000 are not playback commands and are ignored. Commands with no order payload
     * also fall through without effect.
     */
    @Override
    public void onMemberChanged(int commandCode, int from, long sendTime, RoomMemberModel sender, HashMap json) {
        if (commandCode <= 10000) return;
        long receiveTime = toLocalClock(System.currentTimeMillis());
        Log.d("sloth->Cinema ", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d", commandCode, sendTime, receiveTime, receiveTime - sendTime));

        // isFirstRun mirrors the player controller's visibility, set in
        // onControllerVisibilityChanged. While it is true, or for the drift order 10093, only a
        // command that carries an "order" payload is acted on, and handleOrder runs on the main
        // thread. Commands without an order are ignored.
        if (isFirstRun || commandCode == 10093) {
            final CinemaOrderModel order = JSON.parseObject(JSON.toJSONString(json), CinemaOrderModel.class);
            if (order != null) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dealWithOrder(order);
                    }
                });
                return;
            }
        } else {
            // 看 3 结尾的
            if (commandCode % 10 == 3 && commandCode != 10093) {
                // An order that is not applied makes a non-host manager send 10121.
                checkAndSendStart();
                return;
            }
        }
    }

    @Override
    public void onRoomAck(int from, int commandCode, int result, long deliveryTime) {

    }

    /**
     * PTP file data goes to the partner over the mesh, and only in mode 1. False tells the caller
     * nothing was sent.
     */
    @Override
    public boolean sendBinary(byte[] binary, SendWindow payload) {
        if (rtcManager != null && callMode == 1 && chargeTargetId > 0) {
            return rtcManager.sendBinaryData(binary, chargeTargetId, payload);
        }
        return false;
    }


    @Override
    public void onGiftSent(int fromId, int code, RoomMemberModel sender, GiftDataModel model) {
    }

    /**
     * Adds a public system line naming sender, receiver and gift, then queues the effect. The
     * receiver defaults to the C2 string when the gift names none.
     */
    @Override
    public void onGiftReceived(int code, RoomMemberModel member, GiftDataModel model) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth, 收到有人送礼物消息，member: " + member + " model: " + model);
                if (member != null && model != null) {
                    // 公屏：
                    String who = member.getUserName();
                    String friend = getString(R.string.C2);
                    if (model.getSend_to() != null && StringUtils.isNotEmpty(model.getSend_to().getUserName())) {
                        friend = model.getSend_to().getUserName();
                    }
                    addSystemMessage(String.format(getString(R.string.D2), who, friend, model.getName()));
                    // 礼物特效队列
                    dispatchGift(model, member);
                }
            }
        });

    }

    /**
     * Loads the current movie at position, falling back to the room's movie; startPlay decides
     * whether it starts. focusIndex goes back to -1, so the first state of the new video triggers
     * neither transition branch, and speed goes back to 1.0. Returns false with no movie or url.
     */
    public boolean playMovie(long position, boolean startPlay) {
        playerLayout.setStartPosition(position);
        if (movieModel == null) {
            if (cinemaModel != null && cinemaModel.getMovie() != null) {
                movieModel = cinemaModel.getMovie();
            }
        }
        applyVolume();
        if (movieModel != null && StringUtils.isNotEmpty(movieModel.getUrl())) {
            focusIndex = -1;
            playerLayout.loadVideo(movieModel.getUrl(), movieModel.getCover(), startPlay);
            playerLayout.setSpeed(1.00f);
            return true;
        }
        return false;
    }


    public void onSeek(long currentPosition) {
        seekTo(currentPosition);
    }

    /**
     * Landscape only. While loading, the overlay chat and member rows show. When loading ends they
     * hide unless the lock is on; with the lock on they stay and dim to 0.55.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int visibility = isLoading ? View.VISIBLE : View.GONE;
            if (isLoading || !hideBars) {
                floatingMessageListView.setVisibility(visibility);
                contentView.setVisibility(visibility);
                bottomRecycler.setVisibility(visibility);
                contentView.setAlpha(0.9f);
                floatingMessageListView.setAlpha(0.9f);
                bottomRecycler.setAlpha(0.9f);
            } else {
                contentView.setAlpha(0.55f);
                floatingMessageListView.setAlpha(0.55f);
                bottomRecycler.setAlpha(0.55f);
            }

        }
    }

    /**
     * Only channel 1 updates are handled; others are ignored.
     */
    @Override
    public void onRoomUpdate(int action, int memberId, int channel, long sendTime) {
        if (channel == 1) {
            handleMemberCommand(memberId, action);
        }
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * cameraHelper receives the peer connection changes from onPeerError and onPeerConnected;
     * initPtp sets it to the PTP manager.
     */
    public void setSyncController(ConnectionListener helper) {
        this.cameraHelper = helper;
    }

    /**
     * movieId 1 carries a movie the room has set. It becomes the room's movie and plays from 0. A
     * local_video whose transferred file exists on this device plays from that file instead of its
     * url.
     */
    @Override
    public void onRoomMessage(int movieId, String json) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (movieId == 1) {
                    MovieModel model = JSON.parseObject(json, MovieModel.class);
                    if (model != null) {
                        cinemaModel.setMovie(model);
                        movieModel = cinemaModel.getMovie();
                        if (StringUtils.isNotEmpty(model.getR_id()) && model.getR_id().equals("local_video")) { // 本地影片获取
                            String vid = movieModel.getPushWallDes();
                            if (StringUtils.isNotEmpty(vid)) {
                                VideoPtpModel videoPtpModel = ImDbOpera.getInstance().getOneVideoPtpModel(vid);
                                if (videoPtpModel != null && FileUtils.isFileExists(videoPtpModel.getSlice_path()))
                                    movieModel.setUrl(videoPtpModel.getSlice_path());
                            }
                        }
                        if (movieModel != null)
                            movieNameText.setText(movieModel.getName());
                        coverLayout.setVisibility(View.GONE);
                        playMovie(0, true);
                    }
                }
            }
        });
    }


    /**
     * The host cannot be removed; anyone else is removed after confirmation.
     */
    public void confirmRemoveMember(RoomMemberModel memberModel) {
        if (memberModel.getUserId() == hostId) return;
        DialogHelper.showOptionalCancelDialog(this, R.string.U4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyUserLeave(memberModel.getUserId());
            }
        }, true);
    }

    public void setCallback(ProgressCallback onProgressCallback) {
        this.callback = onProgressCallback;
    }

    /**
     * Hiding the controller also turns isFirstRun off, so onMemberChanged stops applying orders;
     * the speed goes back to 1.0.
     */
    @Override
    public void onControllerVisibilityChanged(boolean isShow) {
        isFirstRun = isShow;
        if (!isShow) {
            playerLayout.setSpeed(1.0f);
            ToastUtils.show(R.string.J2);
        } else {
            updateControlsVisibility();
            ToastUtils.show(R.string.K2);
        }
    }
    boolean fromLocal;
    boolean bufferingReported;
    private Runnable deferredAction;

    private HashMap connectionMap = new HashMap();
    boolean isFirstRun2;
    private boolean chargeTimerStarted;
    private TutorialDialog dlnaDialog;
    private TutorialDialog modeDialog;
    long bufferStart;
    long lastCaptureTime;
    long lastPing;

    @Override
    public void onSignalingMessage(String msg) {
        VideoLog.debug("sloth-->ptp Cinema dataChannel onMsgFromDataChannel:" + msg);
        if (StringUtils.isEmpty(msg)) return;
        JSONObject json = JSON.parseObject(msg);

        int type = json.getIntValue("type");
        // Only types 10001 to 10999 land here. subType is the last decimal digit; for 10093, 10093
        // % 10 = 3. Every type in this band returns here, so none of them reach alveNorManager.
        if (type > 10000 && type < 11000) {
            int subType = type % 10;
            if (subType == 3) {
                if (isFirstRun || type == 10093) {
                    final CinemaOrderModel order = JSON.parseObject(msg, CinemaOrderModel.class);
                    // An order without a user id takes it from the user object, which
                    // clearPendingStart compares with selfUserId.
                    if (order.getUserId() == 0) {
                        RoomMemberModel user = json.getObject("user", RoomMemberModel.class);
                        order.setUserId(user.getUserId());
                    }
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            CinemaPrivateActivity.this.dealWithOrder(order);
                        }
                    });
                    return;
                }

                checkAndSendStart();
            }
            return;
        }

        // Types 1000 to 1200 are passed to the PTP manager; other types are ignored.
        if (type >= 1000 && type <= 1200) {
            try {
                if (alveNorManager != null) {
                    alveNorManager.handleDataChannelMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBinaryMessage(long peerId, byte[] data) {
        try {
            if (alveNorManager != null) {
                alveNorManager.onBinaryMessage(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelPtpVideo(VideoPtpModel model, boolean fromSelf) {
        Logger.log("sloth-->ptp,  onDelPtpVideo: " + model.getName());
        if (fromSelf && alveNorManager != null) {
            DebugLogger.logEvent("cinema_local_del_ptp_video");
            alveNorManager.sendDeleteOneVideo(model);
        }
    }

    /**
     * The toast shows at most once every 6 seconds; the event is logged every time.
     */
    @Override
    public void onVideoCaptureError() {
        if (System.currentTimeMillis() - lastSyncTime > 6000L) {
            UiUtils.showToast(R.string.fl);
            lastSyncTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_video_error");
    }

    /**
     * Built once, so the title reflects isMicOn as it was at the first call.
     */
    public void showModeDialog() {
        if (this.modeDialog == null) {
            this.modeDialog = new TutorialDialog(this);
            ArrayList<String> items;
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
            ArrayList<String> items = new ArrayList<>();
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

    /**
     * Runs on the UI thread. Being kicked ourselves finishes the activity; anyone else is removed
     * from the list.
     */
    @Override
    public void onMemberKicked(int index, RoomMemberModel member) {
        UiUtils.runOnUi(() -> {
            if (member.getUserId() == selfUserId) {
                ToastUtils.show(R.string.wp);
                finish();
            } else {
                removeMember(member);
            }
        });
    }

    /**
     * In a shared room with the controller shown, back on the player asks the host for its state
     * instead of leaving. A manager also sets autoPlayPending; users who are neither host nor
     * manager get a toast.
     */
    @Override
    public void onBackClick() {
        if (!isPrivateRoom() && isFirstRun) {
            if (canManageRoom()) {
                requestSyncState();
                autoPlayPending = true;
            } else if (isHostRoom()) {
                requestSyncState();
            } else {
                ToastUtils.show(R.string.Nd);
            }
            return;
        }
        onBackPressed();
    }

    /**
     * Works only while playing, and in the public room only for the host. It starts a clock sync
     * and sends notifyRoom.
     */
    public void startPlayback() {
        if (this.playerLayout == null || !this.playerLayout.isPlaying()) {
            UiUtils.showToast(R.string.E2);
            return;
        }
        if (callMode == 0 && !isHostRoom()) {
            UiUtils.showToast(R.string.G2);
            return;
        }
        this.scheduleSync(0L);
        if (this.cinemaApi != null) {
            this.cinemaApi.notifyRoom(1, this.roomId);
        }
        this.showHint(this.getString(R.string.F2));
    }

    /**
     * Every tick feeds reportProgress. When fromLocal is set, the cast receiver gets the duration
     * once and then the position on later ticks.
     */
    @Override
    public void onProgressChanged(long progress, long duration) {
        reportProgress(progress, System.currentTimeMillis());
        if (fromLocal && this.callListener != null && !isSharing) {
            this.callListener.reportDuration((int)duration);
            isSharing = true;
        } else if (fromLocal && this.callListener != null) {
            this.callListener.reportProgress((int)progress);
        }
    }

    @Override
    public void onVideosCleared() {
        if (alveNorManager != null) {
            alveNorManager.sendClearAll();
        }
    }

    public synchronized void startUpdateChargeStateTimer() {
        // The synchronized check keeps this to a single scheduled task; stopUpdateChargeStateTimer
        // clears chargeTimerStarted, so the timer can start again after a stop.
        if (!chargeTimerStarted) {
            // Period 5 seconds, the caller's first tick at once and the callee's after 2 seconds.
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
                    // Partner-offline check: it runs only with canExit false and lastAction set.
                    // Ten seconds after lastAction, the call ends with zero seconds.
                    if (!canExit && lastAction > 0 && System.currentTimeMillis() - lastAction >= 10 * 1000) {
                        VideoLog.info("sloth 对方离线超过10s, 准备退出房间...");
                        chargeDuration = VideoCallHelper.getSecondsSince(lastAction);
                        chargeSeconds = 0;
                        endCall();
                    }

                    // startTime counts ticks; every sixth tick, starting with the first, reports
                    // the duration. With a 5 second period, that is ticks 0, 6 and 12, about every
                    // 30 seconds.
                    if (startTime++ % 6 == 0 && canExit) {
                        chargeDuration = VideoCallHelper.getElapsedSeconds();
                        VideoLog.info("sloth 当前时长:  " + chargeDuration + "秒");
                        if (initiator)
                            VideoCallManager.updatePostPaidData(10, callBeginTime, chargeDuration);
                        VideoCallManager.updateChargeDuration(chargeDuration, callId, initiator ? 1 : 0);
                    }

                    //当前视频播放了5秒之后才开始检查
                    if (playerLayout != null && playerLayout.isPlaying() && playerLayout.getCurrentPosition() > 5000
                            && !frameCaptured) {
                        // Only a movie added by this user is checked.
                        VideoLog.info("sloth 截取视频帧逻辑:  1. 当前正在播放");

                        if (movieModel != null && movieModel.getUserId() > 0
                                && movieModel.getUserId() == SessionManager.getInstance().getUserId()) {
                            VideoLog.info("sloth 截取视频帧逻辑:  2. 当前内容为主播添加的");
                            // Capture needs three things: a required check for chargeTargetId,
                            // bufferState below minFrameRate, and at least checkIntervalMillis
                            // since the last capture.
                            if (CallSecurityUtil.isPushCheckRequired(chargeTargetId)
                                    && bufferState < CallSecurityUtil.minFrameRate
                                    && System.currentTimeMillis() - lastCaptureTime >= CallSecurityUtil.checkIntervalMillis) {
                                try {
                                    VideoLog.info("sloth 截取视频帧逻辑:  3. 满足截取规则");

                                    lastCaptureTime = System.currentTimeMillis();

                                    Bitmap bitmap = playerLayout.getCurrentBitmap();
                                    VideoLog.info("sloth 截取视频帧逻辑:  3. 满足截取规则 bitmap: " + bitmap);
                                    if (bitmap != null) {
                                        CallSecurityUtil.uploadBitmapForCheck(bitmap, SessionManager.getInstance().getUserId(), chargeTargetId,
                                                3, new CallSecurityUtil.CheckResultListener() {
                                                    @Override
                                                    public void onCheckResult(boolean pass) {
                                                        // Each failed check raises bufferState and reports
                                                        // it. Once bufferState reaches minFrameRate, no more
                                                        // frames are captured.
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
            long delay = 2 * 1000;
            if (initiator) delay = 0;
            syncTimer.schedule(chargeTimerTask, delay, 5 * 1000);

            setCallback(new ImageCheckCallback(this));
        }
    }

    /**
     * Socket status callback: on true it logs in with the session cookie.
     */
    @Override
    public void setSpeakerOn(boolean enabled) {
        Logger.log("sloth, WS server status: " + enabled);
        if (enabled) {
            if (cinemaApi != null) {
                cinemaApi.login(selfUserId, SlothChat.getInstance().getCookie());
            }
        }
    }

    /**
     * Toast at most once every 6 seconds; the event is logged every time.
     */
    @Override
    public void onAudioError() {
        if (System.currentTimeMillis() - bufferStart > 6000L) {
            UiUtils.showToast(R.string.dl);
            bufferStart = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_audio_error");
    }

    /**
     * With a room id it asks for room info; onRoomInfoGot then joins the room. joinRoom here only
     * sets the flag and refreshes the controls.
     */
    @Override
    public void onHangUp() {
        VideoLog.info("sloth->Cinema  onLogin roomId:" + roomId);

        if (roomId > 0) {
            if (cinemaApi != null) {
                cinemaApi.getRoomInfo(1, roomId);
            }
        }
        joinRoom();
    }

    @Override
    public void onClose() {
        hideOverlay();
    }

    @Override
    public void onMemberMessage(int type, int mode, RoomMemberModel sender, String content) {
        appendChatMessage(type, sender, content);
    }

    /**
     * Safe to call when nothing is running. Clearing chargeTimerStarted lets
     * startUpdateChargeStateTimer run again.
     */
    public synchronized void stopUpdateChargeStateTimer() {
        try {
            VideoLog.info("sloth stopUpdateChargeStateTimer ");
            if (chargeTimerTask != null) {
                chargeTimerTask.cancel();
                chargeTimerTask = null;
            }
            if (syncTimer != null) {
                syncTimer.cancel();
                syncTimer = null;
            }
            chargeTimerStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean getCreateNewContext() {
        return false;
    }

    /**
     * Alone, or with the controller hidden, it just plays. Otherwise a manager or host sends the
     * sync handshake instead of playing; a manager also sets hasStarted, so resetPlayFlags can
     * start playback later. Others get a toast and nothing happens.
     */
    @Override
    public void onPlayClick() {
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
        hideOverlay();
        try {
            if (cinemaFragment != null) {
                cinemaFragment.onDestroy();
                cinemaFragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 2 is reported to the cast receiver as buffering and 3 as playing, each once; 4 brings
     * the cover back. Alone in the room only the state is recorded.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        VideoLog.info("sloth->Cinema sloth playState:  " + focusIndex + " state " + state);

        if (state == 2 && fromLocal && !bufferingReported && this.callListener != null) {
            this.callListener.reportBuffering();
            bufferingReported = true;
        }

        if (state == 3 && fromLocal && !isMirrored && this.callListener != null) {
            this.callListener.reportPlaying();
            isMirrored = true;
        }

        if (state == 4) {
            updateControlsVisibility();
            coverLayout.setVisibility(View.VISIBLE);
        }

        if (isPrivateRoom()) {
            focusIndex = state;
            return;
        }
        // From 2 to 3, one pending action fires, in this order of preference: the play command,
        // the start broadcast, or the sync request.
        if (focusIndex == 2 && state == 3) {
            if (isRemoteReady) {
                sendPlayCommand(playerLayout.getCurrentPosition());
                hasStarted = true;
                isRemoteReady = false;
            } else if (isPtpEnabled) {
                broadcastStart();
                isPtpEnabled = false;
            } else if (isAudioOn) {
                requestSyncState();
                isAudioOn = false;
            }
        } else if (focusIndex == 3 && state == 2 && !isSeeking) {
            if (canManageRoom() || isHostRoom()) {
                sendSeekCommand(-1L, 0L);
                isRemoteReady = true;
            }
        }
        focusIndex = state;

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

    /**
     * Connection status per peer, tagged with a connection id. A disconnect whose id differs from
     * the recorded one is stale and is ignored, so it cannot tear down a newer connection. A
     * connect clears the reconnect count and applies the current mute, remote audio and bitrate
     * settings.
     */
    @Override
    public synchronized void onPeerError(long peerId, boolean available, String clientId) {
        VideoLog.info("sloth->Cinema onUserConnectionStatus userId:" + peerId + " connect:"
                + available + " connectionUUID: " + clientId);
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

        pendingCalls.put(peerId, available);
        if (available) {
            clearOneReconnectInfo(peerId);
            if (this.rtcManager != null) {
                this.rtcManager.setAudioMute(this.isVibrating);
                this.rtcManager.setRemoteAudioEnabled(this.cameraEnabled);
                this.rtcManager.setVideoBitrate(this.audioMode);
            }
        }
        if (this.cameraHelper != null) {
            this.cameraHelper.onConnectionStatusChanged(peerId, available);
            if (this.ptpFragment != null) {
                this.ptpFragment.updateP2PStatus(available);
            }
            memberAdapter.notifyDataSetChanged();
        }

        // The peer connection of a disconnected member is removed on the UI thread after the rows
        // refresh.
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

    /**
     * Only this user's own videos with from_type 1 are handed to the PTP manager.
     */
    @Override
    public void onPtpVideo(VideoPtpModel modelk, boolean fromSelf, int index) {
        Logger.log("sloth-->ptp,  onPtpVideo: " + modelk.getName());
        if (alveNorManager != null && fromSelf && modelk.getFrom_type() == 1) {
            DebugLogger.logEvent("cinema_local_start_ptp_video");
            alveNorManager.addVideo(modelk);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.o;
    }

    /**
     * The third item is added in every private mode, and in the public room only for the owner, so
     * non-owners get two items.
     */
    @Override
    protected List myTitleBarMenus() {
        List items = new ArrayList();
        items.add(new LabelItem(R.drawable.i1));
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
        if (alveNorManager != null) {
            DebugLogger.logEvent("cinema_local_stop_ptp_video");
            alveNorManager.stopVideo(model);
        }
    }

    /**
     * Copies the row's text; any failure, such as a bad position, shows the failure toast instead.
     */
    public void copyMessage(int position, int action) {
        if (action == 1) {
            try {
                SlothMsg msg = this.messageAdapter.getItem(position);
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

    /**
     * 101 shares the link with the chosen friends. 102 to 104 with result 1 publish the returned
     * movie and clear fromLocal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 101) {
            if (data.getExtras() != null) {
                shareCinemaLink(data.getExtras().getLongArray("friends"));
            }
        } else if (requestCode == 102 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            this.fromLocal = false;
        } else if (requestCode == 103 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            this.fromLocal = false;
        } else if (requestCode == 104 && resultCode == 1) {
            playMovie((MovieModel) data.getSerializableExtra("data"));
            this.fromLocal = false;
        }
    }
    private TextView infoText;
    boolean retryPending;
    boolean pendingRefresh;
    private int syncRetryCount;

    /**
     * In landscape, back closes the emotion panel or rotates. In portrait it closes the overlay,
     * then the emotion panel. During a call with canExit it asks for confirmation; otherwise an
     * owner or an ownerless room finishes directly, and others use the default back.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (dismissEmotionView()) {
                    return;
                }
                switchOrientation();
            } else {
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") != null) {
                    hideOverlay();
                } else if (!dismissEmotionView()) {
                    if (inCall && canExit) {
                        MessageDialog2 dialog = new MessageDialog2(this);
                        dialog.setTitle(R.string.r3);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {
                                CinemaPrivateActivity.this.finish();
                            }
                        });
                        dialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {

                            }
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    } else if (cinemaModel == null) {
                        super.onBackPressed();
                    } else {
                        if (cinemaModel.getOwner() == null) {
                            finish();
                        } else {
                            if (cinemaModel.getOwner().getUserId() == selfUserId) {
                                finish();
                            } else {
                                super.onBackPressed();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBitrateClick(ExoBitrateConfig config) {
        playerLayout.onBitrateClick(config.groupIndex, config.trackIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Mic toggle: isVibrating is the mute flag; it needs the mesh.
        if (id == R.id.u3 || id == R.id.t3) {
            if (rtcManager != null) {
                isVibrating = !isVibrating;
                hostAvatar.setSelected(!isVibrating);
                cameraIcon.setSelected(!isVibrating);
                hintText.setText(!isVibrating ? R.string.y1 : R.string.x1);
                rtcManager.setAudioMute(isVibrating);
                DebugLogger.logEvent("cinema_set_micro_mode");
            }
        } else if (id == R.id.I2) {
            DebugLogger.logEvent("cinema_click_photo_btn");
            if (isVideoShown) {
                callHelper.disableMedia();
                setCameraVisible(false);
            } else {
                // In a two-person room the partner is the member that is not the current user
                if (memberList.size() == 2) {
                    // Two-person room: the partner is whichever member is not this user.
                    for (Object member : this.memberList) {
                        long temp = ((RoomMemberModel) member).getUserId();
                        if (temp != selfUserId) {
                            this.partnerId = temp;
                            break;
                        }
                    }
                } else {
                    partnerId = 0L;
                }
                if (partnerId == 0) {
                    ToastUtils.show(R.string.v2);
                    return;
                }
                // The first request needs VIP and the camera permission before the video request
                // is sent. Once callHelper exists, media is simply re-enabled.
                if (callHelper == null) {
                    if (SessionManager.getInstance().isVip()) {
                        XXPermissions.with(this).permission("android.permission.CAMERA").interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List permissions, boolean all) {
                                sendVideoRequest();
                                UiUtils.showToast(R.string.w2);
                            }

                            @Override
                            public void onDenied(List permissions, boolean never) {

                            }
                        });
                    } else {
                        DialogHelper.showVipDialog(this, getString(R.string.F0));
                    }
                } else {
                    callHelper.enableMedia();
                    setCameraVisible(true);
                }
            }
        } else if (id == R.id.i4 || id == R.id.h4) {
            // Despite the field name, this flag drives setRemoteAudioEnabled on
            // rtcManager, plus both icons and the label.
            if (rtcManager != null) {
                cameraEnabled = !cameraEnabled;
                danmakuIcon.setSelected(cameraEnabled);
                flipIcon.setSelected(cameraEnabled);
                playLabel.setText(cameraEnabled ? R.string.K3 : R.string.J3);
                rtcManager.setRemoteAudioEnabled(cameraEnabled);
                DebugLogger.logEvent("cinema_set_voice_mode");
            }
        } else if (id == R.id.l3) {
            DebugLogger.logEvent("cinema_click_gift_btn");
            showGiftPanel();
        } else if (id == R.id.I3) {
            showModeDialog();
        } else if (id == R.id.u4) {
            DebugLogger.logEvent("cinema_click_ptp_btn");
            showPtpPanel();
        } else if (id == R.id.t4) {
            startPlayback();
        } else if (id == R.id.B3) {
            DebugLogger.logEvent("cinema_click_network_btn");
            showSettingsPanel();
        } else if (id == R.id.b4 || id == R.id.P2) {
            inputPanel.setVisibility(View.VISIBLE);
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
            inputEdit.callOnClick();
        } else if (id == R.id.x3) {
            if (movieModel != null) {
                MessageDialog2 dialog = new MessageDialog2(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(movieModel.getName());
                dialog.setMessageText(movieModel.getIntro());
                dialog.show();
            }
        } else if (id == R.id.e3) {
            sendInput();
            DebugLogger.logEvent("cinema_click_send_msg");
        } else if (id == R.id.p3) {
            DebugLogger.logEvent("cinema_click_lock_screen");
            hideBars = !hideBars;
            danmuButton.setSelected(hideBars);
        } else if (id == R.id.C4) {
            DebugLogger.logEvent("cinema_click_volume");
            if (controlLayout != null) {
                if (controlLayout.getVisibility() == 0) {
                    controlLayout.setVisibility(View.GONE);
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Landscape makes the player full height and swaps the portrait chat and member list for the
     * overlay ones, which show only while the controller does. Portrait restores the 16:9 player.
     * Both reset the lock and hide the volume panels.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.MarginLayoutParams layoutParams = null;
        if (playerLayout != null) {
            layoutParams = (ViewGroup.MarginLayoutParams) playerLayout.getLayoutParams();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayout.setLayoutParams(layoutParams);
            }
            dismissTitle();
            memberRecycler.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            remotePanel.setVisibility(View.GONE);
            messageListView.setVisibility(View.GONE);
            dismissEmotionView();
            int state = (playerLayout.isControllerShown() ? View.VISIBLE : View.GONE);
            floatingMessageListView.setVisibility(state);
            bottomRecycler.setVisibility(state);
            bottomBar2.setVisibility(state);
            hideBars = false;
            if (danmuButton != null) {
                danmuButton.setSelected(false);
            }
            if (inCall) {
                if (callButton != null) {
                    callButton.setVisibility(View.GONE);
                }
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutParams != null) {
                layoutParams.height = (ScreenUtil.screenWidth * 9 / 16);
                playerLayout.setLayoutParams(layoutParams);
            }
            showTitle();
            memberRecycler.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            remotePanel.setVisibility(View.VISIBLE);
            messageListView.setVisibility(View.VISIBLE);
            dismissEmotionView();
            floatingMessageListView.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            hideBars = false;

            if (danmuButton != null) {
                danmuButton.setSelected(false);
            }
            if (inCall) {
                if (callButton != null) {
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }
        playerLayout.setResizeMode(getResources().getConfiguration().orientation);
        if (controlLayout != null) {
            controlLayout.setVisibility(View.GONE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the intent after the views: mode type, target_id (required in private modes) and an
     * optional video_url. Mode 3 needs the charge rule, user and history id from VideoCallManager
     * or finishes; it then shows the call controller and waits for acceptance. Other modes enter
     * the room at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        callMode = getIntent().getIntExtra("type", 0);
        chargeTargetId = getIntent().getLongExtra("target_id", 0);
        if (callMode > 0 && chargeTargetId <= 0) {
            UiUtils.showToast(R.string.Al);
            finish();
            return;
        }
        pendingText = getIntent().getStringExtra("video_url");
        updateControlsVisibility();
        if (callMode == 3) {
            inCall = true;
            initiator = getIntent().getBooleanExtra("initiator", false);
            frameCaptured = getIntent().getBooleanExtra("oversea", false);
            wallRule = VideoCallManager.chargeRule;
            currentUser = VideoCallManager.userInfo;
            callId = VideoCallManager.historyId;
            if (wallRule == null || currentUser == null || StringUtils.isEmpty(callId)) {
                UiUtils.showToast(R.string.Al);
                finish();
                return;
            }
            callBeginTime = wallRule.getRenewPrice();
            dismissTitle();
            showCallController();
        } else {
            if (callContainer != null) {
                callContainer.setVisibility(View.GONE);
            }
            setupRoom();
        }
        VideoCallService.startCall(this);
        AppConfig.notifyBuyVipAlert(2);
    }

    /**
     * Stops charging and clears call state, then releases the camera call, posted tasks, PTP and
     * the player. It leaves the room before stopping the reconnect timer and disposing the mesh.
     * Each step has its own try, so one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        try {
            if (inCall) {
                if (!chargeStopped) {
                    VideoCallManager.stopChargeDuration(chargeDuration, chargeSeconds, callId, initiator ? 1 : 0);
                }
                stopUpdateChargeStateTimer();
                EventNotifier.getInstance().setOverdueCallback(null);
                VideoCallManager.clearPostPaidData();
                VideoCallManager.setState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callHelper != null) {
                callHelper.release();
                callHelper = null;
                setCameraVisible(false);
                secondaryRenderer = null;
                primaryRenderer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cleanupTask != null) {
            UiUtils.removeCallback(cleanupTask);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (deferredAction != null) {
                UiUtils.removeCallback(deferredAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releasePtp();
        try {
            if (playerLayout != null) {
                playerLayout.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The leave message is sent while rtcManager still exists. The controller is
            // disposed only afterwards.
            if (cinemaApi != null) {
                cinemaApi.leaveRoom(1, selfUserId, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stopCheckTimer();
            if (rtcManager != null) {
                rtcManager.disposeAll();
                rtcManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            destroyed = true;
            if (callListener != null) {
                callListener.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseChatResources();
        VideoCallService.stopCall(this);
        super.onDestroy();
    }

    @Override
    public void onFullScreenClick() {
        switchOrientation();
    }

    /**
     * Code 0 is a successful join. Code 1016 plays the room's movie locally with isFirstRun false,
     * so later orders are not applied, and hides the members and chat.
     */
    @Override
    public void onJoinInOut(int callId, int mediaType, ChatRoomModel model) {
        VideoLog.info("sloth->Cinema onJoinInOut code:" + callId + "  bType: " + mediaType + " room: " + model);
        if (callId == 0) {
            UiUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    onRoomJoined(model);
                    addWelcomeMessages();
                }
            });
        } else if (callId == 1016) {
            UiUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    addSystemMessage(getString(R.string.I2));
                    isFirstRun = false;
                    if (cinemaModel.getMovie() != null) {
                        playerLayout.loadVideo(cinemaModel.getMovie().getUrl(), "", true);
                    }
                    memberRecycler.setVisibility(View.GONE);
                    chatPanel.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlerActive = false;
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen on while visible. With retryPending set and the mic off, a cast refresh is
     * posted after 2 seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handlerActive = true;
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (retryPending && !isMicOn && !destroyed) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(cinemaMsgCode, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomCreated(int errorCode, int mediaType, ChatRoomModel model) {

    }

    /**
     * Stores the room, settles host and owner UI, sets the title, movie name and cover, then joins
     * through the socket with the media type from the reply. A non-zero code only shows a toast.
     */
    @Override
    public void onRoomInfoGot(int errorCode, int mediaType, ChatRoomModel model) {
        VideoLog.info("sloth->Cinema onRoomInfoGot room: " + model + " code: " + errorCode);
        if (errorCode == 0) {
            // The signalling client parses a plain room; its fields are read again as a cinema room.
            cinemaModel = model instanceof CinemaModel ? (CinemaModel) model : JSON.parseObject(JSON.toJSONString(model), CinemaModel.class);
            if (cinemaModel != null) {
                final CinemaPrivateActivity activity = this;
                UiUtils.runOnMain(() -> {
                    // Runs later on the UI thread; the owner gets the menu rebuilt, and the avatar
                    // shows in private modes and hides for others in the public room.
                    if (activity.cinemaModel.getOwner().getUserId() == activity.selfUserId) {
                        activity.updateToolbarMenu();
                        if (activity.callMode > 0) {
                            activity.avatarView.setVisibility(View.VISIBLE);
                        }
                    } else if (activity.callMode == 0) {
                        activity.avatarView.setVisibility(View.GONE);
                    }
                });
                // hostId must be set before the controller, since isHostRoom reads it.
                hostId = cinemaModel.getHost();
                playerLayout.setControllerVisible(isFirstRun, isHostRoom());

                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A room whose name is empty or the default name gets a title built from
                        // the owner's name.
                        if (cinemaModel != null && StringUtils.isNotEmpty(cinemaModel.getRoomName()) && !"影院".equals(cinemaModel.getRoomName())) {
                            setTitle(cinemaModel.getRoomName());
                        } else {
                            setTitle(String.format(getString(R.string.M3), cinemaModel.getOwner().getUserName()));
                        }

                        movieModel = cinemaModel.getMovie();
                        if (movieModel != null) {
                            movieNameText.setText(movieModel.getName());
                        }
                        String partnerAvatar = findMemberHeadIcon(hostId);
                        if (partnerAvatar != null) {
                            updateHostAvatar(partnerAvatar);
                        }
                        movieNameText.setMaxWidth(UiUtils.dpToPx(160));
                        if (movieModel == null) {
                            updateControlsVisibility();
                            coverLayout.setVisibility(View.VISIBLE);
                        } else {
                            coverLayout.setVisibility(View.GONE);
                        }
                    }
                });
                if (cinemaApi != null) {
                    cinemaApi.joinRoom(mediaType, selfUserId, roomId, true);
                }
            }
        } else {
            UiUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(R.string.r6);
                }
            });
        }
    }

    /**
     * In a shared room with the controller shown, a manager pauses, sends 10031 and seeks, and
     * isRemoteReady then makes the ready state send play. The host just seeks, and others get a
     * toast. Otherwise the seek is local.
     */
    @Override
    public void onSeekTo(long position) {
        if (!isPrivateRoom() && isFirstRun) {
            if (canManageRoom()) {
                pausePlayback();
                sendProgressCommand(position);
                seekTo(position);
                isRemoteReady = true;
            } else {
                if (isHostRoom()) {
                    seekTo(position);
                } else {
                    ToastUtils.show(R.string.Nd);
                }
            }
        } else {
            seekTo(position);
        }
    }

    /**
     * 0 shows a hint. 1 shares with friends in the public room and opens the cast guide in private
     * modes. 2 opens the movie picker.
     */
    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        if (menuId == 0) {
            showHint(R.string.z7);
        } else if (menuId == 1) {
            if (callMode == 0) {
                DebugLogger.logEvent("cinema_share_friend");
                Intent intent = new Intent(this, ImFriChooseActivity.class);
                intent.putExtra("mode", 4);
                startActivityForResult(intent, 101);
            } else {
                showDlnaDialog();
            }
        } else if (menuId == 2) {
            boolean privateRoom = callMode <= 0 ? false : true;
            DebugLogger.logEvent("cinema_choose_movie");
            startActivityForResult(new Intent(this, CinemaSelectActivity.class).putExtra("isPrivateCinema", privateRoom), 102);
        }
    }

    /**
     * -1 means no channel: wrong mode, no partner or no mesh.
     */
    @Override
    public long getBufferedAmount() {
        if (rtcManager != null && callMode == 1 && chargeTargetId > 0) {
            return rtcManager.getBufferedAmount(chargeTargetId);
        }
        return -1;
    }

    /**
     * Reported to the PTP side as a lost connection for that peer.
     */
    @Override
    public void onPeerConnected(long id) {
        VideoLog.info("sloth->Cinema onUserConnectionError userId:" + id);
        if (cameraHelper != null) {
            cameraHelper.onConnectionStatusChanged(id, false);
            if (ptpFragment != null) {
                ptpFragment.updateP2PStatus(false);
            }
        }
    }

    /**
     * canManageRoom requires this permission to be 0.
     */
    @Override
    public void onPermissionChanged(int state, final int permission) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                cinemaModel.setPermission(permission);
                ToastUtils.show(permission == 0 ? R.string.O3 : R.string.Zc);
            }
        });
    }

    private View topBar;
    private PtpReceiveManager.PtpReceiveCallback alveNorListener;
    private SliceUploader.TransferListener ptpProgressListener;
    Handler handler;
    private ImageView micButton;
    private ImageView speakerButton;
    private ImageView shareButton;
    private View memberPanel;
    private boolean cameraOpened;
    private boolean isPtpMode = true; // voice on: room signals are answered (as the music room's voiceEnabled)
    boolean hasSynced;
    long lastFactoryErrorTime;
    public SimpleUser targetUser;
    /**
     * Failed frame checks so far; capture stops once it reaches CallSecurityUtil.minFrameRate.
     */
    private int bufferState;
    int frameCount;

    /**
     * Handle WebRTC signalling message.
     * 处理 WebRTC 信令消息。
     */
    @Override
    public void onVideoCall(int signalType, RoomMemberModel args, MsgVideoCall msg) {
        // With voice off, every signal is dropped and only logged.
        if (isPtpMode) {
            switch (msg.getSignal_type()) {
                case 100:
                    SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msg.getContent());
                    VideoLog.info("sloth->Cinema on OFFER userId:" + args.getUserId());
                    // Messages with rtc_type 3 go to callHelper. All other types go to
                    // rtcManager, keyed by sender id. When the target manager is null the message
                    // is dropped.
                    if (msg.getRtc_type() == 3) {
                        if (this.callHelper != null) {
                            VideoLog.info("cinema camera on OFFER");
                            this.callHelper.onRemoteSdp(offer, true, 3);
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
                        if (this.callHelper != null) {
                            VideoLog.info("cinema camera on ANSWER");
                            this.callHelper.onRemoteSdp(answer, false, 3);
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
                    JSONObject candidateJson = JSON.parseObject(msg.getContent());
                    // A candidate needs all three fields; one missing drops it.
                    if (candidateJson != null && candidateJson.containsKey("sdp") && candidateJson.containsKey("sdpMid") && candidateJson.containsKey("sdpMLineIndex")) {
                        IceCandidate candidate = new IceCandidate(candidateJson.getString("sdpMid"), candidateJson.getIntValue("sdpMLineIndex"), candidateJson.getString("sdp"));
                        VideoLog.info("sloth->Cinema on CANDIDATE userId:" + args.getUserId());
                        if (msg.getRtc_type() == 3) {
                            if (this.callHelper != null) {
                                VideoLog.info("cinema camera on CANDIDATE");
                                this.callHelper.sendIceCandidate(candidate, 3);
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
                    // 103 marks the peer not connected and posts a refresh for its member row.
                    this.pendingCalls.put(args.getUserId(), Boolean.valueOf(false));
                    UiUtils.post(new MemberRefreshTask(this, args));
                    return;
                case 104:
                    // A camera request asks the user through VideoCallDialogTask. Any other
                    // request is answered with isPtpMode as the agreement and stored with the
                    // response uuid.
                    if (msg.getRtc_type() == 3) {
                        UiUtils.post(new VideoCallDialogTask(this, msg));
                        return;
                    }
                    VideoLog.info("sloth->Cinema on REQUEST userId:" + args.getUserId());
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
                        if (this.isStarted || System.currentTimeMillis() - this.callStartTime < 500) {
                            this.isStarted = false;
                            if (this.callStartTime <= 0) {
                                this.callStartTime = System.currentTimeMillis();
                            }
                            UiUtils.postDelayed(new Runnable() {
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
        // Runs on the UI thread. The paid partner entering starts charging. A member leaving is
        // removed, along with its peer connection.
        if (member != null) {
            VideoLog.info("sloth->Cinema onSomeoneInOut:" + inRoom + "  id:" + member.getUserId());
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (inRoom) {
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
        // Status 8 publishes through playMovie with link messages; any other status publishes
        // without them. The flags are reset so the cast receiver reports again.
        if (ptpModel.canPlayVideo(isOwner)) {
            DebugLogger.logEvent("cinema_local_play_video");
            MovieModel movieModel = new MovieModel();
            movieModel.setName(ptpModel.getName());
            movieModel.setUrl(ptpModel.getSlice_path());
            movieModel.setPushWallDes(ptpModel.getUuid());
            movieModel.setTime(System.currentTimeMillis());
            movieModel.setR_id("local_video");
            this.isPlaying = false;
            this.isMirrored = false;
            this.hasSynced = false;
            this.isSharing = false;
            if (ptpModel.getTrans_status() == 8) {
                playMovie(movieModel);
                return;
            }
            publishMovie(movieModel, false);
            return;
        }
        ToastUtils.showToast(isOwner ? R.string.C1 : R.string.N1);
    }

    /**
     * Callback for audio factory error.
     * 音频工厂错误回调。
     */
    @Override
    public void onFactoryError() {
        // Message at most once every 6 seconds; the event is logged every time.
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
        // Creates the PTP manager for the partner, makes it the connection listener and routes its
        // data through this activity. Every callback refreshes the PTP list, and some also show a
        // hint. releasePtp removes the transfer listeners registered here.
        alveNorManager = new AlveNorManager(chargeTargetId, this);
        setSyncController(alveNorManager);
        alveNorManager.setDataChannel(this);
        alveNorManager.setListener(new AlveNorManager.PtpListener() {
            @Override
            public void onVideoReady(VideoPtpModel model, int resultCode) {
                Logger.log("sloth-->ptp, UI回调，直投/接收 结果成功/失败，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(false);
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(CinemaPrivateActivity.this.getString(R.string.o2), new Object[]{model.getName()}));
                CinemaPrivateActivity activity = CinemaPrivateActivity.this;
                sb.append(resultCode == 1 ? activity.getString(R.string.p2) : activity.getString(R.string.q2));
                activity.showHint(sb.toString());
            }

            @Override
            public void onProgress(VideoPtpModel model, int progress) {
                Logger.log("sloth-->ptp, UI回调，当前 直投/接收的进度，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(false);
            }

            @Override
            public void onAgreeAcked(VideoPtpModel model) {
                Logger.log("sloth-->ptp, UI回调，对方请求直投过来一个视频，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(true);
                CinemaPrivateActivity.this.showHint(String.format(CinemaPrivateActivity.this.getString(R.string.j2), new Object[]{model.getName()}));
            }

            @Override
            public void onStateChanged(int currentState) {
                Logger.log("sloth-->ptp, UI回调，当前状态更新，currentState： " + currentState);
                CinemaPrivateActivity.this.refreshPtpList(false);
            }

            @Override
            public void onStopped() {
                Logger.log("sloth-->ptp, UI回调，同步列表成功，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(true);
                CinemaPrivateActivity.this.showHint(CinemaPrivateActivity.this.getString(R.string.n2));
            }

            @Override
            public void onStopAcked(VideoPtpModel model) {
                Logger.log("sloth-->ptp, UI回调，对方停止直投一个视频，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(false);
                CinemaPrivateActivity.this.showHint(String.format(CinemaPrivateActivity.this.getString(R.string.m2), new Object[]{model.getName()}));
            }

            @Override
            public void onDeleteOneAcked() {
                Logger.log("sloth-->ptp, UI回调，对方清理了一个直投内容，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(true);
            }

            @Override
            public void onDeleteAllAcked() {
                Logger.log("sloth-->ptp, UI回调，对方清理了分享列表，需要更新...");
                CinemaPrivateActivity.this.refreshPtpList(true);
                CinemaPrivateActivity.this.showHint(CinemaPrivateActivity.this.getString(R.string.Y1));
            }
        });
        this.alveNorListener = new TransferProgressListener(this);
        this.ptpProgressListener = new SliceUploader.TransferListener() {
            @Override
            public void onProgress(VideoPtpModel model, int result, long size) {
                // Refreshes only when the model's stored progress is above result.
                if (model.getTrans_progress() > result) {
                    CinemaPrivateActivity.this.refreshPtpList(false);
                }
            }

            @Override
            public void onResult(VideoPtpModel model, int result) {
                CinemaPrivateActivity.this.refreshPtpList(false);
            }
        };
        SliceUploader.getInstance().addListener(this.ptpProgressListener);
        PtpReceiveManager.getInstance().addListener(this.alveNorListener);
    }

    /**
     * Send a text message over signalling channel.
     * 通过信令通道发送文本消息。
     */
    @Override
    public boolean sendText(String msg) {
        // Text goes only to the partner, only in mode 1 and only through the mesh.
        Logger.log("sloth-->ptp, type: " + this.callMode + " targetId: " + this.chargeTargetId + "  sendSignalStr: " + msg);
        if (this.rtcManager == null || this.callMode != 1 || this.chargeTargetId <= 0) {
            return false;
        }
        return this.rtcManager.sendTextMessage(msg, this.chargeTargetId);
    }

    @Override
    public void onVideoSelected(final String name, final String videoPath) {
        DebugLogger.logEvent("cinema_choose_network_movie");
        try {
            // A blocked host only gets the toast and hint and nothing plays. A URL that fails to
            // parse skips this check, and the movie is played.
            if (VideoUrlChecker.isBlockedHost(new URL(videoPath).getHost())) {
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
        this.isPlaying = false;
        this.isMirrored = false;
        this.hasSynced = false;
        this.isSharing = false;
        // adPending lets publishMovie show the ad prompt once for this web video.
        this.adPending = true;
        playMovie(movieModel);
    }

    @Override
    public void onAudioRecordError() {
        if (System.currentTimeMillis() - this.bufferStart > 6000) {
            UiUtils.showMessage(R.string.dl);
            this.bufferStart = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_record_error");
    }

    /**
     * Code 1 clears all reconnect counts and shows a hint; other codes do nothing.
     */
    public void onCallResponse(int code) {
        if (code == 1) {
            clearCallCounts();
            showHint(getString(R.string.H2));
        }
    }

    /**
     * Member avatars for both recyclers. It keeps its own copy of the list, filled on the UI
     * thread.
     */
    public class VisitorAdapter extends RecyclerView.Adapter {
        private List members = new ArrayList<>();

        /**
         * Positions past the list are ignored. The status icon follows the member's pendingCalls
         * value. The remove icon appears only to the owner, for members other than themselves and
         * the host.
         */
        public void bindHolder(final VisitorHolder holder, int position) {
            if (position <= this.members.size() - 1) {
                final RoomMemberModel member = (RoomMemberModel) this.members.get(position);
                if (member != null) {
                    boolean isMuted;
                    if (CinemaPrivateActivity.this.pendingCalls.containsKey(Long.valueOf(member.getUserId()))) {
                        isMuted = CinemaPrivateActivity.this.pendingCalls.get(Long.valueOf(member.getUserId())).booleanValue();
                    } else {
                        isMuted = false;
                    }
                    holder.muteIcon.setVisibility(isMuted ? View.VISIBLE : View.GONE);
                    holder.avatar.setImageUrl(member.getHeadIcon());
                    if (CinemaPrivateActivity.this.cinemaModel == null || CinemaPrivateActivity.this.selfUserId != CinemaPrivateActivity.this.cinemaModel.getOwner().getUserId()) {
                        holder.removeIcon.setVisibility(View.GONE);
                    } else if (member.getUserId() != CinemaPrivateActivity.this.selfUserId && member.getUserId() != CinemaPrivateActivity.this.hostId) {
                        holder.removeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.removeIcon.setVisibility(View.GONE);
                    }
                    holder.removeIcon.setOnClickListener(view -> VisitorAdapter.this.getActivity().confirmRemoveMember(member));
                }
            }
        }

        @Override
        public VisitorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VisitorHolder(LayoutInflater.from(CinemaPrivateActivity.this).inflate(R.layout.t1, null, false));
        }

        /**
         * Copies the list on the UI thread and skips duplicates by equals; an empty or null list
         * leaves the rows as they are. With at least two members, no task pending and the newbie
         * flag unset, a PlayerTickTask is posted after 30 seconds. Any other non-empty update,
         * including one while a task is pending, cancels it.
         */
        public void updateMembers(final List<RoomMemberModel> items) {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        List<RoomMemberModel> newMembers = new ArrayList<>(items);
                        VisitorAdapter.this.members.clear();
                        for (RoomMemberModel member : newMembers) {
                            if (!VisitorAdapter.this.members.contains(member)) {
                                VisitorAdapter.this.members.add(member);
                                VideoLog.debug("cinema VisitorAdapter add " + JSON.toJSONString(member));
                            }
                        }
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

    /**
     * One adapter backs both message lists. Landscape uses the compact type 2 row; otherwise sent
     * and received rows differ.
     */
    class MessageAdapter extends BaseAdapter {
        List messages = new ArrayList<>();

        @Override
        public SlothMsg getItem(int position) {
            return (SlothMsg) this.messages.get(position);
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            SlothMsg message = getItem(position);
            Configuration configuration = CinemaPrivateActivity.this.getResources().getConfiguration();
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
            if (configuration.orientation == 2) {
                return 2;
            }
            if (message.getIsSend() == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SlothMsg msg = getItem(position);
            if (view == null) {
                MessageHolder holder = new MessageHolder();
                int type = getItemViewType(position);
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
            MessageHolder holder = (MessageHolder) view.getTag();
            // The name is hidden for this user's own rows, and in mode 1 for any row with a
            // positive talker id.
            if ((CinemaPrivateActivity.this.callMode != 1 || msg.getTalkerId() <= 0) && CinemaPrivateActivity.this.selfUserId != msg.getTalkerId()) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(msg.getTalkerName());
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
            // System rows have an empty image path, so the avatar hides.
            if (StringUtils.isEmpty(msg.getImgPath())) {
                holder.imageView.setVisibility(View.GONE);
                holder.contentText.setText(TextEmojiParser.parse(CinemaPrivateActivity.this, msg.getContent()), TextView.BufferType.SPANNABLE);
                return view;
            }
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageUrl(msg.getImgPath());
            holder.contentText.setText(TextEmojiParser.parse(CinemaPrivateActivity.this, msg.getContent()), TextView.BufferType.SPANNABLE);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Three row layouts, so ListView only recycles a view into a row of the same type.
            return 3;
        }

        class MessageHolder {
            TextView contentText;
            TextView nameText;
            WebImageView imageView;
        }
    }

    /** 10063: the peer answers a sync with its position and the server time to play from. */
    private void handleSyncReply(long progress, long clock) {
        seekTo(progress);
        scheduleAt(clock);
    }

    /** 10113: a member asked to enter; the host answers with its own play state. */
    private void clearPendingStart(long userId) {
        isPendingStart = false;
        if (userId != selfUserId) {
            reportProgress();
        }
    }

    /** 10123: a manager asks for a fresh start; pending flags go and the controls follow the room. */
    private void resetAndRefresh() {
        resetPlayFlags();
        updateControlsVisibility();
    }

    /**
     * 10043: a member paused for this side's seek and reports where he was before it; this side's
     * own seek stands.
     */
    private void handleRemoteSeek(long progress) {
        VideoLog.info("sloth->Cinema remote position before the seek: " + progress);
    }

    /** The acknowledgement of a room operation; a refused one is logged. */
    private void handleMemberCommand(int event, int code) {
        if (code != 0) {
            VideoLog.info("sloth->Cinema room operation " + event + " refused, code " + code);
        }
    }

    private void showHint(String text) {
        ToastUtils.showShortText(text);
    }

    private void showHint(int resId) {
        showHint(getString(resId));
    }

    final void showSystemTip(String text) {
        addSystemMessage(text, false);
    }

    /** After login: the room is entered, joining follows on the room info. */
    private void joinRoom() {
        joined = true;
        updateControlsVisibility();
    }

    private void releaseChatResources() {
        if (messageAdapter != null) {
            messageAdapter.messages.clear();
        }
        if (emotionController != null && emotionController.isShowing()) {
            emotionController.hide();
        }
    }

    private void updateCameraUi(boolean on) {
        cameraIcon.setSelected(on);
        flipIcon.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Only applied when the host avatar view is a WebImageView.
     */
    private void updateHostAvatar(String headIcon) {
        if (hostAvatar instanceof WebImageView) {
            ((WebImageView) hostAvatar).setImageUrl(headIcon);
        }
    }

    private void showMoviePicker() {
        startActivityForResult(new Intent(this, CinemaSelectActivity.class).putExtra("isPrivateCinema", callMode > 0), 102);
    }

    /**
     * Flips isSoundOn and passes it to the mesh as the mute flag.
     */
    @Override
    public void onAudioToggled(int bType) {
        isSoundOn = !isSoundOn;
        if (rtcManager != null) {
            rtcManager.setAudioMute(isSoundOn);
        }
    }

    /** The room id is known: the room connection starts. */
    final void enterRoom() {
        connectSignaling();
    }

    final void exitRoom() {
        endCall();
    }

    /** The call was answered: both go into the pair's room, where charging starts once the partner is in. */
    final void onCallAccepted() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        callAccepted = true;
        initRoomView();
    }

    /**
     * Allowing video also starts the camera controller, as callee, when none exists yet.
     */
    final void setAudioOnly(boolean audioOnly) {
        cameraEnabled = !audioOnly;
        if (!audioOnly && callHelper == null) {
            initCameraController(false);
        }
    }

    final void updateTransferState(boolean idle) {
        refreshPtpList(idle);
    }

    /**
     * Empty or non-numeric ids become 0.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

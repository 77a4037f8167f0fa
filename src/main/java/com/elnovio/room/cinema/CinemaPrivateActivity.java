package com.elnovio.room.cinema;

import app.rtc.base.MultiCallManager;
import app.rtc.base.SignalingListener;

import app.messaging.EventNotifier;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import alvenor.PtpConnection;
import alvenor.PtpReceiveManager;
import alvenor.PtpSendManager;
import app.alvenor.AlveNorManager;

import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;
import com.elnovio.basic.BasicActivity;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.dialog.ClickDelegate;
import app.dialog.MessageDialog2;
import app.dialog.TutorialDialog;

import signaling.CallListener;
import signaling.SignalingClient;

import sheet.ActionSheet;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.webrtc.SurfaceViewRenderer;

import app.util.EmotionController;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import text.TextFilter;

/**
 * Screen for a private cinema room. It keeps movie playback in step with the other room members
 * over the room signaling client, and carries chat, gifts and audio/video calls beside the player.
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener, View.OnClickListener, MultiCallManager.CallStateListener, MultiCallManager.CallMessageListener, VideoPtpFragment.PtpFragmentListener, CinemaFragment.PlayListener, AlveNorManager.DataChannel, PtpAdapter.AudioListener {

    public interface OnActionListener {
        void onAction(int value);
    }

    static int cinemaMsgCode = 100;
    private static boolean handlerActive;
    private View topBarView;
    private CinemaCallController callHelper;
    private View bottomBarView;
    private RelativeLayout videoLayout;
    private CinemaFragment cinemaFragment;
    private View loadingView;
    private SurfaceViewRenderer localRenderer;
    private PtpConnection ptpConnection;
    private TextView titleText;
    private SurfaceViewRenderer remoteRenderer;
    AlveNorManager alveNorManager;
    private TextView timeText;
    private ImageButton closeButton;
    private PtpReceiveManager.Receiver ptpReceiver;
    private TextView durationText;
    private PtpSendManager.Sender ptpSender;
    private RelativeLayout progressLayout;
    private ImageView callerIcon;
    private SeekBar brightnessSeekBar;
    MultiCallManager playbackController;
    private ImageView volumeIcon;
    private boolean isPtpEnabled;
    private RelativeLayout volumeLayout;
    private FrameLayout ptpContainer;
    private SeekBar volumeSeekBar;
    private SignalingListener signalingListener;
    private VideoPtpFragment ptpFragment;
    private RecyclerView memberRecycler;
    private RecyclerView giftRecycler;
    MemberAdapter memberAdapter;
    private Timer syncTimer;
    private ClickDelegate clickDelegate;
    private TimerTask syncTask;
    private GiftSelectFragment giftSelectFragment;
    private ActionSheet actionSheet;
    private Handler uiHandler;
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
    private Runnable hideControlsRunnable;
    private GiftView giftView;
    ImageView giftIcon;
    private CinemaPlayerLayout playerLayout;
    CountDownTimer countDownTimer;
    private View playControlView;
    SignalingClient cinemaApi;
    private MediaPlayer mediaPlayer;
    private View progressControlView;
    private Vibrator vibrator;
    private View volumeControlView;
    private CallListener callListener;
    private View callControlView;
    long roomId;
    private Timer chargeTimer;
    private View memberBarView;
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
    private long nextMessageId;
    int callMode;
    private boolean isFullScreen;
    long startTime;
    private String movieUrl;
    private boolean joined;
    private List memberList;
    private int seatCount;
    private int retryCount;
    private long selfUserId;
    private boolean isFirstRun;
    private boolean hasStarted;
    private final int roomType;
    private boolean isVideoShown;
    private int layoutMode;
    long partnerId;
    private boolean autoPlay;
    private long lastSyncTime;
    private boolean isForeground;
    private HashMap progressMap;
    private HashMap readyMap;
    private boolean isMuted;
    private boolean isLocked;
    private boolean isControlsShown;
    private boolean isRemoteReady;
    private int selectedIndex;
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
    private long syncInterval;
    private int chargeCount;
    private long lastGiftTime;
    private boolean isHost;
    private HashMap userCounts;
    private HashMap memberJoinTimes;
    private HashMap extraMap;
    boolean callStarted;
    private boolean isReady;
    private long chargeTargetId;
    private boolean chargeStopped;
    public SimpleUser currentUser;
    public SSWallRuleModel wallRule;
    public String callId;
    private boolean initiator;
    int chargeSeconds;
    private int chargeDuration;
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
        // Read once when the activity object is built, so a later change of session user is not
        // seen by this screen.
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

    private boolean canManageRoom() {
        // True only with a loaded model, permission 0 and exactly two members. A null model, or
        // any other member count, gives false.
        return cinemaModel != null && cinemaModel.getPermission() == 0 && memberCount == 2;
    }

    private void applyVolume() {
        if (playerLayout != null) {
            // Scales the 0–100 volume to the player's 0–1 range. The default of 50 becomes 0.5.
            // Does nothing until the player layout exists.
            playerLayout.setVolume(volume / 100.0F);
        }
    }

    final void initRoomView() {
        // Playback state is cleared before the title and call button are set up, and setupRoom
        // runs last, after the leave dialog and overdue callback are in place.
        clearPlaybackState();
        showTitle();
        callButton.setVisibility(0);
        // Tapping the call button only asks for confirmation. Leaving or staying is decided by the
        // dialog's button listeners.
        callButton.setOnClickListener(v -> {
            MessageDialog2 dialog = new MessageDialog2(CinemaPrivateActivity.this);
            dialog.setTitle(R.string.r3);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setPositiveButton(R.string.Yc, new ConfirmLeaveListener(CinemaPrivateActivity.this));
            dialog.setNegativeButton(R.string.j0, new CancelLeaveListener(CinemaPrivateActivity.this));
            dialog.setCancelable(true);
            dialog.show();
        });
        VideoCallHelper.resetStartTime();
        VideoCallManager.setState(3);
        EventNotifier.getInstance().setOverdueCallback(new ReturnToRoomCallback(this));
        setupRoom();
    }

    private void sendAudioRequest(final long userId) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(104);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(userId);
        if (playbackController != null)
            msg.setFrelay(playbackController.getBizType());
        msg.setType(9071);
        msg.setBusiness_type(1);
        VideoLog.info("sloth->Cinema sendAudioRequest userId:" + userId);
        // Addressed to the given user inside this room, unlike sendVideoRequest, which always
        // targets partnerId.
        cinemaApi.sendCall(1, roomId, userId, msg);
    }

    private void notifyUserLeave(final long userId) {
        if (cinemaApi != null) {
            cinemaApi.sendLeave(1, userId, roomId);
        }
    }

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
        cinemaApi.sendCall(1, roomId, userId, msg);
        // Returns the uuid of the response just sent, so the caller can match later signaling to
        // it.
        return msg.getUuid();
    }

    final void finishOnUi() {
        // Posted to the UI thread so callers on any thread can end the screen. The start time is
        // reset before finishing.
        UiUtils.runOnUi(() -> {
            VideoCallHelper.resetStartTime();
            finish();
        });
    }

    private void sendVideoRequest() {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(104);
        msg.setRtc_type(3);
        msg.setSender_id(selfUserId);
        msg.setReceiver_id(partnerId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        cinemaApi.sendCall(1, roomId, partnerId, msg);
    }

    private void playSvgaFromUrl(String url) {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            // Decodes the animation at a fixed 100x100 frame size.
            parser.setFrameSize(100, 100);

            URL svgaUrl = new URL(url);
            // A malformed URL throws before parsing starts and lands in the catch below. Parse
            // failures arrive through onError instead.
            parser.s(svgaUrl, new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (giftAnimView != null) {
                        giftAnimView.setVisibility(View.VISIBLE);
                        giftAnimView.setVideoItem(videoItem);

                        // Starts from the first frame and plays.
                        giftAnimView.stepToFrame(0, true);
                    }
                }

                @Override
                public void onError() {
                    if (giftAnimView != null) {
                        // A failed load hides the view, so a stale animation from an earlier gift
                        // is not left on screen.
                        giftAnimView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void sendVideoResponse(boolean isAgree) {
        MsgVideoCall msg = new MsgVideoCall();
        msg.setSignal_type(105);
        msg.setRtc_type(3);
        msg.setSender_id(selfUserId);
        msg.setIs_agree(isAgree ? 1 : 0);
        msg.setReceiver_id(partnerId);
        msg.setType(9071);
        msg.setBusiness_type(1);
        cinemaApi.sendCall(1, roomId, partnerId, msg);
    }

    private void sendRoomMessage(int msgType, long messageId, String content) {
        if (cinemaApi != null) {
            HashMap params = new HashMap();
            params.put("id", messageId);
            params.put("content", content);
            // Sent only while the signaling client exists. Otherwise the message is dropped
            // without notice.
            cinemaApi.sendWithMap(msgType, 1, roomId, 0L, params);
        }
    }

    private HashMap buildProgressParams(long progress) {
        // Stamps the progress with the current wall-clock time.
        return buildProgressMap(progress, System.currentTimeMillis());
    }

    private void scheduleSync(long delay) {
        if (cinemaApi != null) {
            // A positive delay defers the start signal. Zero or negative sends it on the next UI
            // loop.
            if (delay > 0L) {
                UiUtils.postDelayed(() -> {
                    // lastProgressTime records when the start signal actually goes out, not when
                    // it was scheduled.
                    lastProgressTime = System.currentTimeMillis();
                    cinemaApi.sendStart(1, roomId);
                }, delay);
                return;
            }
            UiUtils.post(() -> {
                lastProgressTime = System.currentTimeMillis();
                cinemaApi.sendStart(1, roomId);
            });
        }
    }

    private HashMap buildProgressMap(long progress, long timestamp) {
        HashMap params = new HashMap();
        // Every progress payload carries the same three keys. plan_clock is derived from the
        // timestamp, not taken from the progress.
        params.put("plan_clock", toPlanClock(timestamp));
        params.put("user_id", selfUserId);
        params.put("progress", progress);
        return params;
    }

    private void sendPlaybackProgress(long progress, long timestamp) {
        HashMap mapFor126 = buildProgressMap(progress, timestamp);
        // Adds the live play flag to the shared payload. playerLayout must be non-null here
        // because it is not checked.
        mapFor126.put("play", playerLayout.isPlaying());
        sendCommandWithMap(10151, mapFor126);
    }

    private void checkAndSendStart() {
        // Only a room that passes canManageRoom and is not a host room sends this command.
        if (canManageRoom() && !isHostRoom()) {
            sendCommand(10121);
        }
    }

    final void sendTextMessage(String text) {
        // The filtered text is used for both the local copy and the copy sent to the room, so both
        // sides show the same wording.
        String content = TextFilter.getInstance().filter(text);
        SlothMsg msg = new SlothMsg();
        SocialContact contact = SessionManager.getInstance().getContact();
        // Without a contact nothing is shown or sent, and nextMessageId is not advanced.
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
        // The local message is appended on the UI thread. Both lists are scrolled to their last
        // row so the new line is visible in each.
        UiUtils.runOnUi(() -> {
            messageAdapter.messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageListView.getCount() - 1);
            floatingMessageListView.setSelection(floatingMessageListView.getCount() - 1);
        });
        // Post-increment: the sent message reuses the id given to the local copy above, and only
        // then does the counter advance.
        sendRoomMessage(11011, nextMessageId++, content);
    }

    /**
     * Synchronized so two joins arriving together cannot both pass the duplicate check.
     */
    private synchronized void addMember(RoomMemberModel model) {
        for (RoomMemberModel member : (List<RoomMemberModel>) memberList) {
            if (member.getUserId() == model.getUserId()) {
                // A user already in the list is ignored. Their join time is kept, and no second
                // join notice is posted.
                return;
            }
        }
        memberJoinTimes.put(model.getUserId(), System.currentTimeMillis());
        memberList.add(model);
        // memberCount mirrors the list size. canManageRoom depends on it being exactly 2.
        memberCount = memberList.size();
        memberAdapter.updateData(memberList);
        addSystemMessage(getString(R.string.Q2) + "'" + model.getUserName() + "'" + getString(R.string.R2));
    }

    private void finishWaiting() {
        waitingForStart = false;
        refreshPlayState();
    }

    // Converts a server timestamp to local clock time.
    private long toLocalTime(long serverTime) {
        // Example: server time 10,000 with clockOffset 300 gives local time 9,700.
        return serverTime - clockOffset;
    }

    private synchronized void increaseUserCount(long userId) {
        // Ids of zero or below are not counted.
        if (userId > 0L) {
            try {
                HashMap map = userCounts;
                if (map != null) {
                    if (map.containsKey(userId)) {
                        int count = (Integer) userCounts.get(userId);
                        userCounts.put(userId, count + 1);
                    } else {
                        // First sighting of a user stores 1. Each later call adds one.
                        userCounts.put(userId, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startWithWaitHint(long progress, long serverTime) {
        UiUtils.runOnUi(() -> {
            // The wait is measured when the runnable runs on the UI thread, not when it was
            // posted. Example: server time maps to local 12,500 and now is 11,000, so the wait is
            // 1,500 ms.
            long waitTime = toLocalTime(serverTime) - System.currentTimeMillis();
            // The toast is shown only for waits over one second. Zero or negative waits still go
            // to scheduleStart unchanged.
            if (waitTime > 1000L) {
                VideoLog.info("Cinema waitTime:" + waitTime);
                ToastUtils.show(R.string.Ae);
            }
            scheduleStart(waitTime);
        });
    }

    private void seekTo(long position) {
        VideoLog.info("Cinema setCurrentPosition to:" + position);
        // The flag is raised before the position changes and is not cleared in this method.
        isSeeking = true;
        playerLayout.setCurrentPosition(position);
    }

    private void addSystemMessage(String content) {
        addSystemMessage(content, false);
    }

    /**
     * Only clears the waiting flag. The server time argument is not used.
     */
    private void cancelWaiting(long serverTime) {
        waitingForStart = false;
    }

    private void addSystemMessage(String content, boolean isTip) {
        SlothMsg msg = new SlothMsg();
        // A tip is stored as reserve1 = 1, and a plain notice as 0.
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

    private void startAt(long serverTime) {
        // Same timing as startWithWaitHint, but with no toast, and the wait is measured on the
        // calling thread.
        scheduleStart(toLocalTime(serverTime) - System.currentTimeMillis());
    }

    private void handleNotice(String notice) {}

    private void addWelcomeMessages() {
        // The first welcome line has the current member count appended. Both lines are added to
        // the adapter in one UI post.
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

    final void setCameraVisible(final boolean status) {
        // Views are touched only on the UI thread, so callers may come from signaling threads.
        UiUtils.runOnUi(() -> {
                    isVideoShown = status;
                    cameraToggle.setSelected(isVideoShown);
                    if (status) {
                        showControlsView();
                        // Layout mode 0 shows both renderers, 1 only the local one, and 2 the
                        // remote one with its close button. Any other mode shows no renderer.
                        if (layoutMode == 0) {
                            remoteRenderer.setVisibility(0);
                            closeButton.setVisibility(0);
                            localRenderer.setVisibility(0);
                        } else if (layoutMode == 1) {
                            localRenderer.setVisibility(0);
                        } else if (layoutMode == 2) {
                            remoteRenderer.setVisibility(0);
                            closeButton.setVisibility(0);
                        }
                    } else {
                        // INVISIBLE, not GONE, so the renderers keep their place in the layout
                        // while hidden.
                        localRenderer.setVisibility(4);
                        remoteRenderer.setVisibility(4);
                        closeButton.setVisibility(4);
                    }
                }
        );
    }

    private void updateControlsVisibility() {
        try {
            // With any call mode every playback control is shown. Call controls and the caller
            // icon appear only for mode 1.
            if (callMode > 0) {
                hintText.setVisibility(8);
                playControlView.setVisibility(0);
                progressControlView.setVisibility(0);
                volumeControlView.setVisibility(0);
                if (callMode == 1) {
                    callControlView.setVisibility(0);
                    callerIcon.setVisibility(0);
                } else {
                    callControlView.setVisibility(8);
                    callerIcon.setVisibility(8);
                }
                volumeIcon.setVisibility(0);
                memberBarView.setVisibility(0);
                return;
            }
            // Outside a call only the room owner gets play and progress controls. Everyone else,
            // including a null model or owner, sees the hint instead.
            if (cinemaModel != null && cinemaModel.getOwner() != null && cinemaModel.getOwner().getUserId() == selfUserId) {
                hintText.setVisibility(8);
                playControlView.setVisibility(0);
                progressControlView.setVisibility(0);
            } else {
                hintText.setVisibility(0);
                playControlView.setVisibility(8);
                progressControlView.setVisibility(8);
            }
            volumeControlView.setVisibility(8);
            callControlView.setVisibility(8);
            callerIcon.setVisibility(8);
            volumeIcon.setVisibility(8);
            // The member bar stays INVISIBLE rather than GONE, so the layout does not shift when a
            // call later shows it.
            memberBarView.setVisibility(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSyncRequest() {
        if (canManageRoom()) {
            // Sends progress 0 stamped with the current time, and only from a room that passes
            // canManageRoom.
            sendCommandWithMap(10081, buildProgressParams(0L));
        }
    }

    private void restartMovie() {
        addSystemMessage(getString(R.string.r2), true);
        // Private and host rooms restart locally from position 0. Other rooms ask for a start
        // through requestStart.
        if (isPrivateRoom()) {
            playMovie(0L, true);
            return;
        }
        if (isHostRoom()) {
            playMovie(0L, true);
            return;
        }
        requestStart();
    }
}

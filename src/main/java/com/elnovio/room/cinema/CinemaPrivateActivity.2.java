package com.elnovio.room.cinema;

import rtc.RtcCallManager;

import logging.Logger;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.alvenor.DataChannel;

import app.cinema.CinemaCallback;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.PtpController;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.opensource.svgaplayer.SVGAImageView;

import dialog.ListMenu;

import signal.SignalingClient;

import sheet.ActionSheet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import org.webrtc.SurfaceViewRenderer;

import app.util.EmotionController;
import app.util.VideoLog;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;
import app.util.StringUtils;
import adconfig.RewardAdManager;

/**
 * Private cinema room that combines synchronized movie playback, a video call with charging, room
 * chat and gifts.
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener,
        RtcCallManager.CallMessageListener, RtcCallManager.CallStateListener, PtpController.PtpFragmentListener,
        CinemaFragment.PlayListener, DataChannel.StateListener, PtpAdapter.ItemListener, View.OnClickListener {
    private View topPanel;
    private RelativeLayout rootLayout;
    private CinemaFragment pipHelper;
    private SurfaceViewRenderer remoteRenderer;
    private TextView titleText;
    private SurfaceViewRenderer localRenderer;
    DataChannel dataChannel;
    private ImageButton closeButton;
    private TextView liveText;
    RtcCallManager playbackController;
    private boolean isFullscreen;
    private FrameLayout overlayLayout;
    private RecyclerView memberList;
    private RecyclerView bottomRecycler;
    MemberAdapter memberAdapter;
    private ListMenu menuPopup;
    private GiftSelectFragment giftFragment;
    private ActionSheet giftHelper;
    private MemberSelectFragment memberSelectFragment;
    private ListView chatList;
    FrameLayout callContainer;
    private ListView bottomChatList;
    CinemaCallControllerFrag callController;
    private ChatAdapter chatAdapter;
    private View inputPanel;
    private int memberCount;
    private EmotionController emotionBinder;
    private boolean hasStarted;
    private boolean autoPlayPending;
    private SVGAImageView giftAnimView;
    private CinemaPlayerLayout playerLayout;
    CountDownTimer countDownTimer;
    private View coverView;
    SignalingClient cinemaApi;
    private View maskView;
    private View tipView;
    private View guideView;
    long roomId;
    private Timer chargeTimer;
    private ImageView backgroundImage;
    private CinemaModel cinemaModel;
    private TextView movieNameText;
    private ImageView topRight;
    private ImageView flipIcon;
    private ImageView micIcon;
    private long hostId;
    private ImageView cameraIcon;
    private boolean isPtpEnabled;
    private boolean frameReceived;
    private ImageView hostAvatar;
    private boolean waitingSync;
    private boolean isHost;
    private View headerView;
    private View bottomBar;
    private View extraPanel;
    private final int maxCount;
    int callMode;
    private boolean frameCaptured;
    long chargeTargetId;
    private String pendingText;
    private boolean inputPending;
    private List memberList2;
    private long selfUserId;
    private boolean playerFullscreen;
    /**
     * The last value passed to applyLayoutMode.
     */
    private int layoutMode;
    private boolean isRemoteReady;
    boolean callReady;
    boolean callEnded;
    boolean adPending;
    private long lastAdTime;
    long lastSyncTime;
    private HashMap extraMap;
    boolean inCall;
    private boolean callAccepted;
    private long callBeginTime;
    private boolean initiator;
    public SimpleUser currentUser;
    public SSWallRuleModel wallRule;
    public String callId;
    private boolean chargeStopped;
    /**
     * Seconds reported to stopChargeDuration when the call ends. It is 0 after an unanswered call.
     */
    int chargeSeconds;
    private boolean canExit;
    private long lastAction;

    // 0: both video views side by side, 1: only the remote view, 2: only the local view
    private void applyLayoutMode(int i) {
        // getWidth and getHeight return 0 until the root has been laid out, which would size the
        // views to 0, so this must run after the first layout pass.
        int height = this.rootLayout.getHeight();
        int width = this.rootLayout.getWidth();
        if (i == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.remoteRenderer.getLayoutParams();
            // Rule 14 is CENTER_HORIZONTAL and rule 15 is CENTER_VERTICAL. Modes 1 and 2 add
            // horizontal centering, so it is removed here before the side-by-side margins apply.
            layoutParams.removeRule(14);
            layoutParams.addRule(15);
            // The views keep a 9:16 portrait ratio at 70% of the root height. The division by 16
            // is integer, so a 1000 px root gives 700 px high and (700 / 16) * 9 = 43 * 9 = 387 px
            // wide.
            int i2 = (int) (((double) height) * 0.7d);
            layoutParams.height = i2;
            layoutParams.width = (i2 / 16) * 9;
            // The spare width is split into three equal gaps: left of the remote view, between the
            // views, and right of the local view. A 1080 px root with 387 px views leaves (1080 -
            // 774) / 3 = 102 px for each gap.
            layoutParams.setMargins((width - (layoutParams.width * 2)) / 3, 0, 0, 0);
            this.remoteRenderer.setLayoutParams(layoutParams);
            this.remoteRenderer.setVisibility(0);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.localRenderer.getLayoutParams();
            layoutParams2.removeRule(14);
            // Rule 11 is ALIGN_PARENT_RIGHT and pins the local view to the right edge. Mode 2
            // removes it again.
            layoutParams2.addRule(11);
            layoutParams2.addRule(15);
            layoutParams2.height = i2;
            layoutParams2.width = (layoutParams.height / 16) * 9;
            layoutParams2.setMargins(0, 0, (width - (layoutParams.width * 2)) / 3, 0);
            this.localRenderer.setLayoutParams(layoutParams2);
            this.localRenderer.setVisibility(0);
            this.closeButton.setVisibility(0);
        } else if (i == 1) {
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.remoteRenderer.getLayoutParams();
            layoutParams3.addRule(15);
            layoutParams3.addRule(14);
            int i3 = (int) (((double) height) * 0.85d);
            layoutParams3.height = i3;
            layoutParams3.width = (i3 / 16) * 9;
            layoutParams3.setMargins(0, 0, 0, 0);
            this.remoteRenderer.setLayoutParams(layoutParams3);
            this.remoteRenderer.setVisibility(0);
            // Visibility 4 is INVISIBLE, so the hidden view keeps its place in the layout instead
            // of collapsing.
            this.localRenderer.setVisibility(4);
            this.closeButton.setVisibility(4);
        } else if (i == 2) {
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.localRenderer.getLayoutParams();
            layoutParams4.addRule(15);
            layoutParams4.addRule(14);
            layoutParams4.removeRule(11);
            int i4 = (int) (((double) height) * 0.85d);
            layoutParams4.height = i4;
            layoutParams4.width = (i4 / 16) * 9;
            layoutParams4.setMargins(0, 0, 0, 0);
            this.localRenderer.setLayoutParams(layoutParams4);
            this.localRenderer.setVisibility(0);
            this.closeButton.setVisibility(0);
            this.remoteRenderer.setVisibility(4);
        }
        this.layoutMode = i;
    }

    private void syncProgress(long j, long j2) {
        if (canManageRoom()) {
            sendRoomCommand(10061, buildProgressMap(j, j2));
        }
    }

    private void sendPlayerState(long j) {
        sendRoomCommand(10041, buildProgressParams(j));
    }

    private void scheduleAt(long j) {
        // Converts the absolute time j into a delay from now. A time that has already passed gives
        // a negative delay.
        playAfter(getAdjustedTime(j) - System.currentTimeMillis());
    }

    private void shareCinemaLink(long[] jArr) {
        String stringExtra = getIntent().getStringExtra("history_id");
        if (stringExtra == null) {
            stringExtra = "";
        }
        String stringExtra2 = getIntent().getStringExtra("wall_id");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        // ImUtils takes the wall id before the history id. Missing extras become empty strings.
        ImUtils.sendCinemaLinkMessage(this, jArr, this.cinemaModel, stringExtra2, stringExtra);
    }

    private void broadcastStart() {
        // The start instant is sent 200 ms ahead and the local player waits the same 200 ms, so
        // every member starts from position 0 at about the same moment.
        sendRoomCommand(10021, buildProgressMap(0L, System.currentTimeMillis() + 200L));
        playAfter(200L);
    }

    private void reportProgress() {
        if (isHostRoom()) {
            sendPlaybackProgress(this.playerLayout.getCurrentPosition(), System.currentTimeMillis());
        }
    }

    /**
     * Builds the call screen. Both sides start a 30 second timer that ends the call, and only the
     * caller sends the call request.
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
        hidePanels();
        if (this.initiator) {
            VideoCallHelper.sendCallRequest(this.chargeTargetId, this.callId, JSON.toJSONString(this.wallRule), new ResultCallback(this));
            // ends the call if it is not answered within 30 seconds
            this.countDownTimer = new CountDownTimer(30000L, 1000L) {
                @Override
                public void onTick(long j) {
                }

                @Override
                public void onFinish() {
                    // Zeroed first so that endCall reports no charged seconds for a call that
                    // timed out.
                    CinemaPrivateActivity.this.chargeSeconds = 0;
                    CinemaPrivateActivity.this.endCall();
                }
            }.start();
            return;
        }
        // The receiving side gets the same 30 second limit, but sends no call request.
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

    final void endCall() {
        // All teardown is posted to the UI thread, so endCall may be called from any thread.
        // finish is always the last step.
        UiUtils.runOnUi(() -> {
            releaseCall();
            // Charging is stopped only for an active call that has not already been stopped. The
            // last argument is 1 when this side started the call.
            if (inCall && !chargeStopped) {
                VideoCallManager.stopChargeDuration(0, chargeSeconds, callId, initiator ? 1 : 0);
            }
            VideoCallHelper.resetStartTime();
            finish();
        });
    }

    private void changeHost(long j) {
        // Setting the same host again does nothing.
        if (this.hostId != j) {
            this.hostId = j;
            if (isHostRoom()) {
                // When isHostRoom holds after the change, playback speed is reset to 1.0.
                this.playerLayout.setSpeed(1.0f);
            }
            this.playerLayout.setControllerVisible(this.playerFullscreen, isHostRoom());
            this.cinemaModel.setHost(j);
            updateControlVisibility();
            if (!isHostRoom()) {
                canManageRoom();
            }
            // Only the first member whose id matches gets its avatar shown. If the host is not in
            // the list, the avatar stays as it was.
            Iterator it = this.memberList2.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                RoomMemberModel roomMemberModel = (RoomMemberModel) it.next();
                if (roomMemberModel.getUserId() == j) {
                    updateHostAvatar(roomMemberModel.getHeadIcon());
                    break;
                }
            }
            this.movieNameText.setMaxWidth(UiUtils.dp(160));
            this.memberAdapter.setMembers(this.memberList2);
        }
    }

    private void showOverlay() {
        // isFullscreen stays true while the overlay animation runs, and the panel methods return
        // early during that time.
        if (!this.isFullscreen) {
            this.isFullscreen = true;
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
                    CinemaPrivateActivity.this.isFullscreen = false;
                }
            });
        }
    }

    /**
     * Returns true only when the emotion panel was showing and has now been hidden. The input
     * panel is hidden with it when present.
     */
    private boolean dismissEmotionView() {
        EmotionController emotionController = this.emotionBinder;
        if (emotionController == null || !emotionController.isShowing()) {
            return false;
        }
        this.emotionBinder.hide();
        Logger.log("sloth, backEmotion sayLayout: " + this.inputPanel);
        View view = this.inputPanel;
        if (view == null) {
            return true;
        }
        view.setVisibility(View.GONE);
        return true;
    }

    private void onRoomJoined(ChatRoomModel chatRoomModel) {
        VideoLog.info("sloth->Cinema \u52a0\u5165\u623f\u95f4\u6210\u529f");
        if (this.callMode == 0) {
            ChatRoomModel chatRoomModel2 = this.cinemaModel;
            // getOwner is dereferenced without a check, so the model must always carry an owner
            // here.
            if (chatRoomModel2 != null && chatRoomModel2.getOwner().getUserId() != this.selfUserId) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setReceiver_id(this.cinemaModel.getOwner().getUserId());
                msgVideoCall.setSender_id(this.selfUserId);
                RtcCallManager rtcCallManager = this.playbackController;
                if (rtcCallManager != null) {
                    msgVideoCall.setFrelay(rtcCallManager.getBizType());
                }
                msgVideoCall.setSignal_type(104);
                msgVideoCall.setMessage_type(7025);
                msgVideoCall.setType(9071);
                msgVideoCall.setBusiness_type(1);
                msgVideoCall.setMultiRoomId(this.roomId);
                // Missing extras are sent as empty strings, never as null.
                String stringExtra = getIntent().getStringExtra("wall_id");
                if (stringExtra == null) {
                    stringExtra = "";
                }
                msgVideoCall.setWallId(stringExtra);
                String stringExtra2 = getIntent().getStringExtra("history_id");
                if (stringExtra2 == null) {
                    stringExtra2 = "";
                }
                msgVideoCall.setHistoryId(stringExtra2);
                msgVideoCall.setUserAuto();
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(msgVideoCall);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
        }
        // The member list is replaced with the joined room's members rather than merged, and
        // memberCount follows it.
        this.memberList2.clear();
        this.memberList2.addAll(Arrays.asList(chatRoomModel.getMembers()));
        this.memberCount = this.memberList2.size();
        this.memberAdapter.setMembers(this.memberList2);
        // the call partner has joined: start charging
        if (this.inCall && this.memberList2 != null) {
            Iterator it = this.memberList2.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (((RoomMemberModel) it.next()).getUserId() == this.chargeTargetId) {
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
        // A member who is alone in the room takes the host role.
        if (this.memberCount == 1) {
            ChatRoomModel chatRoomModel3 = this.cinemaModel;
            if (chatRoomModel3 != null) {
                chatRoomModel3.setHost(this.selfUserId);
            }
            this.hostId = this.selfUserId;
            updateControlVisibility();
        } else {
            ChatRoomModel chatRoomModel4 = this.cinemaModel;
            // The owner becomes host only when a movie is already set. Otherwise the movie picker
            // is shown.
            if (chatRoomModel4 != null && chatRoomModel4.getOwner().getUserId() == this.selfUserId) {
                if (this.cinemaModel.getMovie() != null) {
                    this.isHost = true;
                } else {
                    showMoviePicker();
                }
            }
        }
        if (this.cinemaModel != null) {
            String headIcon = getMemberHeadIcon(this.hostId);
            if (headIcon != null) {
                updateHostAvatar(headIcon);
            }
        }
        scheduleSync(0L);
        // Rooms with more than 6 members skip the audio requests, panels, join message and pending
        // link, and only set inputPending.
        if (this.memberCount <= 6) {
            if (!this.isRemoteReady) {
                Iterator it2 = this.memberList2.iterator();
                while (it2.hasNext()) {
                    long userId = ((RoomMemberModel) it2.next()).getUserId();
                    if (userId != this.selfUserId) {
                        // Unless the remote side is already ready, an audio request goes to every
                        // member except this user.
                        sendAudioRequest(userId);
                    }
                }
            }
            this.headerView.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
            if (this.callMode == 1) {
                this.extraPanel.setVisibility(View.VISIBLE);
            }
            sendSystemMessage(getString(R.string.P2));
            if (StringUtils.isNotEmpty(this.pendingText)) {
                // pendingText is cleared before publishing, so the link goes out once. memberCount
                // is read when the delayed task runs, not when it is posted.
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

    private void showGiftPanel() {
        if (!this.isFullscreen) {
            if (this.giftFragment == null) {
                this.giftFragment = new GiftSelectFragment();
            }
            // The current member list is passed on every call, so the panel reflects the room as
            // it is now.
            this.giftFragment.setData(10, this.memberList2);
            this.giftFragment.setListener3(new GiftSelectFragment.GiftSelectListener() {
                @Override
                public void onUserClick() {
                    CinemaPrivateActivity.this.showMemberSelector();
                }

                @Override
                public void onGiftSent(GiftDataModel giftDataModel, RoomMemberModel roomMemberModel) {
                    // Nothing happens unless both a gift and a recipient are given. The local
                    // animation shows the signed-in user as the sender.
                    if (giftDataModel != null && roomMemberModel != null) {
                        DebugLogger.logEvent("cinema_click_gift");
                        if (CinemaPrivateActivity.this.cinemaApi != null) {
                            giftDataModel.setSend_to(roomMemberModel);
                            CinemaPrivateActivity.this.cinemaApi.sendGift(1, CinemaPrivateActivity.this.roomId, 0L, giftDataModel);
                        }
                        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            RoomMemberModel roomMemberModel2 = new RoomMemberModel();
                            roomMemberModel2.setHeadIcon(currentUser.getHeadIcon());
                            roomMemberModel2.setUserId(currentUser.getUserId());
                            roomMemberModel2.setUserName(currentUser.getNickname());
                            CinemaPrivateActivity.this.showGiftAnimation(giftDataModel, roomMemberModel2);
                        }
                        CinemaPrivateActivity cinemaPrivateActivity = CinemaPrivateActivity.this;
                        cinemaPrivateActivity.sendSystemMessage(String.format(cinemaPrivateActivity.getString(R.string.A3), roomMemberModel.getUserName(), giftDataModel.getName()));
                        CinemaPrivateActivity.this.hideOverlay();
                    }
                }

                @Override
                public void onDismiss() {
                    CinemaPrivateActivity.this.hideOverlay();
                }
            });
            if (!this.giftFragment.isAdded()) {
                this.overlayLayout.bringToFront();
                if (!this.giftFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.m7, this.giftFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(this.giftFragment).commitAllowingStateLoss();
                }
                showOverlay();
            }
        }
    }

    /**
     * Synchronized on the activity because extraMap is a plain HashMap. Every reader needs to hold
     * the same lock.
     */
    private synchronized void setMemberFlag(long j, boolean z) {
        this.extraMap.put(Long.valueOf(j), Boolean.valueOf(z));
    }

    private void resetPlayFlags() {
        this.isPtpEnabled = false;
        this.frameReceived = false;
        this.waitingSync = false;
        // The two branches exclude each other. With both flags set or both clear, neither flag
        // changes and playback is left alone.
        if (this.hasStarted && !this.autoPlayPending) {
            playAfter(0L);
            this.hasStarted = false;
        }
        if (this.autoPlayPending && !this.hasStarted) {
            pausePlayback();
            this.autoPlayPending = false;
        }
    }

    private void showMemberSelector() {
        if (!this.isFullscreen) {
            if (this.memberSelectFragment == null) {
                this.memberSelectFragment = new MemberSelectFragment();
            }
            this.memberSelectFragment.setMembers(this.memberList2);
            this.memberSelectFragment.setSelectionListener(new MemberSelectFragment.OnMemberSelectListener() {
                @Override
                public void onMemberSelected(RoomMemberModel roomMemberModel) {
                    // The chosen member is handed to the gift panel when one exists, and then the
                    // overlay is closed.
                    if (CinemaPrivateActivity.this.giftFragment != null) {
                        CinemaPrivateActivity.this.giftFragment.showMember(roomMemberModel);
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

    final boolean playMovie(MovieModel movieModel) {
        // Passes true, so in a private mode outside a call the invite and the chat text are also
        // sent.
        return publishMovie(movieModel, true);
    }

    private void onPositionTick(long j) {
    }

    private void showSettingsPanel() {
        if (!this.isFullscreen) {
            if (this.pipHelper == null) {
                this.pipHelper = new CinemaFragment();
            }
            this.pipHelper.setPlayListener(this);
            if (!this.pipHelper.isAdded()) {
                this.overlayLayout.bringToFront();
                if (!this.pipHelper.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.m7, this.pipHelper, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(this.pipHelper).commitAllowingStateLoss();
                }
                showOverlay();
            }
        }
    }

    private boolean publishMovie(MovieModel movieModel, boolean z) {
        if (movieModel == null) {
            return false;
        }
        try {
            // A failure to read the user id is only printed, and the movie is still published.
            movieModel.setUserId(SessionManager.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        movieModel.setTime(System.currentTimeMillis());
        // The ad prompt applies only in a private call mode, while adPending is set, for non-VIP
        // users whose movie ad is due.
        if (this.callMode > 0 && this.adPending && !SessionManager.getInstance().isVip() && RewardAdManager.isMovieAdDue()) {
            // ignore repeated taps while the ad prompt is being shown
            if (System.currentTimeMillis() - this.lastAdTime < 2000L) {
                return false;
            }
            this.lastAdTime = System.currentTimeMillis();
            DialogHelper.showTitledDialogWithCancel(this, getString(R.string.U2), String.format(getString(R.string.V2), new Object[]{Integer.valueOf(RewardAdManager.movieIntervalHours)}), new MovieAdDialogListener(this, z, movieModel), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DebugLogger.logEvent("movie_ad_cancel");
                }
            });
            // adPending is cleared, so the prompt shows once until it is set again. true is
            // returned although this method has sent no movie.
            this.adPending = false;
            return true;
        }
        int mode = this.callMode;
        if (mode > 0 && z && !this.inCall) {
            DataChannel channel;
            // The link message is sent unless the mode is 1 with a connected data channel. The
            // third argument is 0 in mode 1 and 1 otherwise.
            if (mode != 1 || (channel = this.dataChannel) == null || !channel.isConnected()) {
                ImUtils.sendPrivateCinemaLinkMessage(this, this.chargeTargetId, this.callMode == 1 ? 0 : 1, this.roomId,
                        StringUtils.isNotEmpty(movieModel.getName()) ? movieModel.getName() : "\u5f71\u7247\u540d",
                        StringUtils.isNotEmpty(movieModel.getCover()) ? movieModel.getCover() : "");
            }
            sendTextMessage(getString(R.string.Y2) + "#" + movieModel.getName() + "#");
        }
        // In mode 0 only the host may change the movie. The invite above runs only when the mode
        // is above 0, so a refused publish never sends it.
        if (this.callMode == 0 && !isHostRoom()) {
            ToastUtils.show(R.string.Kc);
            return false;
        }
        HashMap hashMap = new HashMap();
        // The wall fields are added only when a wall_id extra is present.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("wall_id"))) {
            hashMap.put("synch_wall", 1);
            hashMap.put("content_id", movieModel.getId());
            hashMap.put("wall_id", getIntent().getStringExtra("wall_id"));
        }
        SignalingClient signalingClient = this.cinemaApi;
        // Returns true even when there is no signaling client and nothing is sent.
        if (signalingClient != null) {
            signalingClient.sendMovie(1, this.roomId, JSON.toJSONString(movieModel), hashMap);
        }
        return true;
    }

    private void appendChatMessage(int i, RoomMemberModel roomMemberModel, String str) {
        // Runs on the UI thread because the adapter and both lists are touched. Both chat lists
        // scroll to the newest entry.
        UiUtils.runOnUi(() -> {
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.setContent(str);
            slothMsg.setMsgChatType(7001);
            slothMsg.setIsSend(0);
            slothMsg.setImgPath(roomMemberModel.getHeadIcon());
            slothMsg.setTalkerName(roomMemberModel.getUserName());
            slothMsg.setTalkerId(roomMemberModel.getUserId());
            slothMsg.setMsgTime(System.currentTimeMillis());
            chatAdapter.messages.add(slothMsg);
            chatAdapter.notifyDataSetChanged();
            chatList.setSelection(chatList.getCount() - 1);
            bottomChatList.setSelection(bottomChatList.getCount() - 1);
        });
    }

    private void showMenu(int i) {
        // The menu is built once and reused. Its delegate reads the Integer tag of the clicked row
        // and then closes the sheet.
        if (this.menuPopup == null) {
            this.menuPopup = new ListMenu();
            this.menuPopup.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CinemaPrivateActivity.this.onMenuItemClick(((Integer) view.getTag()).intValue());
                    if (CinemaPrivateActivity.this.giftHelper != null) {
                        CinemaPrivateActivity.this.giftHelper.dismiss();
                    }
                }
            });
        }
        this.menuPopup.setId(i);
        if (this.giftHelper == null) {
            this.giftHelper = new ActionSheet();
        }
        // Labels and ids are parallel lists kept in the same order. The single entry has id 1.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        String string = getString(R.string.le);
        arrayList.add(string);
        arrayList2.add(Integer.valueOf(1));
        this.menuPopup.setItems(arrayList2);
        this.giftHelper.show((String[]) arrayList.toArray(new String[arrayList.size()]), this, this.chatList, this.menuPopup);
    }
}

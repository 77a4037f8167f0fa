package com.elnovio.room.cinema;

import rtc.RtcCallManager;

import permission.PermissionRationaleInterceptor;

import app.messaging.EventNotifier;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.alvenor.AlveNorManager;

import app.alvenor.ConnectionListener;
import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.service.VideoCallService;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.cinema.select.CinemaSelectActivity;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.videoplayer.newexoplayer.ExoBitrateConfig;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.opensource.svgaplayer.SVGAImageView;

import app.dialog.MessageDialog2;

import signaling.SignalingClient;

import signaling.CallListener;

import java.util.List;
import org.webrtc.SurfaceViewRenderer;
import app.util.VideoLog;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;
import app.util.StringUtils;

/**
 * Room screen for watching a movie together. It can also host a paid video call (mode 3), and its
 * player, RTC audio and P2P sync callbacks all land here.
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback,
        CinemaPlayerListener,
        RtcCallManager.CallMessageListener,
        RtcCallManager.CallStateListener,
        VideoPtpFragment.PtpFragmentListener,
        CinemaFragment.PlayListener,
        AlveNorManager.DataChannel,
        PtpAdapter.PtpItemListener, View.OnClickListener {
    /**
     * Message code posted to uiHandler to retry after a resume. It is static, so every instance
     * shares it.
     */
    static int cinemaMsgCode = 100;
    /**
     * Static, so it reflects the most recently resumed or paused instance, not this one alone.
     */
    private static boolean handlerActive;
    private CinemaCallController roomClient;
    private View chatPanel;
    private View bottomBar;
    private SurfaceViewRenderer localRenderer;
    private ConnectionListener cameraHelper;
    private TextView hintText;
    private SurfaceViewRenderer remoteRenderer;
    private TextView playLabel;
    private TextView infoText;
    private RelativeLayout controlLayout;
    RtcCallManager playbackController;
    private RelativeLayout bottomLayout;
    private SeekBar progressSeekBar;
    private VideoPtpFragment ptpAdapter;
    private RecyclerView memberList;
    private RecyclerView bottomRecycler;
    private ListView chatList;
    FrameLayout callContainer;
    private ListView bottomChatList;
    private ImageView callButton;
    private View inputPanel;
    private EditTextPreIme inputEdit;
    private SVGAImageView giftAnimView;
    private Runnable cleanupTask;
    ImageView avatarView;
    private CinemaPlayerLayout playerLayout;
    CountDownTimer countDownTimer;
    SignalingClient signalingClient;
    private CallListener callListener;
    long roomId;
    private CinemaModel cinemaModel;
    private View coverLayout;
    private MovieModel movieModel;
    private TextView movieNameText;
    private ImageView hostAvatar;
    Handler uiHandler;
    private ImageView cameraIcon;
    private ImageView danmakuIcon;
    private long hostId;
    private ImageView cameraToggle;
    private ImageView flipIcon;
    private ImageView danmuButton;
    private boolean isRemoteReady;
    private ImageView menuIcon;
    private View leftButton;
    private View remotePanel;
    private View contentView;
    private Runnable deferredAction;
    int callMode;
    private boolean frameCaptured;
    long chargeTargetId;
    private String pendingText;
    private boolean inputPending;
    private List memberList2;
    private long selfUserId;
    private boolean isFirstRun;
    private boolean isSpeakerOn;
    private int layoutMode;
    long partnerId;
    private boolean isVibrating;
    private boolean cameraEnabled;
    private boolean hideBars;
    boolean isMicOn;
    boolean retryPending;
    boolean destroyed;
    boolean isPlaying;
    boolean pendingRefresh;
    long lastSyncTime;
    long bufferStart;
    private long chargeStartTime;
    private int syncRetryCount;
    boolean inCall;
    private long callBeginTime;
    private boolean initiator;
    public SimpleUser currentUser;
    public SSWallRuleModel wallRule;
    public String callId;
    private boolean chargeStopped;
    int chargeSeconds;
    private int chargeDuration;
    private boolean canExit;

    /**
     * In landscape, Back first closes the emotion view and otherwise rotates to portrait instead
     * of leaving. In portrait, the order is: the tagged fragment, then the emotion view, then a
     * confirm dialog during a call, then leaving.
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
                    closeFragment();
                } else if (!dismissEmotionView()) {
                    // During a call the user must confirm before the activity finishes. The
                    // negative button only dismisses the dialog.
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
                        // The owner, or a room with no owner, closes with finish(). Other members
                        // go through super.onBackPressed().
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
        playerLayout.applySelectionOverride(config.groupIndex, config.trackIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // isVibrating true means audio is muted. The two icons are selected while audio is on,
        // which is the inverse of the flag.
        if (id == R.id.u3 || id == R.id.t3) {
            if (playbackController != null) {
                isVibrating = !isVibrating;
                hostAvatar.setSelected(!isVibrating);
                cameraIcon.setSelected(!isVibrating);
                hintText.setText(!isVibrating ? R.string.y1 : R.string.x1);
                playbackController.setAudioMute(isVibrating);
                DebugLogger.logEvent("cinema_set_micro_mode");
            }
        } else if (id == R.id.I2) {
            DebugLogger.logEvent("cinema_click_photo_btn");
            if (isSpeakerOn) {
                roomClient.disableMedia();
                setCameraVisible(false);
            } else {
                // In a two-person room the partner is the member that is not the current user
                if (memberList2.size() == 2) {
                    for (Object member : this.memberList2) {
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
                // is sent. Once roomClient exists, media is simply re-enabled.
                if (roomClient == null) {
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
                    roomClient.enableMedia();
                    setCameraVisible(true);
                }
            }
        } else if (id == R.id.i4 || id == R.id.h4) {
            // Despite the field name, this flag drives setRemoteAudioEnabled on
            // playbackController, plus both icons and the label.
            if (playbackController != null) {
                cameraEnabled = !cameraEnabled;
                danmakuIcon.setSelected(cameraEnabled);
                flipIcon.setSelected(cameraEnabled);
                playLabel.setText(cameraEnabled ? R.string.K3 : R.string.J3);
                playbackController.setRemoteAudioEnabled(cameraEnabled);
                DebugLogger.logEvent("cinema_set_voice_mode");
            }
        } else if (id == R.id.l3) {
            DebugLogger.logEvent("cinema_click_gift_btn");
            showGiftPanel();
        } else if (id == R.id.I3) {
            showModeDialog();
        } else if (id == R.id.u4) {
            DebugLogger.logEvent("cinema_click_ptp_btn");
            togglePtpPanel();
        } else if (id == R.id.t4) {
            startPlayback();
        } else if (id == R.id.B3) {
            DebugLogger.logEvent("cinema_click_network_btn");
            showSettingsPanel();
        } else if (id == R.id.b4 || id == R.id.P2) {
            inputPanel.setVisibility(View.VISIBLE);
            // Jumps both chat lists to their last entry before the input gets focus.
            chatList.setSelection(chatList.getCount() - 1);
            bottomChatList.setSelection(bottomChatList.getCount() - 1);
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
            sendChatMessage();
            DebugLogger.logEvent("cinema_click_send_msg");
        } else if (id == R.id.p3) {
            DebugLogger.logEvent("cinema_click_lock_screen");
            // This flag is reset to false on every orientation change.
            hideBars = !hideBars;
            danmuButton.setSelected(hideBars);
        } else if (id == R.id.C4) {
            DebugLogger.logEvent("cinema_click_volume");
            if (controlLayout != null) {
                // 0 is View.VISIBLE. The bottom layout follows the control layout in both
                // directions.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.MarginLayoutParams layoutParams = null;
        if (playerLayout != null) {
            layoutParams = (ViewGroup.MarginLayoutParams) playerLayout.getLayoutParams();
        }
        // Landscape gives the player the full height. The bottom chat, recycler and bar overlays
        // follow whether the player controller is shown at that moment.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayout.setLayoutParams(layoutParams);
            }
            dismissTitle();
            memberList.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            remotePanel.setVisibility(View.GONE);
            chatList.setVisibility(View.GONE);
            dismissEmotionView();
            int state = (playerLayout.isControllerShown() ? View.VISIBLE : View.GONE);
            bottomChatList.setVisibility(state);
            bottomRecycler.setVisibility(state);
            bottomBar.setVisibility(state);
            hideBars = false;
            if (danmuButton != null) {
                danmuButton.setSelected(false);
            }
            // The call button is hidden in landscape and shown again in portrait, but only while a
            // call is active.
            if (inCall) {
                if (callButton != null) {
                    callButton.setVisibility(View.GONE);
                }
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutParams != null) {
                // Keeps a 16:9 player in portrait, for example 1080 * 9 / 16 = 607 (integer
                // division). Multiplying first avoids losing precision.
                layoutParams.height = (ScreenUtil.screenWidth * 9 / 16);
                playerLayout.setLayoutParams(layoutParams);
            }
            showTitle();
            memberList.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            remotePanel.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.VISIBLE);
            dismissEmotionView();
            bottomChatList.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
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
        // Both overlay layouts always start hidden after a rotation, whatever their previous state
        // was.
        if (controlLayout != null) {
            controlLayout.setVisibility(View.GONE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // "type" defaults to 0 (plain room). Any positive mode requires a positive "target_id".
        callMode = getIntent().getIntExtra("type", 0);
        chargeTargetId = getIntent().getLongExtra("target_id", 0);
        if (callMode > 0 && chargeTargetId <= 0) {
            UiUtils.showToast(R.string.Al);
            finish();
        }
        pendingText = getIntent().getStringExtra("video_url");
        updateControlVisibility();
        // Mode 3 is a call. Its charge rule, peer and call id are read from static fields on
        // VideoCallManager, so they must be set before this activity starts.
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
        // Paired with VideoCallService.stopCall at the end of onDestroy.
        VideoCallService.startCall(this);
        AppConfig.notifyBuyVipAlert(2);
    }

    @Override
    protected void onDestroy() {
        // Charging is stopped only if it has not already been stopped. That happens before the
        // post-paid data and call state are cleared, because stopChargeDuration uses callId and
        // the charge counters.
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
        // Each release step has its own try block, so a failure in one does not skip the ones
        // after it.
        try {
            if (roomClient != null) {
                roomClient.shutdown();
                roomClient = null;
                setCameraVisible(false);
                remoteRenderer = null;
                localRenderer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cleanupTask != null) {
            UiUtils.removeCallback(cleanupTask);
        }
        try {
            if (deferredAction != null) {
                UiUtils.removeCallback(deferredAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRoomClient();
        try {
            if (playerLayout != null) {
                playerLayout.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The leave message is sent while playbackController still exists. The controller is
            // disposed only afterwards.
            if (signalingClient != null) {
                signalingClient.sendLeave(1, selfUserId, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (playbackController != null) {
                playbackController.disposeAll();
                playbackController = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // destroyed is set before the listener is cancelled. onResume checks this flag before
            // posting a retry.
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

    @Override
    public void onJoinInOut(int callId, int mediaType, ChatRoomModel model) {
        VideoLog.info("sloth->Cinema onJoinInOut code:" + callId + "  bType: " + mediaType + " room: " + model);
        if (callId == 0) {
            // UI work from this callback is always posted to the main thread.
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
                    sendSystemMessage(getString(R.string.I2));
                    isFirstRun = false;
                    // Code 1016 posts a system message, reloads the current movie URL if there is
                    // one, and hides the member list and chat panel.
                    if (cinemaModel.getMovie() != null) {
                        playerLayout.loadVideo(cinemaModel.getMovie().getUrl(), "", true);
                    }
                    memberList.setVisibility(View.GONE);
                    chatPanel.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only between onResume and onPause.
        handlerActive = false;
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // A retry is posted 2000 ms after resume, only when one is pending, the mic is off and
            // the activity is not destroyed.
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

    @Override
    public void onRoomInfoGot(int errorCode, int mediaType, ChatRoomModel model) {
        VideoLog.info("sloth->Cinema onRoomInfoGot room: " + model + " code: " + errorCode);
        // Any nonzero errorCode only shows a toast. The model is not stored.
        if (errorCode == 0) {
            cinemaModel = (CinemaModel) model;
            if (cinemaModel != null) {
                final CinemaPrivateActivity activity = this;
                UiUtils.runOnMain(() -> {
                    // The owner gets the toolbar menu and, in call modes, the avatar. In mode 0 a
                    // non-owner has the avatar hidden.
                    if (activity.cinemaModel.getOwner().getUserId() == activity.selfUserId) {
                        activity.updateToolbarMenu();
                        if (activity.callMode > 0) {
                            activity.avatarView.setVisibility(View.VISIBLE);
                        }
                    } else if (activity.callMode == 0) {
                        activity.avatarView.setVisibility(View.GONE);
                    }
                });
                hostId = cinemaModel.getHost();
                playerLayout.setControllerVisible(isFirstRun, isHostRoom());

                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The room name is used as the title unless it is empty or equals the
                        // default literal. Otherwise the title is built from the owner's name.
                        if (cinemaModel != null && StringUtils.isNotEmpty(cinemaModel.getRoomName()) && !"影院".equals(cinemaModel.getRoomName())) {
                            setTitle(cinemaModel.getRoomName());
                        } else {
                            setTitle(String.format(getString(R.string.M3), cinemaModel.getOwner().getUserName()));
                        }

                        movieModel = cinemaModel.getMovie();
                        if (movieModel != null) {
                            movieNameText.setText(movieModel.getName());
                        }
                        String partnerAvatar = getPartnerName(hostId);
                        if (partnerAvatar != null) {
                            updateHostLabel(partnerAvatar);
                        }
                        movieNameText.setMaxWidth(UiUtils.dpToPx(160));
                        // With no movie, the cover stays visible over the player.
                        if (movieModel == null) {
                            updateControlVisibility();
                            coverLayout.setVisibility(View.VISIBLE);
                        } else {
                            coverLayout.setVisibility(View.GONE);
                        }
                    }
                });
                // Join is sent only after the room model is stored.
                if (signalingClient != null) {
                    signalingClient.sendJoin(mediaType, selfUserId, roomId, true);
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

    @Override
    public void onSeekTo(long position) {
        // In a shared room after the first run, a manager seeks locally and broadcasts the
        // position to others. In a host room the seek is local only. Anyone else is refused with a
        // toast.
        if (!isPrivateRoom() && isFirstRun) {
            if (canManageRoom()) {
                prepareSeek();
                sendProgressCommand(position);
                seekTo(position);
                // Marks that the peers were sent this seek.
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

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        if (menuId == 0) {
            showHint(R.string.z7);
        } else if (menuId == 1) {
            // In mode 0 this shares the room with a friend (result 101). Call modes show the DLNA
            // dialog instead.
            if (callMode == 0) {
                DebugLogger.logEvent("cinema_share_friend");
                Intent intent = new Intent(this, ImFriChooseActivity.class);
                intent.putExtra("mode", 4);
                startActivityForResult(intent, 101);
            } else {
                showDlnaDialog();
            }
        } else if (menuId == 2) {
            // The picker is told the room is private whenever callMode is positive. Its result
            // comes back as 102.
            boolean privateRoom = callMode <= 0 ? false : true;
            DebugLogger.logEvent("cinema_choose_movie");
            startActivityForResult(new Intent(this, CinemaSelectActivity.class).putExtra("isPrivateCinema", privateRoom), 102);
        }
    }

    @Override
    public long getBufferedAmount() {
        // Returns -1 unless in mode 1 with a controller and a positive target id.
        if (playbackController != null && callMode == 1 && chargeTargetId > 0) {
            return playbackController.getBufferedAmount(chargeTargetId);
        }
        return -1;
    }

    @Override
    public void onPeerConnected(long id) {
        // Reports this peer's P2P status as false to the helper and, when present, to the
        // fragment.
        VideoLog.info("sloth->Cinema onUserConnectionError userId:" + id);
        if (cameraHelper != null) {
            cameraHelper.onConnectionStatusChanged(id, false);
            if (ptpAdapter != null) {
                ptpAdapter.updateP2PStatus(false);
            }
        }
    }

    @Override
    public void onRoomPermissionChanged(int state, final int permission) {
        // The state argument is not used. Permission 0 shows one toast and any other value shows
        // the other.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                cinemaModel.setPermission(permission);
                ToastUtils.show(permission == 0 ? R.string.O3 : R.string.Zc);
            }
        });
    }

}

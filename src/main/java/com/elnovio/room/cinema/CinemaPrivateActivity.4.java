package com.elnovio.room.cinema;

import app.rtc.base.MultiCallManager;
import app.rtc.base.SignalingListener;

import logging.Logger;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import alvenor.PtpReceiveManager;
import app.alvenor.AlveNorManager;
import app.alvenor.SliceUploader;

import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.floatwindow.RoundOutlineProvider;
import com.elnovio.utils.OnNoMultiClickListener;
import com.opensource.svgaplayer.SVGAImageView;

import app.dialog.TutorialDialog;
import app.dialog.ClickDelegate;

import signaling.SignalingClient;

import giftqueue.GiftQueueItem;
import call.CallEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import app.util.EmotionController;
import util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener,
        MultiCallManager.CallMessageListener, MultiCallManager.CallStateListener,
        VideoPtpFragment.PtpFragmentListener,
        CinemaFragment.PlayListener, AlveNorManager.DataChannel, PtpAdapter.PtpAdapterListener, View.OnClickListener {

    private View hangupView;
    private CinemaCallController cameraManager;
    private View chatPanel;
    private RelativeLayout rendererContainer;
    private View contentView;
    private SurfaceViewRenderer primaryRenderer;
    private TextView hintText;
    private SurfaceViewRenderer secondaryRenderer;
    AlveNorManager dataChannel;
    private ImageButton switchCameraButton;
    private PtpReceiveManager.Listener ptpReceiveListener;
    private TextView titleText;
    private SliceUploader.Listener sliceUploadListener;
    private SeekBar seekBar;
    MultiCallManager callManager;
    private boolean isOverlayAnimating;
    private RelativeLayout rootLayout;
    private FrameLayout overlayLayout;
    private SignalingListener signalingListener;
    private VideoPtpFragment ptpFragment;
    MemberAdapter memberAdapter;
    private Timer checkTimer;
    private ClickDelegate menuPopup;
    private TimerTask checkTask;
    private Handler mainHandler;
    private MemberSelectFragment memberSelectFragment;
    private MessageAdapter chatAdapter;
    private View remotePanel;
    private int memberCount;
    private EmotionController emotionBinder;
    private boolean isPendingStart;
    private SVGAImageView giftAnimView;
    private GiftView giftQueueView;
    private CinemaPlayerLayout playerLayout;
    SignalingClient cinemaApi;
    private MediaPlayer mediaPlayer;
    long roomId;
    private Timer countdownTimer;
    private View chatButton;
    private ImageView hostAvatar;
    private TutorialDialog tutorialDialog;
    private ImageView coverImage;
    private long hostId;
    private View leftButton;
    private View rightButton;
    private int audioMode;
    long trackedUserId;
    private boolean isRoomFull;
    private List memberList;
    private long selfUserId;
    private boolean isJoined;
    private int layoutMode;
    long cameraPeerId;
    /**
     * Per user id, a Boolean marking a call to that user as pending. While it is true,
     * reconnectOneMember skips that user.
     */
    private HashMap pendingCalls;
    private boolean isVibrating;
    boolean isReady;
    boolean isStarted;
    boolean isLoaded;
    long lastSyncTime;
    private boolean isInCall;
    /**
     * Per user id, the Integer number of reconnect attempts.
     */
    private HashMap callCounts;
    /**
     * Its keys are the peer ids counted as connected when choosing the data channel.
     */
    private HashMap extraMap;
    boolean isTracking;
    int retryCount;
    private boolean trackedUserPresent;
    private long trackedUserLeftAt;
    private long trackedStartTime;

    /**
     * Returns 0 for a non-positive id, a missing map or entry, or any failure reading the stored
     * value.
     */
    private int getCallCount(long userId) {
        try {
            if (userId > 0 && callCounts != null && callCounts.containsKey(userId)) {
                return (Integer) callCounts.get(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The animation view and the queue view are updated independently. A queue entry is added only
     * when the sender is known.
     */
    private void showGiftPreview(GiftDataModel giftByPrice, RoomMemberModel user) {
        if (giftAnimView != null) {
            giftAnimView.setVisibility(View.VISIBLE);
            playSvgaFromUrl(giftByPrice.getGiftUrl());
        }
        if (giftQueueView != null && user != null) {
            giftQueueView.setVisibility(View.VISIBLE);
            GiftQueueItem modelWithPreview = new GiftQueueItem(1, giftByPrice.getGiftPreview(),
                    user.getHeadIcon(), user.getUserName(), this.getResources().getString(R.string.u6) + giftByPrice.getName());

            giftQueueView.enqueueGift(modelWithPreview);
        }
    }

    /**
     * Sends the command with both progress values at zero.
     */
    private void sendSimpleCommand(int command) {
        sendCommand(command, buildProgressMap(0L, 0L));
    }

    /**
     * Posted to the main thread. Types 0–2 play the full animation and type 3 the preview; other
     * types and gifts without a URL are dropped.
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
     * Commands are sent only after joining; 10121 is the one command let through before that. Each
     * command tries the data channel first and falls back to the websocket client with the
     * unchanged number, e.g. 10071 goes out as 10073 over the data channel or as 10071 over ws. If
     * neither path is available, nothing is sent and nothing reports it.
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
                cinemaApi.sendToServer(commandBody, 1, roomId, bodyType, data);
            }
        }
    }

    /**
     * Copies only when the popup points at an existing message and entry i is code 1. An
     * out-of-range i is ignored.
     */
    private void copyMessageIfSelected(int i) {
        if (menuPopup.getId() >= 0 && chatAdapter.getItem(menuPopup.getId()) != null) {
            ArrayList itemsTemp = menuPopup.getItems();
            if (itemsTemp != null && i < itemsTemp.size() && (Integer) itemsTemp.get(i) == 1) {
                copyMessage(menuPopup.getId(), 1);
            }
        }
    }

    private void sendCommand(int commandBody, HashMap data) {
        dispatchCommand(commandBody, 0, data);
    }

    /**
     * Builds the target list from send_to: 0 means every member in memberList, any other value
     * means the host only. It returns false, so the caller falls back to ws, unless every target
     * is connected and callManager exists.
     */
    private boolean postThroughDataChannel(int type, int b_type, long roomId, int send_to, HashMap data) {

        List targetIds = new ArrayList<Long>();
        if (send_to == 0) {
            for (RoomMemberModel user : (List<RoomMemberModel>) memberList) {
                targetIds.add(Long.valueOf(user.getUserId()));
            }
        } else {
            targetIds.add(Long.valueOf(hostId));
        }
        // Boxing to Long selects remove(Object) rather than remove(int index), so this drops our
        // own id instead of an element by position.
        targetIds.remove(Long.valueOf(selfUserId));

        //所有目标都连上才通过dataChannel发送，否则返回false
        boolean ret = isAllConnected(targetIds);
        if (ret) {
            JSONObject content = new JSONObject();
            content.put("type", type);
            content.put("b_type", b_type);
            content.put("room_id", roomId);
            content.put("send_to", send_to);
            if (data != null) {
                // Data keys are written after the header fields, so a data key named type, b_type,
                // room_id or send_to replaces that header value.
                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    content.put(key, data.get(key));
                }
            }
            if (callManager == null) {
                ret = false;
            } else {
                ret = callManager.sendTextToPeers(targetIds, content.toJSONString());
            }

        }
        VideoLog.debug("Cinema dataChannel postThroughDataChannel result:" + ret);
        return ret;
    }

    // true when every target id is a key of extraMap
    private boolean isAllConnected(List targetIds) {
        if (callManager == null) {
            return false;
        }
        // Works on a copy so the caller's target list is not emptied. An empty target list counts
        // as all connected.
        List targetList = new ArrayList(targetIds);
        Set<Long> keySet = extraMap.keySet();
        for (Long id : keySet) {
            targetList.remove(id);
        }

        return targetList.isEmpty();
    }

    /**
     * Only a member for whom neither canManageRoom nor isHostRoom holds asks to enter. bodyType 1
     * sends the request to the host alone.
     */
    private void requestRoomEntry() {
        if (!canManageRoom() && !isHostRoom()) {
            int enterRequest = 10111;
            dispatchCommand(enterRequest, 1, null);
        }
    }

    /**
     * The flag stops a second fade-out from starting while one runs. It is cleared only after the
     * fragment has been removed at animation end.
     */
    private void hideOverlay() {
        if (!isOverlayAnimating) {
            // Read before the animation starts, because the fragment is removed when it ends.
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
            // isInCall is cleared at once only when no member-select fragment was showing.
            if (isInCall && !hasVisibleFragment) {
                isInCall = false;
            }
        }
    }

    /**
     * Synchronized so that a timer-driven reconnect and other callers do not interleave. It does
     * nothing while the room is full or while a call to this user is flagged pending.
     */
    private synchronized void reconnectOneMember(long userId) {
        try {
            if (isRoomFull) {
                Logger.log("sloth, reconnectOneMember 房间满了: " + isRoomFull);
                return;
            }

            if (pendingCalls != null && pendingCalls.containsKey(userId) && (Boolean) pendingCalls.get(userId)) {
                Logger.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                return;
            }

            if (callManager != null) {

                // The old peer connection is torn down first. A failure there is logged and does
                // not stop the reconnect below.
                try {
                    callManager.removePeerConnection(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);

                // The attempt is counted before reconnecting, so getCallCount includes the attempt
                // in progress.
                incrementCallCount(userId);

                callManager.reconnectPeer(userId, true, isVibrating);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the listener and manager if either one is missing. Signals use type 9071, business
     * 1, and signal_type 100 for offer, 101 for answer, 102 for candidate.
     */
    private void initRtcManager() {
        if (callManager == null || signalingListener == null) {
            signalingListener = new SignalingListener() {
                @Override
                public void onAnswerCreated(long userId, SessionDescription answerSdp) {
                    MsgVideoCall answerMsg = new MsgVideoCall();
                    answerMsg.setContent(answerSdp.description);
                    answerMsg.setSignal_type(101);
                    answerMsg.setSender_id(selfUserId);
                    answerMsg.setReceiver_id(userId);
                    answerMsg.setType(9071);
                    answerMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendAnswerSdp userId:" + userId);
                    cinemaApi.sendSignal(1, roomId, userId, answerMsg);
                }

                @Override
                public void onOfferCreated(long userId, SessionDescription offerSdp) {
                    MsgVideoCall offerMsg = new MsgVideoCall();
                    offerMsg.setContent(offerSdp.description);
                    offerMsg.setSignal_type(100);
                    offerMsg.setSender_id(selfUserId);
                    offerMsg.setReceiver_id(userId);
                    offerMsg.setType(9071);
                    offerMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendOfferSdp userId:" + userId);
                    cinemaApi.sendSignal(1, roomId, userId, offerMsg);
                }

                @Override
                public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                    MsgVideoCall candidateMsg = new MsgVideoCall();
                    // A candidate is sent as the JSON form of the whole IceCandidate, while offers
                    // and answers carry only the SDP text.
                    candidateMsg.setContent(JSON.toJSONString(iceCandidate));
                    candidateMsg.setSignal_type(102);
                    candidateMsg.setSender_id(selfUserId);
                    candidateMsg.setReceiver_id(userId);
                    candidateMsg.setType(9071);
                    candidateMsg.setBusiness_type(1);
                    VideoLog.info("sloth->Cinema sendLocalIceCandidate userId:" + userId);
                    cinemaApi.sendSignal(1, roomId, userId, candidateMsg);
                }
            };

            // If construction throws, callManager keeps its previous value and the user sees a
            // toast.
            try {
                callManager = new MultiCallManager(this, getApplicationContext(), signalingListener, null, null,
                        false, roomId, 2, 1, this, this);
            } catch (Exception e) {
                ToastUtils.show(R.string.bl);
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the main thread because the fragment's list is UI.
     */
    final void refreshPtpList(boolean unuse) {
        UiUtils.runOnMain(() -> {
            if (ptpFragment != null) {
                ptpFragment.refresh(unuse);
            }
        });
    }

    /**
     * The camera stream has its own controller for cameraPeerId. Its signals carry rtcType so they
     * can be told apart from the multi-call signals.
     */
    final void initCameraController(boolean isCaller) {
        VideoLog.info("cinema camera init CameraController");
        cameraManager = new CinemaCallController(this, isCaller, cameraPeerId, new CallEventListener() {
            @Override
            public void onLocalSdp(SessionDescription description, int rtcType, long userId, boolean isOffer, boolean fromRemote) {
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
                cinemaApi.sendSignal(1, roomId, userId, sdpMsg);
            }

            @Override
            public void onAudioLevel(double level) {
            }

            @Override
            public void onSourceError(long userId, boolean hasAudio, boolean hasVideo) {
                VideoLog.info("cinema camera onSourceError");
                // The controller is dropped before the UI update is posted, so setupCameraViews
                // will not rebuild renderers for it.
                if (cameraManager != null) {
                    cameraManager.release();
                    cameraManager = null;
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
            public void onLocalCandidate(IceCandidate candidate, int rtcType, long userId, boolean isOffer) {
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
                cinemaApi.sendSignal(1, roomId, userId, candidateMsg);
            }

            @Override
            public void onConnected(long userId, boolean hasAudio, boolean hasVideo) {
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
        // Reuses the existing peer from the multi-call manager when there is one, before the
        // camera starts.
        MultiCallManager manager = callManager;
        if (manager != null) {
            MultiCallManager.PeerEntry peer = manager.getPeer(cameraPeerId);
            if (peer != null) {
                cameraManager.bindPeer(peer);
            }
        }
        cameraManager.start(false, false);
    }

    /**
     * Clears checkTimer so a later startCheckTimer can create a fresh timer. Queued handler
     * messages are left as they are.
     */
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
     * The renderers are built only once while primaryRenderer is null. Every path that releases
     * the camera resets both renderers to null, so the next connection builds them again.
     */
    private void setupCameraViews() {
        if (primaryRenderer == null && cameraManager != null) {
            primaryRenderer = (SurfaceViewRenderer) findViewById(R.id.L2);
            secondaryRenderer = (SurfaceViewRenderer) findViewById(R.id.K2);
            (switchCameraButton = (ImageButton) findViewById(R.id.N2)).setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if (cameraManager != null) {
                        try {
                            cameraManager.switchCamera();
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
            // A tap in layout mode 0 enlarges this renderer (mode 1 here, 2 for the secondary
            // one). A tap in any other mode returns to mode 0.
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
            // Sizes come from the container's current size, so it must already be laid out. Before
            // layout both are 0 and the renderers get zero size.
            int height = rendererContainer.getHeight();
            int width = rendererContainer.getWidth();
            // two 9:16 renderers side by side, each 70% of the container height
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) primaryRenderer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int rendererHeight = (int) (height * 0.7);
            layoutParams.height = rendererHeight;
            // Integer division rounds the width down to whole 16ths. With a 1000x1200 container:
            // height 700, unit 43, width 387, and each outer gap is (1200 - 774) / 3 = 142.
            int unit = rendererHeight / 16;
            layoutParams.width = unit * 9;
            layoutParams.setMargins((width - unit * 18) / 3, 20, 0, 0);
            primaryRenderer.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) secondaryRenderer.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.height = rendererHeight;
            // This gives the same width as the primary renderer, 387 in the example, so the left
            // and right gaps match.
            layoutParams1.width = layoutParams.height / 16 * 9;
            layoutParams1.setMargins(0, 20, (width - layoutParams.width * 2) / 3, 0);
            secondaryRenderer.setLayoutParams(layoutParams1);
            cameraManager.setPrimaryRenderer(primaryRenderer);
            cameraManager.setSecondaryRenderer(secondaryRenderer);
        }
    }

    /**
     * Each listener is removed only if it was registered. Shutdown has its own try so that a
     * failed release does not skip it.
     */
    private void releasePtp() {
        try {
            if (sliceUploadListener != null) {
                SliceUploader.getInstance().removeListener(sliceUploadListener);
            }
            if (ptpReceiveListener != null) {
                PtpReceiveManager.getInstance().removeListener(ptpReceiveListener);
            }
            AlveNorManager manager = dataChannel;
            if (manager != null) {
                manager.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SliceUploader.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between portrait and landscape. In portrait the emotion panel and chat are hidden
     * and the window goes fullscreen; landscape shows chat and leaves fullscreen.
     */
    private void switchOrientation() {
        int oldRotation = getResources().getConfiguration().orientation;
        int newOrientation = (oldRotation == Configuration.ORIENTATION_LANDSCAPE)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(newOrientation);

        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            emotionBinder.hide();
            chatPanel.setVisibility(View.INVISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            chatPanel.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Called from an animation callback that may run after state is saved. commitAllowingStateLoss
     * avoids the exception a plain commit would throw then.
     */
    private void removeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The handler is bound to the calling thread's looper, so this must run on the main thread.
     * reconnectOneMember and periodicCheck then run there too.
     */
    private void startCheckTimer() {
        // 1234: periodic check, 1235: reconnect the member whose id is in obj
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                if (what != 1234) {
                    if (what == 1235) {
                        Object obj = message.obj;
                        if (obj != null) {
                            reconnectOneMember((Long) obj);
                        }
                    }
                    return;
                }
                periodicCheck();
            }
        };
        // A daemon timer does not keep the process alive. The first check runs 10 s after start,
        // then every 10 s.
        checkTimer = new Timer(true);
        checkTask = new TimerTask() {
            @Override
            public void run() {
                if (mainHandler != null) {
                    // Dropping any queued check first leaves at most one periodic check waiting on
                    // the main thread.
                    mainHandler.removeMessages(1234);
                    mainHandler.sendEmptyMessage(1234);
                }
            }
        };
        checkTimer.schedule(checkTask, 10000L, 10000L);
    }

    /**
     * Matches by user id. The method returns right after removal, so changing the list inside the
     * for-each loop cannot reach the next iteration. An unknown id changes nothing.
     */
    private synchronized void removeMember(RoomMemberModel member) {
        for (RoomMemberModel current : (List<RoomMemberModel>) memberList) {
            if (current.getUserId() == member.getUserId()) {
                memberList.remove(current);
                // Once only one member is left, the camera call has no peer, so the controller is
                // released and its views are hidden.
                if ((memberCount = memberList.size()) == 1) {
                    CinemaCallController controller = cameraManager;
                    if (controller != null) {
                        controller.release();
                        cameraManager = null;
                        setCameraVisible(false);
                        secondaryRenderer = null;
                        primaryRenderer = null;
                    }
                }
                memberAdapter.setMembers(memberList);
                sendSystemMessage("'" + member.getUserName() + "'" + getString(R.string.S2));
                // Records when the tracked user left so later checks can measure how long they
                // have been absent.
                if (isTracking && member.getUserId() == trackedUserId) {
                    trackedUserPresent = false;
                    trackedUserLeftAt = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    /**
     * Each call creates and connects a new client, replacing the previous reference.
     */
    final void connectSignaling() {
        (cinemaApi = new SignalingClient(this)).connect();
    }

    /**
     * Both roles send start 10071 at position 0. A manager then waits with isPendingStart set,
     * while the host resets room state at once. Any other role sends nothing.
     */
    private void handleRoomStart() {
        if (canManageRoom()) {
            isPendingStart = true;
            sendCommand(10071, buildProgressParams(0L));
        } else if (isHostRoom()) {
            sendCommand(10071, buildProgressParams(0L));
            resetRoomState();
        }
    }
}

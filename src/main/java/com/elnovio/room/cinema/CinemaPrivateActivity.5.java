package com.elnovio.room.cinema;

import app.rtc.base.MultiCallManager;

import logging.Logger;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alvenor.AlveNorManager;
import app.alvenor.DataPayload;
import app.alvenor.ConnectionListener;

import app.cinema.CinemaCallback;
import app.cinema.CinemaCallController;

import com.alibaba.fastjson.JSON;
import com.cyranor.video.utils.FastBlur;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.activity.ImChatVideoActivity;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.cinema.select.CinemaSelectActivity;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.utils.OnNoMultiClickListener;
import com.opensource.svgaplayer.SVGAImageView;

import svga.AnimationCallback;

import sheet.ActionSheet;
import java.util.HashMap;

import common.BitmapUtils;
import common.FileUtils;

import app.util.EmotionController;
import app.util.IntentLauncher;
import app.util.KeyboardWatcher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

public class CinemaPrivateActivity extends BasicActivity
        implements CinemaCallback, CinemaPlayerListener, MultiCallManager.CallMessageListener,
        MultiCallManager.CallStateListener, VideoPtpFragment.PtpFragmentListener, CinemaFragment.PlayListener, AlveNorManager.DataChannel,
        PtpAdapter.ItemListener, View.OnClickListener {

    ImageView avatarView;
    private ConnectionListener cameraHelper;
    CountDownTimer countDownTimer;
    long chargeTargetId;
    int chargeSeconds;
    int callMode;
    Handler uiHandler;
    private CinemaPlayerLayout playerLayout;
    private SeekBar progressBar;
    private RecyclerView memberList;
    MultiCallManager rtcManager;
    VisitorAdapter memberAdapter;
    FrameLayout callContainer;
    private ImageView callButton;
    long roomId;
    private TextView countLabel;
    private ImageView beautyIcon;
    private View contentView;
    private TextView hintText2;
    private View coverLayout;
    private View emptyView;
    private ImageView backgroundImage;
    private long hostId;
    private boolean isSpeakerOn;
    private int memberCount;
    private ImageView cameraIcon2;
    long lastSyncTime;
    private ImageView hostAvatar;
    private TextView hintText;
    private ImageView danmakuIcon;
    private View hintPanel;
    private TextView playLabel;
    private ImageView cameraToggle;
    private View hostControls;
    private View extraPanel;
    private View ownerControls;
    private long chargeStartTime;
    private int chargeCount;
    private RelativeLayout controlLayout;
    private SeekBar progressSeekBar;
    private RelativeLayout bottomLayout;
    private boolean isVibrating;
    private ImageView cameraIcon;
    private View chatButton;
    private View inputPanel;
    private EditTextPreIme inputEdit;
    private EmotionLayout emotionPanel;
    private ActionSheet giftHelper;
    private int volumeLevel;
    private View leftButton;
    private View remotePanel;
    private ListView chatList;
    private ProgressCallback callback;
    private TextView movieNameText;
    private ListView bottomChatList;
    private int audioMode;
    private RecyclerView bottomRecycler;
    private FrameLayout overlayLayout;
    private ImageView qualityIcon;
    private boolean isFirstRun;
    private RelativeLayout rootLayout;
    private View headerView;
    boolean isPlaying;
    private final int maxCount;
    private ImageView flipIcon;
    private VideoPtpFragment ptpAdapter;
    private View closeButton2;
    private boolean isSoundOn;
    private ImageView danmuButton;
    private int seatCount;
    private MessageAdapter chatAdapter;
    private boolean hasStarted;
    private View chatPanel;
    private boolean isPendingStart;
    private View bottomBar2;
    private EmotionController emotionBinder;
    private int focusIndex;
    private Runnable cleanupTask;

    private long selfUserId;
    private GiftView giftQueueView;
    private SVGAImageView giftAnimView;
    private boolean cameraEnabled;
    private CinemaCallController callListener;
    private boolean hideBars;

    private boolean inputPending;
    private MovieModel movieModel;
    private CinemaModel cinemaModel;
    private boolean initiator;
    static int cinemaMsgCode = 100;
    private static boolean handlerActive;

    private void initViews() {
        playerLayout = findViewById(R.id.F3);
        chatList = findViewById(R.id.X2);
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared adapter's messages. A message whose reserve1 is
                // 1 opens the VIP purchase page.
                if (chatAdapter != null && StringUtils.isNotEmptyCollection(chatAdapter.messages)) {
                    SlothMsg message = (SlothMsg) chatAdapter.messages.get(position);
                    if (message != null && message.getReserve1() == 1) {
                        DebugLogger.logEvent("vip_buy_page_from_cinema");
                        IntentLauncher.startVipFlutter(CinemaPrivateActivity.this);
                    }
                }
            }
        });
        bottomChatList = findViewById(R.id.Y2);
        chatAdapter = new MessageAdapter();
        chatList.setAdapter(chatAdapter);
        // Both chat lists share one adapter, so a message added once appears in both.
        bottomChatList.setAdapter(chatAdapter);
        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showMenu(i);
                return true;
            }
        });


        inputPanel = findViewById(R.id.Q2);
        inputEdit = findViewById(R.id.R2);
        cameraIcon2 = findViewById(R.id.Z2);
        emotionPanel = findViewById(R.id.T2);
        emotionBinder = new EmotionController(
                emotionPanel,
                cameraIcon2,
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
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The slider value is kept in audioMode even when there is no rtcManager yet. It
                // is applied as the video bitrate only while rtcManager exists.
                audioMode = i;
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
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The slider value becomes the playback volume immediately on every change.
                volumeLevel = i;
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

        memberList = findViewById(R.id.A4);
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
        memberList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        memberList.setAdapter(memberAdapter);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The top and bottom member strips share one adapter, so they always list the same
        // visitors.
        bottomRecycler.setAdapter(memberAdapter);


        // The height is computed with integer division. For example, a screen 1080 px wide gives
        // 1080 * 9 / 16 = 607, with 607.5 truncated.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (lp != null) {
            // 16:9 player area
            lp.height = ScreenUtil.screenWidth * 9 / 16;
            playerLayout.setLayoutParams(lp);
        }
        coverLayout = findViewById(R.id.q3);
        // The cover shares the player's layout params object, so it covers exactly the same 16:9
        // area.
        coverLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams lpBottomChat = (RelativeLayout.LayoutParams) bottomChatList.getLayoutParams();
        // The landscape chat list is the screen width minus 100dp tall. For example, at 1080 px
        // wide and density 3 it is 1080 - 300 = 780 px.
        lpBottomChat.height = ScreenUtil.screenWidth - UiUtils.dp(100);
        bottomChatList.setLayoutParams(lpBottomChat);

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
                showOptions();
            }
        });
        chatButton = findViewById(R.id.f3);

        chatButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                Intent intent = new Intent(CinemaPrivateActivity.this, ImChatVideoActivity.class);
                // The chat opens the conversation with chargeTargetId, and its result returns
                // under request code 104.
                intent.putExtra("conv_id", chargeTargetId);
                startActivityForResult(intent, 104);
            }
        });

        backgroundImage = findViewById(R.id.r3);
        // The background is the app drawable blurred with radius 12.
        final Bitmap blurredBackground = FastBlur.fastblur(BitmapUtils.drawableToBitmap(getDrawable(R.mipmap.c)), 12);
        backgroundImage.setImageBitmap(blurredBackground);

        ownerControls = findViewById(R.id.a4);
        ownerControls.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                boolean success = false;
                if (isPrivateRoom()) {
                    // A private room plays from position 0 and starts immediately. Other rooms go
                    // through startMovie. The cover is hidden only on success.
                    success = playMovie(0, true);
                } else {
                    success = startMovie(movieModel);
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
        // A stored value of 1 means voice is on. Any other value sets isVibrating, and the
        // selected icons show the inverse.
        isVibrating = ImDbOpera.getInstance().getBooleaSetting("cinema_voice_state", 1) != 1;
        if (hostAvatar != null) hostAvatar.setSelected(!isVibrating);

        if (cameraIcon != null) cameraIcon.setSelected(!isVibrating);
        hintText.setText(!isVibrating ? R.string.y1 : R.string.x1);

        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content), this);
        keyboardWatcher.setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                emotionBinder.onKeyboardOpened(keyboardHeight, ScreenUtil.getScreenHeight(CinemaPrivateActivity.this));
            }

            @Override
            public void onSoftKeyboardClosed() {
                Logger.log("sloth, onSoftKeyboardClosed..... emotionBindManager.getCurrentStatus(): " + emotionBinder.getStatus());
                // When the keyboard closes with any status other than 2, the emotion panel and the
                // input bar are both hidden.
                if (emotionBinder.getStatus() != 2) {
                    emotionBinder.hidePanel();
                    inputPanel.setVisibility(View.GONE);
                    if (!inputPending && ptpAdapter != null) {
                        ptpAdapter.isAdded();
                    }
                }
            }
        });

        giftAnimView = findViewById(R.id.J7);

        giftQueueView = findViewById(R.id.H7);
        // At most two queued gift views are shown at the same time.
        giftQueueView.setViewCount(2);
        giftQueueView.start();
        // The effect plays once, and onFinished clears and hides it.
        giftAnimView.setLoops(1);
        giftAnimView.setCallback(new AnimationCallback() {

            @Override
            public void onStep(int i, double v) {
                Logger.log("sloth, SVGACallback onStep  " + i);
            }

            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                giftAnimView.x(true);
                giftAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");
            }
        });
        // Tapping the animation dismisses it before it finishes.
        giftAnimView.setOnClickListener(v -> {
            Logger.log("sloth, SVGACallback setOnClickListener ");
            if (giftAnimView != null) {
                giftAnimView.x(true);
                giftAnimView.setVisibility(View.GONE);
            }
        });

        rootLayout = findViewById(R.id.M2);
        callContainer = findViewById(R.id.H2);
        callButton = findViewById(R.id.h3);
    }

    private void setupRoom() {
        AppRTCAudioManager.getInstance().setSpeakerphone(true);
        try {
            // If reading the setting throws, isSoundOn stays false, so restoreRoomState and
            // resetCallState both run.
            this.isSoundOn = ImDbOpera.getInstance().getBooleaSetting("cinema_voice", 1) != 1; // 默认是打开状态 value=1
        } catch (Exception e) {
        }
        if (!isSoundOn) {
            restoreRoomState();
        }
        // 进房入口
        if (callMode != 0) {
            // A private room resolves its room id asynchronously. The DLNA controller is started
            // right away, titled with the user's nickname, or with a generic title when there is
            // no current user.
            CinemaRoomManager.fetchCinemaRoomId(callMode, chargeTargetId, initiator, new RoomIdCallback(this));
            callListener = new CinemaCallController(getApplicationContext());
            String name = SessionManager.getInstance().getCurrentUser() != null
                    ? SessionManager.getInstance().getCurrentUser().getNickname() + "的智能影院"
                    : "我的智能影院";
            callListener.setTitle(name, new DlnaCallback(this)); // 名字
            callListener.start();
            // The handler refreshes the controller only for cinemaMsgCode, and only while the
            // static handlerActive flag is true. That flag is shared by every instance of this
            // activity.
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
            // A public room takes its id from the intent, defaulting to 0 when it is absent.
            roomId = getIntent().getLongExtra("room_id", 0);
            initPublicRoom();
            avatarView.setVisibility(View.GONE);
            DebugLogger.logEvent("cinema_start_public");
        }
        updateToolbarMenu();
        ScreenShareController.getInstance().dismissOverlay();
        // Playback is resumed only in call mode 1 with a positive target id.
        if (callMode == 1 && chargeTargetId > 0) {
            resumePlayback();
        }
        if (!isSoundOn) {
            resetCallState();
        }
    }

    /**
     * seatCount becomes 2 on every call, even when nothing is sent. Managers broadcast 10051 with
     * the movie and position. A non-managing host only prepares local playback. Everyone else does
     * nothing.
     */
    private void sendPlaybackSync(long movieId, long position) {
        this.seatCount = 2;
        if (canManageRoom()) {
            HashMap params = buildProgressMap(movieId, position);
            sendCommand(10051, params);
        } else {
            if (isHostRoom()) {
                prepareHostPlay();
            }
        }
    }

    /**
     * A room counts as private only when memberCount is exactly 1.
     */
    private boolean isPrivateRoom() {
        return memberCount == 1;
    }

    /**
     * Both managers and the host send 10031, but only a manager marks isPendingStart.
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
     * seatCount is set to 2 whether or not this member may send 10011.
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
     * Seeking is broadcast only by members who can manage the room. For everyone else this is a
     * no-op.
     */
    private void sendSeekCommand(long movieId, long position) {
        if (canManageRoom()) {
            HashMap params = buildProgressMap(movieId, position);
            sendCommand(10131, params);
        }
    }

    @Override
    public void onCommandReceived(int commandCode, int from, long sendTime, RoomMemberModel sender, HashMap json) {
        // Only command codes above 10000 are handled; anything at or below 10000 is dropped before
        // the clock is even read.
        if (commandCode <= 10000) return;
        // The local time goes through adjustClock so that the logged difference, receiveTime minus
        // sendTime, compares the sender's clock with ours on the same basis.
        long receiveTime = adjustClock(System.currentTimeMillis());
        Log.d("sloth->Cinema ", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d", commandCode, sendTime, receiveTime, receiveTime - sendTime));

        // isFirstRun mirrors the player controller's visibility, set in
        // onControllerVisibilityChanged. While it is true, only a command that carries an "order"
        // payload is acted on, and handleOrder runs on the main thread. Commands without an order
        // are ignored.
        if (isFirstRun) {
            final CinemaOrderModel order = (CinemaOrderModel) json.get("order");
            if (order != null) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        handleOrder(order);
                    }
                });
                return;
            }
        } else {
            // 看 3 结尾的
            if (commandCode % 10 == 3 && commandCode != 10093) {
                checkAndSendStart();
                return;
            }
        }
    }

    @Override
    public void onCommandAck(int from, int commandCode, int result, long deliveryTime) {

    }

    @Override
    public boolean sendBinary(byte[] binary, DataPayload payload) {
        // Binary data goes out only in call mode 1 with a positive target id. In every other case
        // false is returned, so the caller sees it as not sent.
        if (rtcManager != null && callMode == 1 && chargeTargetId > 0) {
            return rtcManager.sendBinaryData(binary, chargeTargetId, payload);
        }
        return false;
    }


    @Override
    public void onGiftSent(int fromId, int code, RoomMemberModel sender, GiftDataModel model) {
    }

    @Override
    public void onGiftReceived(int code, RoomMemberModel member, GiftDataModel model) {
        // Gift events update views, so all handling is posted to the main thread.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth, 收到有人送礼物消息，member: " + member + " model: " + model);
                if (member != null && model != null) {
                    // 公屏：
                    String who = member.getUserName();
                    // When the gift has no recipient or the recipient has an empty name, the
                    // default text from R.string.C2 is used instead.
                    String friend = getString(R.string.C2);
                    if (model.getSend_to() != null && StringUtils.isNotEmpty(model.getSend_to().getUserName())) {
                        friend = model.getSend_to().getUserName();
                    }
                    sendSystemMessage(String.format(getString(R.string.D2), who, friend, model.getName()));
                    // 礼物特效队列
                    showGiftEffect(model, member);
                }
            }
        });

    }

    /**
     * The start position is set before loadVideo so that the load begins there. If movieModel is
     * null, it falls back to the movie held by cinemaModel.
     */
    public boolean playMovie(long position, boolean startPlay) {
        playerLayout.setStartPosition(position);
        if (movieModel == null) {
            if (cinemaModel != null && cinemaModel.getMovie() != null) {
                movieModel = cinemaModel.getMovie();
            }
        }
        applyVolume();
        // Without a non-empty URL nothing is loaded and false is returned. The owner-controls
        // click relies on this result to show a toast and keep the cover visible.
        if (movieModel != null && StringUtils.isNotEmpty(movieModel.getUrl())) {
            // Each new load resets focusIndex to -1 and the speed to 1.0.
            focusIndex = -1;
            playerLayout.loadVideo(movieModel.getUrl(), movieModel.getCover(), startPlay);
            playerLayout.setSpeed(1.00f);
            return true;
        }
        return false;
    }


    @Override
    public void onSeek(long currentPosition) {
        seekTo(currentPosition);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Only landscape is affected. While loading, the three overlays are shown at 0.9 alpha.
        // When loading ends with hideBars off, they are hidden. When loading ends with hideBars
        // on, their visibility is left as it was and they dim to 0.55.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int visibility = isLoading ? View.VISIBLE : View.GONE;
            if (isLoading || !hideBars) {
                bottomChatList.setVisibility(visibility);
                contentView.setVisibility(visibility);
                bottomRecycler.setVisibility(visibility);
                contentView.setAlpha(0.9f);
                bottomChatList.setAlpha(0.9f);
                bottomRecycler.setAlpha(0.9f);
            } else {
                contentView.setAlpha(0.55f);
                bottomChatList.setAlpha(0.55f);
                bottomRecycler.setAlpha(0.55f);
            }

        }
    }

    @Override
    public void onMemberAction(int action, int memberId, int channel, long sendTime) {
        // Member actions are handled only when they arrive on channel 1. Actions on other channels
        // are dropped.
        if (channel == 1) {
            handleMemberCommand(memberId, action);
        }
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public void setSyncController(ConnectionListener helper) {
        this.cameraHelper = helper;
    }

    @Override
    public void onMovieLoaded(int movieId, String json) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only a movieId of 1 carries a movie description. Other ids are ignored.
                if (movieId == 1) {
                    MovieModel model = JSON.parseObject(json, MovieModel.class);
                    if (model != null) {
                        // cinemaModel must already exist here, because the parsed movie is stored
                        // on it.
                        cinemaModel.setMovie(model);
                        movieModel = cinemaModel.getMovie();
                        // For a local video, pushWallDes is used as the key to look up the locally
                        // stored slice. The URL is replaced only if that file exists on disk.
                        if (StringUtils.isNotEmpty(model.getR_id()) && model.getR_id().equals("local_video")) { // 本地影片获取
                            String vid = movieModel.getPushWallDes();
                            if (StringUtils.isNotEmpty(vid)) {
                                VideoPtpModel videoPtpModel = ImDbOpera.getInstance().getOneVideoPtpModel(vid);
                                if (videoPtpModel != null && FileUtils.exists(videoPtpModel.getSlice_path()))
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


    public void confirmRemoveMember(RoomMemberModel memberModel) {
        // The host can never be removed; the call returns without any dialog.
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

    @Override
    public void onControllerVisibilityChanged(boolean isShow) {
        // Hiding the controller resets the speed to 1.0. Showing it re-enables the room features.
        isFirstRun = isShow;
        if (!isShow) {
            playerLayout.setSpeed(1.0f);
            ToastUtils.show(R.string.J2);
        } else {
            enableRoomFeatures();
            ToastUtils.show(R.string.K2);
        }
    }

}

/*
 * Runs a shared listening room in which members chat, send gifts, hear one member's captured
 * device audio and, in a two-person room, open a video link. onCreate reads the room type and
 * target from the intent, builds the audio peer manager unless voice-call mode is stored, and
 * either connects signaling at once or first resolves the room id. The signaling callbacks then
 * carry the flow: login, room info, join, clock sync and member join and leave events, each
 * updating the shared members list. Audio peer links come from a request and response exchange,
 * signal types 104 and 105, followed by SDP and ICE messages relayed through sendRtcSignal, while
 * a heartbeat timer and handler retry members whose link is down. The members list,
 * memberConnected map and reconnect counters are shared by these paths, and several of the methods
 * that change them are synchronized on the activity.
 */
package com.elnovio.room.music;

import app.cinema.CinemaCallController;
import app.cinema.CinemaCallback;
import app.dialog.ClickDelegate;
import app.dialog.MessageDialog2;
import app.dialog.TutorialDialog;
import app.alvenor.ConnectionListener;
import app.rtc.base.RtcCallManager;
import app.rtc.base.SignalingListener;
import app.util.DialogHelper;
import app.util.EmotionController;
import app.util.ImageLoader;
import app.util.IntentLauncher;
import app.util.KeyboardWatcher;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import app.call.CallSignalListener;
import filter.SensitiveWordChecker;
import filter.TextFilter;
import permission.PermissionRationaleInterceptor;
import signaling.SignalingClient;
import sheet.ActionSheet;

import giftqueue.GiftQueueItem;
import logging.Logger;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.audio.AacPlayer;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.service.VoiceCallService;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.floatwindow.RoundOutlineProvider;
import com.elnovio.utils.OnNoMultiClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ivideo.security.SecurityUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * The activity is its own listener for the signaling client, the peer manager (as both message and
 * state listener) and the music panel, so the callback methods further down are entered from those
 * objects rather than from this class.
 */
public class MusicChatPrivateActivity extends BasicActivity implements CinemaCallback, RtcCallManager.CallMessageListener, RtcCallManager.CallStateListener, NetworkVideoFragment.OnPanelHideListener, View.OnClickListener {
    /**
     * Tag shared by the gift panel and the member picker, so closeFragment and onBackPressed act
     * on whichever of the two is currently added under it.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * Separate tag for the music panel, which is hidden rather than removed when dismissed and is
     * only removed on exit by removeHiddenMusicFragment.
     */
    private static final String FRAGMENT_TAG_MUSIC = "FRAGMENT_TAG_MUSIC";

    private RelativeLayout volumePanel;
    private SeekBar micVolumeBar;
    /**
     * Kept equal to members.size() by onRoomJoined, addMember and removeMember; isAlone compares
     * it with 1.
     */
    private int memberCount;
    private SignalingClient signalingClient;
    private RelativeLayout speakerVolumePanel;
    private TutorialDialog courseDialog;
    private SeekBar speakerVolumeBar;
    private WebImageView headImage;
    private ImageView headBackground;
    private RecyclerView visitorList;
    private ImageView discImage;
    VisitorAdapter visitorAdapter;
    private ClickDelegate menuHelper;
    private ObjectAnimator discTiltAnimator;
    private ActionSheet popupMenuHelper;
    private ObjectAnimator discRotateAnimator;
    private ListView msgList;
    private AnimatorSet animatorSet;
    private MessageAdapter msgAdapter;
    private View inputPanel;
    private EditTextPreIme inputEdit;
    private EmotionLayout emotionLayout;
    private EmotionController emotionPanel;
    long roomId;
    /**
     * Server clock minus local clock in milliseconds; set by onSyncSample only when three samples
     * agree within 10 ms, reset to 0 on a failed round, and added to local time by toServerTime.
     */
    private long timeOffset;
    /**
     * Local time stamped by scheduleSync just before each syncTime request; onSyncSample subtracts
     * it from the server time in the reply.
     */
    private long localTime;
    private CinemaModel cinemaModel;
    private long hostId;
    /**
     * Delayed runnable scheduled by VisitorAdapter.setMembers once at least two members are
     * present; removed from the UI queue when setMembers cancels it and in onDestroy.
     */
    private Runnable newbieTask;
    private FrameLayout animContainer;
    /**
     * Guards the slide animations of animContainer: while true, every show and close method
     * returns at once, so only one panel transition runs at a time and the flag is cleared in each
     * animation's onAnimationEnd.
     */
    private boolean animating;
    private SVGAImageView svgaView;
    private ConnectionListener connectionListener;
    private GiftView giftView;
    private ImageView courseButton;
    private ImageView backButton;
    private GiftSelectFragment giftSelectFragment;
    private CinemaCallController cameraController;
    private MemberSelectFragment memberSelectFragment;
    private ImageView shareButton;
    private RelativeLayout videoContainer;
    private NetworkVideoFragment musicFragment;
    private ImageView musicPanelButton;
    private SurfaceViewRenderer localRenderer;
    private RelativeLayout voiceButton;
    private SurfaceViewRenderer remoteRenderer;
    private ImageView voiceIcon;
    private TextView voiceText;
    private ImageView muteButton;
    RtcCallManager rtcClient;
    private ImageView micModeButton;
    private ImageView voiceModeButton;
    private ImageView photoButton;
    private SignalingListener sdpListener;
    private ImageView emojiButton;
    private View micContainer;
    private View voiceModeContainer;
    private View photoContainer;
    private Timer reconnectTimer;
    private View volumeButton;
    private TimerTask reconnectTask;
    private View bottomBar;
    /**
     * Created by startReconnectTimer; message 1234 runs checkP2pConnection and message 1235
     * carries a user id for reconnectMember. It stays null when startReconnectTimer is not called,
     * and checkP2pConnection then schedules nothing.
     */
    Handler handler;
    private TextView micLabel;
    private TextView voiceModeLabel;
    private TextView extraLabel;
    /**
     * True while this device is capturing audio and broadcasting it to the other members; toggled
     * by the voice button, reset when capture consent is refused in onActivityResult, and used by
     * onDestroy to decide whether to stop the capture.
     */
    private boolean sharingScreen = false;
    private final int maxMembers = 4;
    /**
     * Time of the last accepted tap on the share button; taps within 5000 ms of it are ignored.
     */
    private long lastToastTime = 0L;
    private int micVolume = 50;
    private int speakerVolume = 50;
    /**
     * Sequence number for outgoing chat messages: sendChatText stores the current value on the
     * local echo, sends it, then increments it, so the first message carries 0, the next 1.
     */
    private long msgId = 0L;
    /**
     * 0 means the room id comes straight from the intent; a positive value requires a target_id
     * and the room id is resolved through MusicFavorites in onCreate. Value 1 also shows the photo
     * control and changes how names appear in MessageAdapter.
     */
    private int roomType = 0;
    private long targetId = 0L;
    /**
     * Set by onRoomJoined when more than four members are present; while true, checkP2pConnection
     * and reconnectMember return without touching any peer link.
     */
    private boolean roomFull = false;
    private List<RoomMemberModel> members = new ArrayList<>();
    private long selfId = SessionManager.getInstance().getUserId();
    /**
     * Cleared when the join reply carries code 1016; onMemberChanged only reads the order payload
     * while it is true.
     */
    private boolean canJoin = true;
    private final int initialMode = 1;
    private boolean cameraOn = false;
    /**
     * 0 shows both renderers side by side, 1 only the local one at full height, 2 only the remote
     * one at full height; written by layoutVideoViews and read by the renderer click handlers and
     * setCameraVisible.
     */
    private int layoutMode = 0;
    /**
     * The other member of a two-person room, chosen when the photo button is pressed; the video
     * request, the video response and CinemaCallController are all addressed to this id.
     */
    long callUserId = 0L;
    /**
     * firstResponse and responseTime together stagger peer creation in onVideoCall for signal 105;
     * see the comment there for the timing rule.
     */
    private boolean firstResponse = true;
    private long responseTime = 0L;
    /**
     * When false, onVideoCall drops every RTC signal; it is also sent as the agree flag in
     * sendAudioResponse.
     */
    private boolean voiceEnabled = true;
    /**
     * Last link state reported per user by onPeerError, or set to false by signal 103; read by
     * checkP2pConnection, reconnectMember and the mic icon in VisitorAdapter. A missing entry
     * counts as not connected.
     */
    private HashMap<Long, Boolean> memberConnected = new HashMap<>();
    /**
     * Uuid of the connection that last reported itself connected for each user, so onPeerError can
     * tell a disconnect of an older connection from a disconnect of the live one.
     */
    private HashMap<Long, String> connectionUuids = new HashMap<>();
    int sampleIndex = 0;
    /**
     * Read from the stored setting music_voice in onCreate; when true no RtcCallManager or
     * reconnect timer is created and onRoomJoined sends no audio requests.
     */
    private boolean voiceCallMode = false;
    /**
     * Read from the stored setting music_voice_state in initViews, toggled by the mic button, and
     * applied to every new or reconnected peer link.
     */
    private boolean micMuted = false;
    private boolean speakerOn = true;
    /**
     * headUrl and headId name the avatar currently shown on the disc; setHeadView returns early
     * when asked for the same url again.
     */
    private String headUrl = null;
    private boolean discSpinning = false;
    private long headId = 0L;
    boolean audioReceived = false;
    long lastAudioTime = 0L;
    /**
     * Time of the last avatar lookup in onBinaryMessage, limiting lookups to one per 400 ms while
     * audio chunks stream in.
     */
    private long lastAvatarCheck = 0L;
    /**
     * Each of these error times limits its toast to one per 6000 ms; lastRecordErrorTime is shared
     * by onAudioError and onAudioRecordError, so those two share one window.
     */
    long lastFactoryErrorTime = 0L;
    long lastVideoErrorTime = 0L;
    long lastRecordErrorTime = 0L;
    /**
     * Holds up to three clock offsets between calls to onSyncSample; it is cleared whenever the
     * third sample has been evaluated.
     */
    private List<Long> offsetSamples = new ArrayList<>();
    /**
     * Retry delay and attempt number for clock sync: each failed round doubles the delay, 40, 80,
     * 160 ms and so on, and the eighth failed round shows a toast and stops retrying.
     */
    private long syncIntervalMs = 20L;
    private int syncAttempt = 1;
    private long reservedTime = 0L;
    /**
     * Reconnect attempts per user since their last successful connection; checkP2pConnection skips
     * users above 10, onPeerError clears a user's entry on connect and onHangUp clears all
     * entries.
     */
    private HashMap<Long, Integer> reconnectCounts = new HashMap<>();
    /**
     * Time each member was seen joining, written by addMember; checkP2pConnection leaves a member
     * alone for 10 seconds after that time.
     */
    private HashMap<Long, Long> lastJoinTimes = new HashMap<>();
    /**
     * Remote audio state per user as reported through onRemoteAudioState.
     */
    private HashMap<Long, Boolean> micStates = new HashMap<>();
    private PhoneStateListener phoneStateListener;

    /**
     * Counts one reconnect attempt: a user seen for the first time starts at 1, an existing count
     * grows by one, and ids of 0 or below are ignored. Synchronized, as is reconnectMember, its
     * caller.
     */
    private synchronized void increaseReconnectCount(long userId) {
        if (userId > 0) {
            try {
                if (this.reconnectCounts != null) {
                    if (this.reconnectCounts.containsKey(userId)) {
                        int count = this.reconnectCounts.get(userId);
                        this.reconnectCounts.put(userId, count + 1);
                    } else {
                        this.reconnectCounts.put(userId, 1);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Shows the given avatar on the round head image and a blurred copy as the page background.
     * Repeated calls with the current url return at once, which keeps the steady stream of calls
     * from onBinaryMessage from reloading the same image; headId and headUrl are updated before
     * the load finishes.
     */
    private void setHeadView(long id, String url) {
        Logger.log("sloth......setHeadView...id: " + id + "  url: " + url);
        if (this.headUrl != null && this.headUrl.equals(url)) {
            return;
        }
        if (this.headImage != null) {
            this.headImage.setImageUrl(url);
        }
        this.headId = id;
        this.headUrl = url;
        // The background is only replaced when blurring returns a drawable and the background view
        // exists; otherwise the previous background stays.
        ImageLoader.loadImageOnMain(url, 1080, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                Drawable drawableFromBitmap = ImageLoader.blurBitmap(bitmap, MusicChatPrivateActivity.this, 4);
                if (drawableFromBitmap != null && MusicChatPrivateActivity.this.headBackground != null) {
                    MusicChatPrivateActivity.this.headBackground.setImageDrawable(drawableFromBitmap);
                }
            }
        });
    }

    /**
     * Adds a notice to this device's message list only; nothing is sent to other members.
     */
    private void sendSystemMessage(String text) {
        addLocalMessage(text, false);
    }

    private void emptyHook() {
    }

    /**
     * Builds a display-only message of chat type 7001 with isSend 0, the system talker name and an
     * empty image path, which makes MessageAdapter hide the avatar. The flag is stored as
     * reserve1, and only sendJoinSuccessMessage passes true.
     */
    private void addLocalMessage(String text, boolean z) {
        final SlothMsg slothMsg = new SlothMsg();
        slothMsg.setReserve1(z ? 1 : 0);
        slothMsg.setContent(text);
        slothMsg.setMsgChatType(7001);
        slothMsg.setIsSend(0);
        slothMsg.setImgPath("");
        slothMsg.setTalkerName(getString(R.string.L2));
        slothMsg.setMsgTime(System.currentTimeMillis());
        // The list change runs through UiUtils.runOnUi, as every change to msgAdapter.messages
        // does, so callers on other threads can use this method.
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.msgAdapter.messages.add(slothMsg);
                MusicChatPrivateActivity.this.msgAdapter.notifyDataSetChanged();
                // Scrolls to the last row so the new message is visible.
                MusicChatPrivateActivity.this.msgList.setSelection(MusicChatPrivateActivity.this.msgList.getCount() - 1);
            }
        });
    }

    /**
     * Places the two video renderers inside videoContainer for the given mode, reading the
     * container size at call time, so it must run after the container has been laid out. Rule 14
     * is CENTER_HORIZONTAL, 15 CENTER_VERTICAL and 11 ALIGN_PARENT_RIGHT.
     */
    private void layoutVideoViews(int mode) {
        int height = this.videoContainer.getHeight();
        int width = this.videoContainer.getWidth();
        if (mode == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.localRenderer.getLayoutParams();
            // Removing the horizontal centring undoes what modes 1 and 2 set, so the margins below
            // decide the position again.
            layoutParams.removeRule(14);
            layoutParams.addRule(15);
            // Each renderer gets 70% of the container height at a 9:16 ratio, with the free width
            // split into three equal gaps. Example: a 1000 by 600 container gives height 420, unit
            // 26, width 234 and left margin (1000 - 468) / 3 = 177.
            int videoHeight = (int) (height * 0.7);
            layoutParams.height = videoHeight;
            int unit = videoHeight / 16;
            layoutParams.width = unit * 9;
            layoutParams.setMargins((width - unit * 18) / 3, 0, 0, 0);
            this.localRenderer.setLayoutParams(layoutParams);
            this.localRenderer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) this.remoteRenderer.getLayoutParams();
            remoteParams.removeRule(14);
            remoteParams.addRule(11);
            remoteParams.addRule(15);
            remoteParams.height = videoHeight;
            // Uses the same unit as the local renderer, so both come out equally wide, and the
            // right margin equals the left one.
            remoteParams.width = layoutParams.height / 16 * 9;
            remoteParams.setMargins(0, 0, (width - layoutParams.width * 2) / 3, 0);
            this.remoteRenderer.setLayoutParams(remoteParams);
            this.remoteRenderer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            // Mode 1 enlarges the local view to full height, centred both ways, and hides the
            // remote one; INVISIBLE keeps its layout space.
            RelativeLayout.LayoutParams localParams = (RelativeLayout.LayoutParams) this.localRenderer.getLayoutParams();
            localParams.addRule(15);
            localParams.addRule(14);
            localParams.height = height;
            localParams.width = height / 16 * 9;
            localParams.setMargins(0, 0, 0, 0);
            this.localRenderer.setLayoutParams(localParams);
            this.localRenderer.setVisibility(View.VISIBLE);
            this.remoteRenderer.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            // Mode 2 mirrors mode 1 for the remote view and must drop the right alignment set by
            // mode 0, or the view would stay pinned to the right edge.
            RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) this.remoteRenderer.getLayoutParams();
            remoteParams.addRule(15);
            remoteParams.addRule(14);
            remoteParams.removeRule(11);
            remoteParams.height = height;
            remoteParams.width = height / 16 * 9;
            remoteParams.setMargins(0, 0, 0, 0);
            this.remoteRenderer.setLayoutParams(remoteParams);
            this.remoteRenderer.setVisibility(View.VISIBLE);
            this.localRenderer.setVisibility(View.INVISIBLE);
        }
        this.layoutMode = mode;
    }

    /**
     * Adds two local welcome notices after a join, the first with the current member count
     * appended; the loop bound 2 matches the length of welcomeLines. Called right after
     * onRoomJoined, so the count includes everyone in the joined room.
     */
    private void sendWelcomeMessages() {
        String[] welcomeLines = {getString(R.string.N2) + this.members.size(), getString(R.string.O2)};
        final ArrayList<SlothMsg> arrayList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String line = welcomeLines[i];
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.setContent(line);
            slothMsg.setMsgChatType(7001);
            slothMsg.setIsSend(0);
            slothMsg.setImgPath("");
            slothMsg.setTalkerName(getString(R.string.L2));
            slothMsg.setMsgTime(System.currentTimeMillis());
            arrayList.add(slothMsg);
        }
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.msgAdapter.messages.addAll(arrayList);
                MusicChatPrivateActivity.this.msgAdapter.notifyDataSetChanged();
                MusicChatPrivateActivity.this.msgList.setSelection(MusicChatPrivateActivity.this.msgList.getCount() - 1);
            }
        });
    }

    /**
     * Slides animContainer in with R.anim.b and holds the animating flag until the animation ends;
     * a second call during the slide does nothing.
     */
    private void playPanelAnimation() {
        if (this.animating) {
            return;
        }
        this.animating = true;
        this.animContainer.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.b);
        this.animContainer.startAnimation(loadAnimation);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MusicChatPrivateActivity.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Returns true when it closed the emoji panel, so onBackPressed treats the back press as
     * consumed.
     */
    private boolean hideEmotionIfShown() {
        if (this.emotionPanel != null && this.emotionPanel.isShowing()) {
            this.emotionPanel.hide();
            return true;
        }
        return false;
    }

    /**
     * Creates the gift panel once and reuses it, passing in the current members and a fresh
     * listener on every call. When the panel is already added it returns before the animation,
     * leaving the panel as it is.
     */
    private void showGiftPanel() {
        if (this.animating) {
            return;
        }
        if (this.giftSelectFragment == null) {
            this.giftSelectFragment = new GiftSelectFragment();
        }
        this.giftSelectFragment.setData(10, this.members);
        // The listener handles three outcomes: choosing a recipient opens the member picker, a
        // sent gift is broadcast and shown locally, and dismissal closes the panel.
        this.giftSelectFragment.setListener(new GiftSelectFragment.GiftSelectListener() {
            @Override
            public void onUserClick() {
                MusicChatPrivateActivity.this.showMemberSelect();
            }

            @Override
            public void onGiftSent(GiftDataModel giftDataModel, RoomMemberModel member) {
                // Nothing happens unless both the gift and the recipient are set; the recipient
                // travels inside the gift through setSend_to.
                if (giftDataModel != null && member != null) {
                    DebugLogger.logEvent("cinema_click_gift");
                    if (MusicChatPrivateActivity.this.signalingClient != null) {
                        giftDataModel.setSend_to(member);
                        MusicChatPrivateActivity.this.signalingClient.sendGift(1, MusicChatPrivateActivity.this.roomId, 0L, giftDataModel);
                    }
                    // The effect is played locally with the current user as sender, built as a
                    // RoomMemberModel from the session profile; it is skipped when no user is
                    // logged in, although the gift has already been sent.
                    SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        RoomMemberModel roomMemberModel = new RoomMemberModel();
                        roomMemberModel.setHeadIcon(currentUser.getHeadIcon());
                        roomMemberModel.setUserId(currentUser.getUserId());
                        roomMemberModel.setUserName(currentUser.getNickname());
                        MusicChatPrivateActivity.this.showGiftEffect(giftDataModel, roomMemberModel);
                    }
                    // A local notice names the recipient and the gift, then the panel under
                    // FRAGMENT_TAG slides out.
                    MusicChatPrivateActivity.this.sendSystemMessage(String.format(MusicChatPrivateActivity.this.getString(R.string.A3), member.getUserName(), giftDataModel.getName()));
                    MusicChatPrivateActivity.this.closeFragment(FRAGMENT_TAG);
                }
            }

            @Override
            public void onDismiss() {
                MusicChatPrivateActivity.this.closeFragment(FRAGMENT_TAG);
            }
        });
        if (this.giftSelectFragment.isAdded()) {
            return;
        }
        this.animContainer.bringToFront();
        if (!this.giftSelectFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.m7, this.giftSelectFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(this.giftSelectFragment).commitAllowingStateLoss();
        }
        playPanelAnimation();
    }

    /**
     * Records the remote audio state reported for a user; synchronized like the other map writers.
     */
    private synchronized void setMicState(long userId, boolean z) {
        this.micStates.put(userId, z);
    }

    /**
     * Opens the member picker under the same FRAGMENT_TAG as the gift panel, reusing one instance
     * and refreshing its members and listener on each call. A chosen member is handed back to the
     * gift panel through showMember before the tag's fragment is closed.
     */
    private void showMemberSelect() {
        if (this.animating) {
            return;
        }
        if (this.memberSelectFragment == null) {
            this.memberSelectFragment = new MemberSelectFragment();
        }
        this.memberSelectFragment.setMembers(this.members);
        this.memberSelectFragment.setSelectionListener(new MemberSelectFragment.OnMemberSelectListener() {
            @Override
            public void onMemberSelected(RoomMemberModel member) {
                if (MusicChatPrivateActivity.this.giftSelectFragment != null) {
                    MusicChatPrivateActivity.this.giftSelectFragment.showMember(member);
                }
                MusicChatPrivateActivity.this.closeFragment(FRAGMENT_TAG);
            }

            @Override
            public void onConfirm() {
                MusicChatPrivateActivity.this.closeFragment(FRAGMENT_TAG);
            }
        });
        if (this.memberSelectFragment.isAdded()) {
            return;
        }
        this.animContainer.bringToFront();
        if (!this.memberSelectFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.m7, this.memberSelectFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(this.memberSelectFragment).commitAllowingStateLoss();
        }
        playPanelAnimation();
    }

    /**
     * Periodic link check run through handler message 1234. If the signaling socket is down it
     * only asks it to reconnect for this tick; otherwise it queues message 1235 for each other
     * member whose link is neither reported connected nor present in the peer manager.
     */
    private void checkP2pConnection() {
        if (this.roomFull) {
            return;
        }
        if (this.signalingClient != null && !this.signalingClient.isConnected()) {
            try {
                Logger.log("sloth, checkP2pConnection 当前WS连接状态: false");
                // Exceptions from reconnect are printed and the tick ends; the next timer tick
                // tries again.
                this.signalingClient.reconnect();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return;
        }
        Logger.log("sloth, checkP2pConnection 当前WS连接状态: true");
        if (this.members != null && this.members.size() > 0) {
            int delayIndex = 1;
            for (RoomMemberModel member : this.members) {
                // Empty entries, invalid ids and this device's own id are never scheduled.
                if (member == null || member.getUserId() <= 0 || member.getUserId() == this.selfId) {
                    continue;
                }
                try {
                    long userId = member.getUserId();
                    if (this.memberConnected != null && this.memberConnected.containsKey(userId) && this.memberConnected.get(userId)) {
                        continue;
                    }
                    if (this.rtcClient != null && this.rtcClient.hasPeerConnection(userId)) {
                        continue;
                    }
                    // Only the member with the smaller id starts the reconnect, and not right after the other one joined
                    if ((this.lastJoinTimes != null && this.lastJoinTimes.containsKey(userId) && System.currentTimeMillis() - this.lastJoinTimes.get(userId) < 10000) || userId <= this.selfId) {
                        continue;
                    }
                    // Users past 10 attempts are only logged; their count is reset by a successful
                    // connect in onPeerError or by clearReconnectInfo after a login.
                    int reconnectCount = getReconnectCount(userId);
                    if (reconnectCount > 10) {
                        Logger.log("sloth, reconnectOneMember 用户达到最大重连次数: " + reconnectCount);
                        continue;
                    }
                    Logger.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);
                    if (this.handler == null) {
                        continue;
                    }
                    Message message = this.handler.obtainMessage(1235, Long.valueOf(userId));
                    // Retries are spaced 2 seconds apart in list order. Example: with selfId 5 and
                    // unconnected members 3, 7 and 9, member 3 is skipped, 7 is queued at 2000 ms
                    // and 9 at 4000 ms, and the log then reports true because delayIndex reached
                    // 3.
                    long delay = delayIndex * 2000;
                    delayIndex++;
                    this.handler.sendMessageDelayed(message, delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // delayIndex only moves past 1 when at least one retry was queued, so the log shows
            // whether this tick scheduled anything.
            Logger.log("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + (delayIndex != 1));
        }
    }

    /**
     * Shows the long-press menu for a message row. menuHelper keeps the pressed position and the
     * list of action ids, currently only 1, which stands for copy; the delegate reads the tapped
     * item's index from its view tag and closes the sheet after handling it.
     */
    private void showMessageMenu(int position) {
        if (this.menuHelper == null) {
            this.menuHelper = new ClickDelegate();
            this.menuHelper.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicChatPrivateActivity.this.onMenuItemClick((Integer) view.getTag());
                    if (MusicChatPrivateActivity.this.popupMenuHelper != null) {
                        MusicChatPrivateActivity.this.popupMenuHelper.dismiss();
                    }
                }
            });
        }
        this.menuHelper.setId(position);
        if (this.popupMenuHelper == null) {
            this.popupMenuHelper = new ActionSheet();
        }
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<Integer> menuIds = new ArrayList<>();
        arrayList.add(getString(R.string.le));
        menuIds.add(1);
        this.menuHelper.setItems(menuIds);
        this.popupMenuHelper.show(arrayList.toArray(new String[arrayList.size()]), this, this.msgList, this.menuHelper);
    }

    /**
     * Forgets every reconnect count; onHangUp calls it after each login so retries start from zero
     * on the new connection.
     */
    private void clearReconnectInfo() {
        if (this.reconnectCounts != null) {
            this.reconnectCounts.clear();
        }
    }

    /**
     * Drops one user's reconnect count, called when that user's link reports connected; ids of 0
     * or below are ignored.
     */
    private void clearOneReconnectInfo(long userId) {
        try {
            Logger.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);
            if (userId > 0 && this.reconnectCounts != null) {
                this.reconnectCounts.remove(Long.valueOf(userId));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Opens the music panel. It is only hidden when closed, so reopening shows the same instance
     * with its state; nothing happens when it is already added and visible.
     */
    private void showMusicPanel() {
        if (this.animating) {
            return;
        }
        if (this.musicFragment == null) {
            this.musicFragment = new NetworkVideoFragment();
        }
        this.musicFragment.setPanelListener(this);
        if (!this.musicFragment.isAdded() || !this.musicFragment.isVisible()) {
            this.animContainer.bringToFront();
            if (!this.musicFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.m7, this.musicFragment, FRAGMENT_TAG_MUSIC).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(this.musicFragment).commitAllowingStateLoss();
            }
            playPanelAnimation();
        }
    }

    /**
     * Handles one clock-sync reply. Each reply adds serverTime minus localTime; with fewer than
     * three samples another request follows in 200 ms. Three samples are averaged and accepted
     * only if each lies strictly within 10 ms of the average, which sets timeOffset and reports a
     * successful join.
     */
    private void onSyncSample(long serverTime) {
        Log.d("sloth->Music ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", new Object[]{Long.valueOf(serverTime), Long.valueOf(this.localTime), Long.valueOf(serverTime - this.localTime)}));
        this.offsetSamples.add(Long.valueOf(serverTime - this.localTime));
        if (this.offsetSamples.size() >= 3) {
            long first = this.offsetSamples.get(0);
            long second = this.offsetSamples.get(1);
            long third = this.offsetSamples.get(2);
            // Example: offsets 1000, 1006 and 994 average 1000 with deviations 0, 6 and -6, so all
            // pass. Offsets 1000, 1030 and 1002 average 1010, and the first deviation of -10 fails
            // because the test is strict. Long division truncates toward zero.
            long average = (first + second + third) / 3L;
            this.offsetSamples.clear();
            long deviation1 = first - average;
            if (Math.abs(deviation1) < 10) {
                long deviation2 = second - average;
                if (Math.abs(deviation2) < 10) {
                    long deviation3 = third - average;
                    if (Math.abs(deviation3) < 10) {
                        this.timeOffset = average;
                        VideoLog.info("sloth->Music 同步完毕，时差为：" + this.timeOffset + "  延迟波动为：" + deviation1 + "-" + deviation2 + "-" + deviation3 + "ms");
                        sendJoinSuccessMessage();
                        return;
                    }
                }
            }
            VideoLog.info("sloth->Music " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", new Object[]{Long.valueOf(this.syncIntervalMs), Integer.valueOf(this.syncAttempt)}));
            this.timeOffset = 0L;
            // The interval doubles before use, so after the first failed round the next round
            // starts in 40 ms, then 80, 160, 320, 640, 1280 and 2560 ms.
            long delay = this.syncIntervalMs *= 2L;
            // syncAttempt goes from 1 to 9 on the eighth failed round, which exceeds 8, so a toast
            // is shown and no further round is scheduled; timeOffset stays 0.
            if (++this.syncAttempt > 8) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.Xa);
                    }
                });
                return;
            }
            scheduleSync(delay);
            return;
        }
        scheduleSync(200L);
    }

    /**
     * Asks the system for screen-capture consent; the reply arrives in onActivityResult with
     * request code 2. 65536 is PackageManager.MATCH_DEFAULT_ONLY, and the toast is shown when the
     * service is missing or no activity can handle the intent.
     */
    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService("media_projection");
        if (mediaProjectionManager != null) {
            Intent intentCreateScreenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
            if (getPackageManager().resolveActivity(intentCreateScreenCaptureIntent, 65536) != null) {
                startActivityForResult(intentCreateScreenCaptureIntent, 2);
                return;
            }
        }
        ToastUtils.showToast(R.string.ph);
    }

    /**
     * Turns a room-update error into a toast; only code 2001 has a message.
     */
    private void showJoinError(int event, final int code) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (code == 2001) {
                    ToastUtils.showToast(R.string.qf);
                }
            }
        });
    }

    /**
     * Removes the music panel only while it is hidden; called just before finish on both exit
     * paths in onBackPressed.
     */
    private void removeHiddenMusicFragment() {
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MUSIC);
        if (findFragmentByTag != null && findFragmentByTag.isHidden()) {
            removeFragment(FRAGMENT_TAG_MUSIC);
        }
    }

    /**
     * Ends the disc animators and clears their fields, so setDiscSpinning would build fresh ones
     * on a later call; each end() jumps the animation to its final value.
     */
    private void cancelAnimations() {
        try {
            if (this.discRotateAnimator != null) {
                this.discRotateAnimator.end();
                this.discRotateAnimator = null;
            }
            if (this.discTiltAnimator != null) {
                this.discTiltAnimator.end();
                this.discTiltAnimator = null;
            }
            if (this.animatorSet != null) {
                this.animatorSet.end();
                this.animatorSet = null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Asks the signaling server about the room; onRoomJoined calls it when this device owns the
     * room, is not alone and the room model has no movie.
     */
    private void requestRoomInfo() {
        SignalingClient signalingClient = this.signalingClient;
        if (signalingClient != null) {
            signalingClient.notifyRoom(1, this.roomId);
        }
    }

    /**
     * Updates the voice button to match sharingScreen: icon and text colour, an optional toast
     * when z is true, and the mute button hidden while this device is the one sharing.
     */
    private void updateVoiceButton(boolean z) {
        this.voiceIcon.setImageResource(this.sharingScreen ? R.mipmap.s : R.mipmap.r);
        this.voiceText.setTextColor(this.sharingScreen ? -24126 : -1);
        if (z) {
            ToastUtils.showToast(this.sharingScreen ? R.string.rc : R.string.uc);
        }
        this.muteButton.setVisibility(this.sharingScreen ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns the stored attempt count, or 0 for invalid ids, unknown users and lookup failures.
     */
    private int getReconnectCount(long userId) {
        if (userId > 0) {
            try {
                if (this.reconnectCounts != null && this.reconnectCounts.containsKey(userId)) {
                    return this.reconnectCounts.get(userId);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Converts local milliseconds to estimated server time; this equals the local time until a
     * sync round succeeds.
     */
    private long toServerTime(long localTime) {
        return localTime + this.timeOffset;
    }

    /**
     * Picks the gift effect: types 0, 1 and 2 use the queued banner, type 3 plays an SVGA
     * animation as well as a banner, and any other type, a null gift or an empty gift url shows
     * nothing.
     */
    private void showGiftEffect(final GiftDataModel giftDataModel, final RoomMemberModel roomMemberModel) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (giftDataModel == null || !StringUtils.isNotEmpty(giftDataModel.getGiftUrl())) {
                    return;
                }
                if (giftDataModel.getType() == 1 || giftDataModel.getType() == 0 || giftDataModel.getType() == 2) {
                    MusicChatPrivateActivity.this.showGiftBanner(giftDataModel, roomMemberModel);
                } else if (giftDataModel.getType() == 3) {
                    MusicChatPrivateActivity.this.showSvgaGiftBanner(giftDataModel, roomMemberModel);
                }
            }
        });
    }

    /**
     * i is the index in the menu's item list; only action id 1 copies, and a negative stored
     * position or an empty row stops the click.
     */
    private void onMenuItemClick(int i) {
        if (this.menuHelper.getId() < 0 || this.msgAdapter.getItem(this.menuHelper.getId()) == null) {
            return;
        }
        ArrayList items = this.menuHelper.getItems();
        if (items != null && i < items.size() && ((Integer) items.get(i)).intValue() == 1) {
            copyMessage(this.menuHelper.getId(), 1);
        }
    }

    /**
     * Hides the music panel without removing it, so its state survives until exit.
     */
    private void hideMusicFragment() {
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MUSIC);
        if (findFragmentByTag != null) {
            getSupportFragmentManager().beginTransaction().hide(findFragmentByTag).commitAllowingStateLoss();
        }
    }

    /**
     * Slides the container out with R.anim.a and hides the music panel when the slide ends; it is
     * skipped while another transition holds the animating flag.
     */
    private void hideMusicPanelAnimated() {
        if (this.animating) {
            return;
        }
        this.animating = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.a);
        this.animContainer.startAnimation(loadAnimation);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MusicChatPrivateActivity.this.hideMusicFragment();
                MusicChatPrivateActivity.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Builds the audio peer manager once, with a listener that forwards each local SDP and ICE
     * candidate to the named peer over signaling as type 9071 with business type 1.
     */
    private void initRtcClient() {
        if (this.rtcClient == null || this.sdpListener == null) {
            this.sdpListener = new SignalingListener() {
                @Override
                public void onOffer(long userId, SessionDescription sessionDescription) {
                    // The callback named onOffer sends signal type 101, which onVideoCall on the
                    // receiving side parses as an answer; the log text follows the type, not the
                    // callback name.
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    msgVideoCall.setContent(sessionDescription.description);
                    msgVideoCall.setSignal_type(101);
                    msgVideoCall.setSender_id(MusicChatPrivateActivity.this.selfId);
                    msgVideoCall.setReceiver_id(userId);
                    msgVideoCall.setType(9071);
                    msgVideoCall.setBusiness_type(1);
                    VideoLog.info("sloth->Music sendAnswerSdp userId:" + userId);
                    MusicChatPrivateActivity.this.signalingClient.sendRtcSignal(1, MusicChatPrivateActivity.this.roomId, userId, msgVideoCall);
                }

                @Override
                public void onAnswer(long userId, SessionDescription sessionDescription) {
                    // Likewise, onAnswer sends type 100, which receivers parse as an offer.
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    msgVideoCall.setContent(sessionDescription.description);
                    msgVideoCall.setSignal_type(100);
                    msgVideoCall.setSender_id(MusicChatPrivateActivity.this.selfId);
                    msgVideoCall.setReceiver_id(userId);
                    msgVideoCall.setType(9071);
                    msgVideoCall.setBusiness_type(1);
                    VideoLog.info("sloth->Music sendOfferSdp userId:" + userId);
                    MusicChatPrivateActivity.this.signalingClient.sendRtcSignal(1, MusicChatPrivateActivity.this.roomId, userId, msgVideoCall);
                }

                @Override
                public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                    MsgVideoCall msgVideoCall = new MsgVideoCall();
                    // The candidate is sent as JSON; onVideoCall on the other side rebuilds it
                    // from the sdp, sdpMid and sdpMLineIndex keys.
                    msgVideoCall.setContent(JSON.toJSONString(iceCandidate));
                    msgVideoCall.setSignal_type(102);
                    msgVideoCall.setSender_id(MusicChatPrivateActivity.this.selfId);
                    msgVideoCall.setReceiver_id(userId);
                    msgVideoCall.setType(9071);
                    msgVideoCall.setBusiness_type(1);
                    VideoLog.info("sloth->Music sendLocalIceCandidate userId:" + userId);
                    MusicChatPrivateActivity.this.signalingClient.sendRtcSignal(1, MusicChatPrivateActivity.this.roomId, userId, msgVideoCall);
                }
            };
            try {
                // If construction throws, a toast is shown and rtcClient stays null; callers such
                // as reconnectMember and onPeerError check for null before use.
                this.rtcClient = new RtcCallManager(this, getApplicationContext(), this.sdpListener, null, null, false, this.roomId, 2, 1, this, this);
            } catch (Exception e2) {
                ToastUtils.showToast(R.string.bl);
                e2.printStackTrace();
            }
        }
    }

    /**
     * Starts the two-person video link with callUserId through CinemaCallController. Its SDP and
     * candidates go out with the given rtc_type, which lets onVideoCall route replies carrying
     * rtc_type 3 back to this controller rather than to the audio peer manager.
     */
    final void initCameraController(boolean z) {
        VideoLog.info("cinema camera init CameraController");
        this.cameraController = new CinemaCallController(this, z, this.callUserId, new CallSignalListener() {
            @Override
            public void sendSdp(SessionDescription sessionDescription, int rtcType, long userId, boolean isOffer, boolean z3) {
                if (MusicChatPrivateActivity.this.signalingClient == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalSDP isOffer:" + isOffer);
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setContent(sessionDescription.description);
                // isOffer decides the type: 100 for an offer, 101 for an answer, matching how
                // onVideoCall reads them.
                msgVideoCall.setSignal_type(isOffer ? 100 : 101);
                msgVideoCall.setSender_id(MusicChatPrivateActivity.this.selfId);
                msgVideoCall.setReceiver_id(userId);
                msgVideoCall.setType(9071);
                msgVideoCall.setBusiness_type(1);
                msgVideoCall.setRtc_type(rtcType);
                MusicChatPrivateActivity.this.signalingClient.sendRtcSignal(1, MusicChatPrivateActivity.this.roomId, userId, msgVideoCall);
            }

            @Override
            public void onRttUpdated(double d2) {
            }

            // When the call ends, the controller is released and cleared and the video views are
            // hidden.
            @Override
            public void onCallEnded(long j2, boolean z2, boolean z3) {
                VideoLog.info("cinema camera onSourceError");
                if (MusicChatPrivateActivity.this.cameraController != null) {
                    MusicChatPrivateActivity.this.cameraController.onConnectionLost();
                    MusicChatPrivateActivity.this.cameraController = null;
                }
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        MusicChatPrivateActivity.this.setCameraVisible(false);
                        // The renderer fields are cleared so initVideoViews looks the views up and
                        // configures them again for the next call.
                        MusicChatPrivateActivity.this.remoteRenderer = null;
                        MusicChatPrivateActivity.this.localRenderer = null;
                    }
                });
            }

            @Override
            public void sendCandidate(IceCandidate iceCandidate, int rtcType, long userId, boolean z2) {
                if (MusicChatPrivateActivity.this.signalingClient == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalCandidate");
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setContent(JSON.toJSONString(iceCandidate));
                msgVideoCall.setSignal_type(102);
                msgVideoCall.setSender_id(MusicChatPrivateActivity.this.selfId);
                msgVideoCall.setReceiver_id(userId);
                msgVideoCall.setType(9071);
                msgVideoCall.setBusiness_type(1);
                msgVideoCall.setRtc_type(rtcType);
                MusicChatPrivateActivity.this.signalingClient.sendRtcSignal(1, MusicChatPrivateActivity.this.roomId, userId, msgVideoCall);
            }

            @Override
            public void onCallConnected(long j2, boolean z2, boolean z3) {
                VideoLog.info("cinema camera onConnected");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // On connection the renderers are set up, if not done yet, and both are
                        // shown, whatever layoutMode was before.
                        MusicChatPrivateActivity.this.initVideoViews();
                        MusicChatPrivateActivity.this.localRenderer.setVisibility(View.VISIBLE);
                        MusicChatPrivateActivity.this.remoteRenderer.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Relay settings already stored for this partner's audio link are reused for the video
        // link when present.
        RtcCallManager multiCallManager = this.rtcClient;
        if (multiCallManager != null) {
            RtcCallManager.ParticipantInfo participantInfo = multiCallManager.getParticipantInfo(this.callUserId);
            if (participantInfo != null) {
                this.cameraController.setRelayConfig(participantInfo);
            }
        }
        this.cameraController.onRenegotiate(false, false);
    }

    /**
     * Finds and configures the renderers once per video session; it does nothing while
     * localRenderer is set or no controller exists. Corners are rounded to 10 dp, and the initial
     * geometry matches layoutVideoViews mode 0.
     */
    private void initVideoViews() {
        if (this.localRenderer == null && this.cameraController != null) {
            this.localRenderer = (SurfaceViewRenderer) findViewById(R.id.L2);
            this.remoteRenderer = (SurfaceViewRenderer) findViewById(R.id.K2);
            float radius = UiUtils.dpToPx(10);
            this.localRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            this.localRenderer.setClipToOutline(true);
            this.remoteRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            this.remoteRenderer.setClipToOutline(true);
            // Tapping the local view in side-by-side mode enlarges it (mode 1); tapping it in any
            // other mode returns to side by side.
            this.localRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MusicChatPrivateActivity.this.layoutMode == 0) {
                        MusicChatPrivateActivity.this.layoutVideoViews(1);
                    } else {
                        MusicChatPrivateActivity.this.layoutVideoViews(0);
                    }
                }
            });
            // Tapping the remote view in side-by-side mode enlarges it (mode 2); in any other mode
            // it returns to side by side.
            this.remoteRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MusicChatPrivateActivity.this.layoutMode == 0) {
                        MusicChatPrivateActivity.this.layoutVideoViews(2);
                    } else {
                        MusicChatPrivateActivity.this.layoutVideoViews(0);
                    }
                }
            });
            int height = this.videoContainer.getHeight();
            int width = this.videoContainer.getWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.localRenderer.getLayoutParams();
            layoutParams.addRule(15);
            int videoHeight = (int) (height * 0.7);
            layoutParams.height = videoHeight;
            int unit = videoHeight / 16;
            layoutParams.width = unit * 9;
            layoutParams.setMargins((width - unit * 18) / 3, 0, 0, 0);
            this.localRenderer.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams22 = (RelativeLayout.LayoutParams) this.remoteRenderer.getLayoutParams();
            layoutParams22.addRule(15);
            layoutParams22.height = videoHeight;
            layoutParams22.width = layoutParams.height / 16 * 9;
            layoutParams22.setMargins(0, 0, (width - layoutParams.width * 2) / 3, 0);
            this.remoteRenderer.setLayoutParams(layoutParams22);
            // The controller draws into the renderers only after they are handed over here.
            this.cameraController.setLocalRenderer(this.localRenderer);
            this.cameraController.setRemoteRenderer(this.remoteRenderer);
        }
    }

    /**
     * Sets up the periodic link check. The Handler is bound to the looper of the calling thread,
     * the main thread when called from onCreate, so checkP2pConnection and reconnectMember run
     * there. The daemon Timer runs HeartbeatTask first after 10 seconds and then every 2 seconds.
     */
    private void startReconnectTimer() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int i = message.what;
                if (i != 1234) {
                    if (i == 1235 && message.obj != null) {
                        MusicChatPrivateActivity.this.reconnectMember((Long) message.obj);
                    }
                    return;
                }
                MusicChatPrivateActivity.this.checkP2pConnection();
            }
        };
        this.reconnectTimer = new Timer(true);
        this.reconnectTask = new HeartbeatTask(this);
        this.reconnectTimer.schedule(this.reconnectTask, 10000L, 2000L);
    }

    /**
     * Creates the signaling client with this activity as its callback and connects. Afterwards
     * setSpeakerOn(true) logs in, onHangUp requests room info, onRoomInfoGot joins the room and
     * onJoinInOut handles the join result.
     */
    final void initSignaling() {
        this.signalingClient = new SignalingClient(this);
        this.signalingClient.connect();
    }

    /**
     * Binds every view and listener; onCreate calls it first because later steps such as
     * setHeadView and the member callbacks use these fields.
     */
    private void initViews() {
        this.msgList = (ListView) findViewById(R.id.X2);
        this.msgAdapter = new MessageAdapter();
        this.msgList.setAdapter(this.msgAdapter);
        // A long press on a message opens the copy menu for that row.
        this.msgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long j2) {
                MusicChatPrivateActivity.this.showMessageMenu(position);
                return true;
            }
        });
        this.inputPanel = findViewById(R.id.Q2);
        this.inputEdit = (EditTextPreIme) findViewById(R.id.R2);
        this.emojiButton = (ImageView) findViewById(R.id.Z2);
        this.emotionLayout = (EmotionLayout) findViewById(R.id.T2);
        // EmotionController ties the emoji panel, its button, the text field and the input panel
        // together, and the keyboard watcher below reports keyboard changes to it.
        this.emotionPanel = new EmotionController(this.emotionLayout, this.emojiButton, this.inputEdit, this.inputPanel);
        this.bottomBar = findViewById(R.id.F2);
        this.micContainer = findViewById(R.id.t3);
        this.micModeButton = (ImageView) findViewById(R.id.v3);
        this.micLabel = (TextView) findViewById(R.id.w3);
        this.voiceModeButton = (ImageView) findViewById(R.id.j4);
        this.voiceModeContainer = findViewById(R.id.h4);
        this.voiceModeLabel = (TextView) findViewById(R.id.k4);
        this.photoButton = (ImageView) findViewById(R.id.J2);
        this.photoContainer = findViewById(R.id.I2);
        this.extraLabel = (TextView) findViewById(R.id.O2);
        this.volumeButton = findViewById(R.id.C4);
        this.volumePanel = (RelativeLayout) findViewById(R.id.D4);
        this.micVolumeBar = (SeekBar) findViewById(R.id.E4);
        // Mic volume is applied to the peer manager at once and remembered, so onPeerError can
        // apply it to links that connect later.
        this.micVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                MusicChatPrivateActivity.this.micVolume = i;
                if (MusicChatPrivateActivity.this.rtcClient != null) {
                    MusicChatPrivateActivity.this.rtcClient.setMicVolume(MusicChatPrivateActivity.this.micVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.speakerVolumePanel = (RelativeLayout) findViewById(R.id.v4);
        this.speakerVolumeBar = (SeekBar) findViewById(R.id.w4);
        // Speaker volume goes to AacPlayer, which plays the decoded incoming stream, not to the
        // peer manager.
        this.speakerVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                MusicChatPrivateActivity.this.speakerVolume = i;
                MusicChatPrivateActivity musicChatPrivateActivity = MusicChatPrivateActivity.this;
                musicChatPrivateActivity.setVolume(musicChatPrivateActivity.speakerVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.visitorList = (RecyclerView) findViewById(R.id.A4);
        this.animContainer = (FrameLayout) findViewById(R.id.m7);
        if (this.photoButton != null) {
            this.photoButton.setSelected(this.cameraOn);
        }
        if (this.voiceModeButton != null) {
            this.voiceModeButton.setSelected(this.speakerOn);
        }
        // The label text follows speakerOn, as in the speaker toggle in onClick.
        this.voiceModeLabel.setText(this.speakerOn ? R.string.K3 : R.string.J3);
        this.visitorAdapter = new VisitorAdapter();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so member avatars scroll sideways.
        this.visitorList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.visitorList.setAdapter(this.visitorAdapter);
        this.courseButton = (ImageView) findViewById(R.id.yf);
        this.courseButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showCourseDialog();
            }
        });
        this.backButton = (ImageView) findViewById(R.id.re);
        this.backButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                onBackPressed();
            }
        });
        this.shareButton = (ImageView) findViewById(R.id.sf);
        this.musicPanelButton = (ImageView) findViewById(R.id.tf);
        this.shareButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Sharing is limited to one accepted tap per 5000 ms; the link message goes to
                // targetId, with the second argument 0 when roomType is 1 and 1 otherwise.
                if (System.currentTimeMillis() - lastToastTime > 5000) {
                    lastToastTime = System.currentTimeMillis();
                    ToastUtils.showToast(R.string.yc);
                    ImUtils.sendPrivateMusicLinkMessage(MusicChatPrivateActivity.this, targetId, roomType == 1 ? 0 : 1, roomId);
                }
            }
        });
        this.musicPanelButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showMusicPanel();
            }
        });
        this.headImage = (WebImageView) findViewById(R.id.zf);
        this.headImage.setMaxBitmapSize(UiUtils.dpToPx(200));
        this.headImage.setCircleMode(true, 0);
        this.headBackground = (ImageView) findViewById(R.id.se);
        this.discImage = (ImageView) findViewById(R.id.Qe);
        this.animatorSet = new AnimatorSet();
        // micMuted is true whenever the stored value for music_voice_state is not 1; the button's
        // selected state and label show the opposite of micMuted.
        this.micMuted = ImDbOpera.getInstance().getBooleaSetting("music_voice_state", 1) != 1;
        if (this.micModeButton != null) {
            this.micModeButton.setSelected(!this.micMuted);
        }
        this.micLabel.setText(!this.micMuted ? R.string.y1 : R.string.x1);
        // When the keyboard closes, the input panel is hidden unless the emoji controller reports
        // status 2, in which case the panel is left as it is.
        new KeyboardWatcher(findViewById(android.R.id.content), this).setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onClosed() {
                Logger.log("sloth, onSoftKeyboardClosed..... emotionBindManager.getCurrentStatus(): " + MusicChatPrivateActivity.this.emotionPanel.getStatus());
                if (MusicChatPrivateActivity.this.emotionPanel.getStatus() == 2) {
                    return;
                }
                MusicChatPrivateActivity.this.emotionPanel.onKeyboardClosed();
                MusicChatPrivateActivity.this.inputPanel.setVisibility(View.GONE);
                if (MusicChatPrivateActivity.this.roomFull) {
                }
            }

            @Override
            public void onOpened(int i) {
                MusicChatPrivateActivity.this.emotionPanel.onKeyboardOpened(i, ScreenUtil.getBottomInset(MusicChatPrivateActivity.this));
            }
        });
        this.svgaView = (SVGAImageView) findViewById(R.id.J7);
        this.giftView = (GiftView) findViewById(R.id.H7);
        this.giftView.setViewCount(2);
        this.giftView.start();
        // SVGA gifts play once; when they finish, or when the view is tapped, the animation stops
        // and the view is hidden.
        this.svgaView.setLoops(1);
        this.svgaView.setCallback(new SVGACallback() {
            @Override
            public void onStep(int frame, double d2) {
                Logger.log("sloth, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                MusicChatPrivateActivity.this.svgaView.stopAnimation(true);
                MusicChatPrivateActivity.this.svgaView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");
            }
        });
        this.svgaView.setOnClickListener(view -> {
            Logger.log("sloth, SVGACallback setOnClickListener ");
            SVGAImageView sVGAImageView = this.svgaView;
            if (sVGAImageView != null) {
                sVGAImageView.stopAnimation(true);
                this.svgaView.setVisibility(View.GONE);
            }
        });
        this.videoContainer = (RelativeLayout) findViewById(R.id.M2);
        this.voiceButton = (RelativeLayout) findViewById(R.id.wf);
        this.voiceIcon = (ImageView) findViewById(R.id.vf);
        this.voiceText = (TextView) findViewById(R.id.xf);
        this.muteButton = (ImageView) findViewById(R.id.uf);
        // The mute button makes AacPlayer ignore incoming audio for 3000 ms and then resumes it
        // with a second toast.
        this.muteButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ToastUtils.showToast(R.string.wc);
                AacPlayer.getInstance().setIgnore(true);
                UiUtils.runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        ToastUtils.showToast(R.string.xc);
                    }
                }, 3000L);
            }
        });
        this.voiceButton.setVisibility(View.VISIBLE);
        // Toggles sending this device's audio. Below API 29 capture is not offered. sharingScreen
        // is flipped first and only flipped back when capture started too recently; when a new
        // consent is needed, the result is handled in onActivityResult.
        this.voiceButton.setOnClickListener(view -> {
            try {
                if (Build.VERSION.SDK_INT < 29) {
                    ToastUtils.showToast(R.string.vc);
                    return;
                }
                boolean wasSharing = this.sharingScreen;
                this.sharingScreen = !wasSharing;
                if (!wasSharing) {
                    if (AudioCaptureHub.wasRecentlyStarted()) {
                        Toast.makeText(this, R.string.I9, Toast.LENGTH_LONG).show();
                        this.sharingScreen = false;
                        return;
                    }
                    if (AudioCaptureHub.canRestart()) {
                        requestScreenCapture();
                        return;
                    }
                    // Without a new consent request, streaming starts at once: own avatar on the
                    // disc, disc spinning, button updated and audio sent to the other members.
                    if (SessionManager.getInstance().getCurrentUser() != null) {
                        setHeadView(this.selfId, SessionManager.getInstance().getCurrentUser().getHeadIcon());
                    }
                    setDiscSpinning(true);
                    updateVoiceButton(true);
                    startVoiceStream(this.targetId);
                    DebugLogger.logEvent("synch_voice_start");
                    return;
                }
                // Stopping: updateVoiceButton sees sharingScreen already false, capture stops, the
                // listener registered under targetId is removed and the disc stops.
                updateVoiceButton(true);
                AudioCaptureHub.stopCapture();
                AudioCaptureHub.removeListener(this.targetId);
                setDiscSpinning(false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        });
        // Draws the voice button for the initial not-sharing state without a toast.
        updateVoiceButton(false);
    }

    /**
     * True when this device is the only member, which also makes it host in onRoomJoined.
     */
    private boolean isAlone() {
        return this.memberCount == 1;
    }

    private boolean isSelfHost() {
        return this.hostId == this.selfId;
    }

    /**
     * Asks the server to remove a member; the removal itself is applied later in onMemberKicked.
     */
    private void kickMember(long userId) {
        SignalingClient signalingClient = this.signalingClient;
        if (signalingClient != null) {
            signalingClient.kickMember(1, userId, this.roomId);
        }
    }

    /**
     * Downloads and decodes an SVGA gift and plays it from frame 0 in svgaView; a decode error
     * hides the view, and a malformed url is caught and printed without playing anything.
     */
    private void playSvgaGift(String url) {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(100, 100);
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    if (MusicChatPrivateActivity.this.svgaView != null) {
                        MusicChatPrivateActivity.this.svgaView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete(SVGAVideoEntity sVGAVideoEntity) {
                    if (MusicChatPrivateActivity.this.svgaView != null) {
                        MusicChatPrivateActivity.this.svgaView.setVisibility(View.VISIBLE);
                        MusicChatPrivateActivity.this.svgaView.setVideoItem(sVGAVideoEntity);
                        MusicChatPrivateActivity.this.svgaView.stepToFrame(0, true);
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Applies the camera state through UiUtils.runOnUi. Showing sets up the renderers if needed
     * and reveals only those that layoutMode displays; hiding makes both invisible.
     */
    final void setCameraVisible(final boolean z) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.cameraOn = z;
                MusicChatPrivateActivity.this.photoButton.setSelected(MusicChatPrivateActivity.this.cameraOn);
                if (z) {
                    MusicChatPrivateActivity.this.initVideoViews();
                    if (MusicChatPrivateActivity.this.layoutMode == 0) {
                        MusicChatPrivateActivity.this.remoteRenderer.setVisibility(View.VISIBLE);
                        MusicChatPrivateActivity.this.localRenderer.setVisibility(View.VISIBLE);
                        return;
                    } else if (MusicChatPrivateActivity.this.layoutMode == 1) {
                        MusicChatPrivateActivity.this.localRenderer.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        if (MusicChatPrivateActivity.this.layoutMode == 2) {
                            MusicChatPrivateActivity.this.remoteRenderer.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                MusicChatPrivateActivity.this.localRenderer.setVisibility(View.INVISIBLE);
                MusicChatPrivateActivity.this.remoteRenderer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called only when a clock-sync round succeeds; adds the join notice, the only local notice
     * flagged with reserve1 = 1.
     */
    private void sendJoinSuccessMessage() {
        addLocalMessage(getString(R.string.ic), true);
        if (isAlone()) {
            return;
        }
        isSelfHost();
    }

    /**
     * Stores a new host and refreshes the member strip so the kick buttons follow the host; a
     * repeated id changes nothing.
     */
    private void updateHost(long newHostId) {
        if (this.hostId != newHostId) {
            this.hostId = newHostId;
            this.cinemaModel.setHost(newHostId);
            emptyHook();
            this.visitorAdapter.setMembers(this.members);
        }
    }

    /**
     * Handles a successful join. A guest in a public room first sends a 104 call request, message
     * type 7025, to the owner through the chat manager, carrying the room id and the wall_id and
     * history_id extras from the intent.
     */
    private void onRoomJoined(ChatRoomModel room) {
        VideoLog.info("sloth->Music 加入房间成功");
        if (this.roomType == 0 && this.cinemaModel != null && this.cinemaModel.getOwner().getUserId() != this.selfId) {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(this.cinemaModel.getOwner().getUserId());
            msgVideoCall.setSender_id(this.selfId);
            if (this.rtcClient != null) {
                msgVideoCall.setFrelay(this.rtcClient.getBizType());
            }
            msgVideoCall.setSignal_type(104);
            msgVideoCall.setMessage_type(7025);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(1);
            msgVideoCall.setMultiRoomId(this.roomId);
            String wallId = getIntent().getStringExtra("wall_id");
            // A missing or unparsable wall_id becomes 0, and a missing history_id becomes an empty
            // string.
            msgVideoCall.setWallId(StringUtils.parseLongOrDefault(wallId, 0L));
            String historyId = getIntent().getStringExtra("history_id");
            msgVideoCall.setHistoryId(historyId != null ? historyId : "");
            msgVideoCall.setUserAuto();
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
        }
        // The member list is replaced with the server's list; a lone member becomes host, and an
        // owner with company but no movie asks for room info.
        this.members.clear();
        this.members.addAll(Arrays.asList(room.getMembers()));
        this.memberCount = this.members.size();
        this.visitorAdapter.setMembers(this.members);
        if (this.memberCount == 1) {
            if (this.cinemaModel != null) {
                this.cinemaModel.setHost(this.selfId);
            }
            this.hostId = this.selfId;
            emptyHook();
        } else if (this.cinemaModel != null && this.cinemaModel.getOwner().getUserId() == this.selfId && this.cinemaModel.getMovie() == null) {
            requestRoomInfo();
        }
        // Clock sync starts immediately, and its success later adds the join notice.
        scheduleSync(0L);
        // With four members or fewer, an audio request goes to each other member unless voice-call
        // mode is on, and the mic and speaker controls appear, plus the photo control in room type
        // 1. With five or more, only roomFull is set.
        if (this.memberCount <= 4) {
            if (!this.voiceCallMode) {
                for (RoomMemberModel member : this.members) {
                    long userId = member.getUserId();
                    if (userId != this.selfId) {
                        sendAudioRequest(userId);
                    }
                }
            }
            this.micContainer.setVisibility(View.VISIBLE);
            this.voiceModeContainer.setVisibility(View.VISIBLE);
            if (this.roomType == 1) {
                this.photoContainer.setVisibility(View.VISIBLE);
            }
            sendSystemMessage(getString(R.string.P2));
            return;
        }
        this.roomFull = true;
    }

    /**
     * Shows a chat line from another member with their name, avatar and id; the message was
     * received over signaling and is not sent again.
     */
    private void addPrivateMessage(final int i, final RoomMemberModel roomMemberModel, final String content) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.setContent(content);
                slothMsg.setMsgChatType(7001);
                slothMsg.setIsSend(0);
                slothMsg.setImgPath(roomMemberModel.getHeadIcon());
                slothMsg.setTalkerName(roomMemberModel.getUserName());
                slothMsg.setTalkerId(Long.valueOf(roomMemberModel.getUserId()));
                slothMsg.setMsgTime(System.currentTimeMillis());
                MusicChatPrivateActivity.this.msgAdapter.messages.add(slothMsg);
                MusicChatPrivateActivity.this.msgAdapter.notifyDataSetChanged();
                MusicChatPrivateActivity.this.msgList.setSelection(MusicChatPrivateActivity.this.msgList.getCount() - 1);
            }
        });
    }

    /**
     * Sends the trimmed input, or shows a toast when it is empty. The sensitive-word check runs on
     * the unfiltered text and only adds a local reminder; the filtered message has already been
     * sent by then.
     */
    private void sendTextMessage() {
        String strTrim = this.inputEdit.getEditableText().toString().trim();
        if (strTrim.isEmpty()) {
            ToastUtils.showToastMessage(getString(R.string.h9));
            return;
        }
        sendChatText(strTrim);
        this.inputEdit.setText("");
        if (this.emotionPanel.isShowing()) {
            this.emotionPanel.hide();
        }
        if (SensitiveWordChecker.getInstance().containsSensitive(strTrim)) {
            addLocalMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex), false);
        }
        this.inputPanel.setVisibility(View.GONE);
    }

    /**
     * Queues a banner with the gift url, the sender's avatar and name, and a fixed caption;
     * nothing happens without a banner view or a sender.
     */
    private void showGiftBanner(GiftDataModel giftDataModel, RoomMemberModel roomMemberModel) {
        if (this.giftView == null || roomMemberModel == null) {
            return;
        }
        this.giftView.setVisibility(View.VISIBLE);
        this.giftView.enqueueGift(new GiftQueueItem(1, giftDataModel.getGiftUrl(), roomMemberModel.getHeadIcon(), roomMemberModel.getUserName(), getResources().getString(R.string.u6)));
    }

    /**
     * Plays the SVGA file and queues a banner that uses the gift's preview image, with the gift
     * name appended to the caption.
     */
    private void showSvgaGiftBanner(GiftDataModel giftDataModel, RoomMemberModel roomMemberModel) {
        if (this.svgaView != null) {
            this.svgaView.setVisibility(View.VISIBLE);
            playSvgaGift(giftDataModel.getGiftUrl());
        }
        if (this.giftView != null && roomMemberModel != null) {
            this.giftView.setVisibility(View.VISIBLE);
            this.giftView.enqueueGift(new GiftQueueItem(1, giftDataModel.getGiftPreview(), roomMemberModel.getHeadIcon(), roomMemberModel.getUserName(), getResources().getString(R.string.u6) + giftDataModel.getName()));
        }
    }

    /**
     * Runs from handler message 1235, up to several seconds after checkP2pConnection queued it, so
     * it checks roomFull and the connected flag again. It then drops any old peer connection,
     * counts the attempt and asks the peer manager to reconnect with the current mute state.
     */
    private synchronized void reconnectMember(long userId) {
        try {
            if (roomFull) {
                Logger.log("sloth, reconnectOneMember 房间满了: " + roomFull);
                return;
            }
            if (memberConnected != null && memberConnected.containsKey(userId) && memberConnected.get(userId)) {
                Logger.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                return;
            }
            if (rtcClient == null) {
                return;
            }
            try {
                rtcClient.removePeerConnection(userId);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            Logger.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);
            increaseReconnectCount(userId);
            rtcClient.reconnectPeer(userId, true, micMuted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches phone call state so audio is restored when a call ends; ringing and off-hook are
     * only logged. From API 31 up no listener is registered, phoneStateListener stays null and
     * onDestroy has nothing to unregister.
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (Build.VERSION.SDK_INT >= 31) {
            return;
        }
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    try {
                        Logger.log("sloth,----接收到空闲");
                        AppRTCAudioManager.getInstance().restoreAudio();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    try {
                        Logger.log("sloth,----接收到来电响铃，准备挂断视频或语音电话");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    try {
                        Logger.log("sloth,----接收到通话中");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                super.onCallStateChanged(state, phoneNumber);
            }
        };
        telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Removes the fragment under the tag if present, allowing state loss so it also works after
     * onSaveInstanceState.
     */
    private void removeFragment(String tag) {
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        if (findFragmentByTag != null) {
            getSupportFragmentManager().beginTransaction().remove(findFragmentByTag).commitAllowingStateLoss();
        }
    }

    /**
     * Slides the container out and removes the fragment under the tag when the slide ends; it is
     * skipped while another transition holds the animating flag.
     */
    private void closeFragment(final String tag) {
        if (this.animating) {
            return;
        }
        this.animating = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.a);
        this.animContainer.startAnimation(loadAnimation);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MusicChatPrivateActivity.this.removeFragment(tag);
                MusicChatPrivateActivity.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Removes the member with the same id. The loop returns right after the removal, so the
     * for-each iterator is never advanced over the changed list.
     */
    private synchronized void removeMember(RoomMemberModel roomMemberModel) {
        for (RoomMemberModel member : this.members) {
            if (member.getUserId() == roomMemberModel.getUserId()) {
                this.members.remove(member);
                this.memberCount = this.members.size();
                // When only this device remains, an active video link is released and its views
                // hidden and cleared.
                if (this.memberCount == 1 && this.cameraController != null) {
                    this.cameraController.onConnectionLost();
                    this.cameraController = null;
                    setCameraVisible(false);
                    this.remoteRenderer = null;
                    this.localRenderer = null;
                }
                this.visitorAdapter.setMembers(this.members);
                sendSystemMessage("#" + roomMemberModel.getUserName() + "#" + getString(R.string.S2));
                return;
            }
        }
    }

    /**
     * Passes the speaker slider value to AacPlayer, which plays the incoming audio.
     */
    private void setVolume(int volume) {
        AacPlayer.getInstance().changeVolume(volume);
    }

    /**
     * Spins the head image like a record. The rotation animator is built on first use: 25 seconds
     * per turn, linear, repeating forever. Starting tilts discImage from -30 to -5 degrees in 200
     * ms and then starts the rotation, and does nothing while the rotation is running.
     */
    final void setDiscSpinning(boolean z) {
        if (this.discRotateAnimator == null && this.headImage != null) {
            this.discRotateAnimator = ObjectAnimator.ofFloat(this.headImage, "rotation", 0.0f, 360.0f);
            this.discRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.discRotateAnimator.setDuration(25000L);
            this.discRotateAnimator.setInterpolator(new LinearInterpolator());
        }
        if (this.animatorSet == null) {
            this.animatorSet = new AnimatorSet();
        }
        if (z) {
            if (this.discRotateAnimator != null && !this.discRotateAnimator.isRunning()) {
                if (this.discTiltAnimator == null) {
                    this.discTiltAnimator = ObjectAnimator.ofFloat(this.discImage, "rotation", -30.0f, -5.0f);
                    this.discTiltAnimator.setDuration(200L);
                    this.discTiltAnimator.setRepeatMode(ValueAnimator.RESTART);
                    this.discTiltAnimator.setRepeatCount(0);
                    this.discTiltAnimator.setInterpolator(new LinearInterpolator());
                }
                this.animatorSet.play(this.discTiltAnimator).before(this.discRotateAnimator);
                this.animatorSet.start();
                this.discSpinning = true;
            }
            return;
        }
        // Stopping reverses and then ends the tilt, leaving discImage at its start angle.
        if (this.discTiltAnimator != null) {
            this.discTiltAnimator.reverse();
            this.discTiltAnimator.end();
        }
        if (this.discRotateAnimator != null && this.discRotateAnimator.isRunning()) {
            this.discRotateAnimator.cancel();
            // The rotation is re-based on the current angle, so the next start continues from
            // there. Example: stopped at 90 degrees, the values become 90 to 450.
            float fFloatValue = (Float) this.discRotateAnimator.getAnimatedValue();
            this.discRotateAnimator.setFloatValues(fFloatValue, 360.0f + fFloatValue);
        }
        this.discSpinning = false;
    }

    /**
     * Asks one member for an audio link with signal 104 and no rtc_type. The member answers with
     * 105 through sendAudioResponse, and an agreeing answer leads to addPeerConnection in
     * onVideoCall.
     */
    private void sendAudioRequest(long userId) {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(104);
        msgVideoCall.setSender_id(this.selfId);
        msgVideoCall.setReceiver_id(userId);
        if (this.rtcClient != null) {
            msgVideoCall.setFrelay(this.rtcClient.getBizType());
        }
        msgVideoCall.setType(9071);
        msgVideoCall.setBusiness_type(1);
        VideoLog.info("sloth->Music sendAudioRequest userId:" + userId);
        this.signalingClient.sendRtcSignal(1, this.roomId, userId, msgVideoCall);
    }

    /**
     * Answers an audio request, passing the requester's relay settings back, and returns the uuid
     * of the reply, which onVideoCall stores with the participant info.
     */
    private String sendAudioResponse(long userId, boolean agree, int frelay, String relay) {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(105);
        msgVideoCall.setSender_id(this.selfId);
        msgVideoCall.setIs_agree(agree ? 1 : 0);
        msgVideoCall.setReceiver_id(userId);
        msgVideoCall.setType(9071);
        msgVideoCall.setBusiness_type(1);
        msgVideoCall.setFrelay(frelay);
        msgVideoCall.setRelay(relay);
        VideoLog.info("sloth->Music sendAudioResponse userId:" + userId);
        this.signalingClient.sendRtcSignal(1, this.roomId, userId, msgVideoCall);
        return msgVideoCall.getUuid();
    }

    /**
     * Video requests and responses use the same signal types as audio, 104 and 105, but set
     * rtc_type 3 and are always addressed to callUserId.
     */
    private void sendVideoRequest() {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(104);
        msgVideoCall.setRtc_type(3);
        msgVideoCall.setSender_id(this.selfId);
        msgVideoCall.setReceiver_id(this.callUserId);
        msgVideoCall.setType(9071);
        msgVideoCall.setBusiness_type(1);
        this.signalingClient.sendRtcSignal(1, this.roomId, this.callUserId, msgVideoCall);
    }

    final void sendVideoResponse(boolean z) {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(105);
        msgVideoCall.setRtc_type(3);
        msgVideoCall.setSender_id(this.selfId);
        msgVideoCall.setIs_agree(z ? 1 : 0);
        msgVideoCall.setReceiver_id(this.callUserId);
        msgVideoCall.setType(9071);
        msgVideoCall.setBusiness_type(1);
        this.signalingClient.sendRtcSignal(1, this.roomId, this.callUserId, msgVideoCall);
    }

    /**
     * Sends a room command with a map holding the id and content; sendChatText uses type 11011 for
     * chat.
     */
    private void sendCinemaMessage(int type, long msgId, String content) {
        if (this.signalingClient != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", msgId);
            map.put("content", content);
            this.signalingClient.sendCommand(type, 1, this.roomId, 0L, map);
        }
    }

    /**
     * Sends one clock-sync request, now or after the given delay. localTime is stamped inside the
     * runnable, right before syncTime, so the offset is measured from the actual send rather than
     * from scheduling. Without a signaling client nothing is sent and the sync chain stops.
     */
    private void scheduleSync(final long scheduleMs) {
        if (this.signalingClient == null) {
            return;
        }
        if (scheduleMs > 0) {
            UiUtils.runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicChatPrivateActivity.this.localTime = System.currentTimeMillis();
                    MusicChatPrivateActivity.this.signalingClient.syncTime(1, MusicChatPrivateActivity.this.roomId);
                }
            }, scheduleMs);
        } else {
            UiUtils.runOnUiNow(new Runnable() {
                @Override
                public void run() {
                    MusicChatPrivateActivity.this.localTime = System.currentTimeMillis();
                    MusicChatPrivateActivity.this.signalingClient.syncTime(1, MusicChatPrivateActivity.this.roomId);
                }
            });
        }
    }

    /**
     * Adds a member unless one with the same id is present, records the join time used by
     * checkP2pConnection's 10-second wait, refreshes the strip and adds a join notice.
     */
    private synchronized void addMember(RoomMemberModel roomMemberModel) {
        for (RoomMemberModel member : this.members) {
            if (member.getUserId() == roomMemberModel.getUserId()) {
                return;
            }
        }
        this.lastJoinTimes.put(roomMemberModel.getUserId(), System.currentTimeMillis());
        this.members.add(roomMemberModel);
        this.memberCount = this.members.size();
        this.visitorAdapter.setMembers(this.members);
        sendSystemMessage(getString(R.string.Q2) + "#" + roomMemberModel.getUserName() + "#" + getString(R.string.R2));
    }

    /**
     * Sends the filtered text. The local copy uses isSend 1, which makes MessageAdapter choose the
     * sent-message layout, and carries the current msgId, which is sent with the command and then
     * incremented. Without a logged-in user only a toast is shown.
     */
    private void sendChatText(final String text) {
        String strFilter = TextFilter.getInstance().filter(text);
        final SlothMsg slothMsg = new SlothMsg();
        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            UiUtils.showToastRes(R.string.Al);
            return;
        }
        MsgText msgText = new MsgText();
        msgText.setSender_id(SlothChat.getInstance().getUserId());
        msgText.setContent(strFilter);
        slothMsg.setId(this.msgId);
        slothMsg.setTalkerName(currentUser.getNickname());
        slothMsg.setTalkerId(Long.valueOf(currentUser.getUserId()));
        slothMsg.setMsgStatus(0);
        slothMsg.allotBody(msgText);
        slothMsg.setIsSend(1);
        slothMsg.setImgPath(currentUser.getHeadIcon());
        slothMsg.setMsgTime(System.currentTimeMillis());
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.msgAdapter.messages.add(slothMsg);
                MusicChatPrivateActivity.this.msgAdapter.notifyDataSetChanged();
                MusicChatPrivateActivity.this.msgList.setSelection(MusicChatPrivateActivity.this.msgList.getCount() - 1);
            }
        });
        sendCinemaMessage(11011, this.msgId++, strFilter);
    }

    /**
     * For commands above code 10000 it logs the command's clock next to this device's estimate of
     * server time, showing how far the two differ.
     */
    @Override
    public void onMemberChanged(int code, int command, long clock, RoomMemberModel roomMemberModel, HashMap map) {
        if (code > 10000) {
            long serverNow = toServerTime(System.currentTimeMillis());
            Log.d("sloth->Music ", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d", new Object[]{Integer.valueOf(code), Long.valueOf(clock), Long.valueOf(serverNow), Long.valueOf(serverNow - clock)}));
            if (this.canJoin) {
                CinemaOrderModel cinemaOrderModel = (CinemaOrderModel) map.get("order");
            }
        }
    }

    @Override
    public void onRoomAck(int i, int i2, int i3, long j2) {
    }

    /**
     * Shows a gift sent by someone else: a notice naming sender, recipient and gift, falling back
     * to a fixed name when the recipient has none, plus the gift effect.
     */
    @Override
    public void onGiftReceived(int i, final RoomMemberModel member, final GiftDataModel model) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth, 收到有人送礼物消息，member: " + member + " model: " + model);
                if (member != null && model != null) {
                    String string = MusicChatPrivateActivity.this.getString(R.string.C2);
                    if (model.getSend_to() != null && StringUtils.isNotEmpty(model.getSend_to().getUserName())) {
                        string = model.getSend_to().getUserName();
                    }
                    MusicChatPrivateActivity.this.sendSystemMessage(String.format(MusicChatPrivateActivity.this.getString(R.string.D2), member.getUserName(), string, model.getName()));
                    MusicChatPrivateActivity.this.showGiftEffect(model, member);
                }
            }
        });
    }

    /**
     * Each heartbeat time from the signaling client is treated as a clock-sync reply.
     */
    @Override
    public void onHeartbeat(long time) {
        onSyncSample(time);
    }

    /**
     * Builds the tutorial dialog once, with a title, four lines and a button that opens the
     * tutorial web page, and reuses it on later calls.
     */
    public void showCourseDialog() {
        DebugLogger.logEvent("music_click_course");
        if (this.courseDialog == null) {
            this.courseDialog = new TutorialDialog(this);
            this.courseDialog.setTitle(R.string.zc);
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(R.string.Ac));
            list.add(getString(R.string.jc));
            list.add(getString(R.string.kc));
            list.add(getString(R.string.lc));
            this.courseDialog.setItems(list);
            this.courseDialog.setPositiveText(R.string.ba);
            this.courseDialog.setNegativeListener((dialog, i) -> dialog.dismiss());
            this.courseDialog.setPositiveListener((dialog, i) -> IntentLauncher.startWebSimple(MusicChatPrivateActivity.this, AppConfig.musicTutorialUrl));
        }
        this.courseDialog.show();
    }

    /**
     * Only updates with bType 1 are turned into a join error toast.
     */
    @Override
    public void onRoomUpdate(int code, int event, int bType, long j2) {
        if (bType == 1) {
            showJoinError(event, code);
        }
    }

    /**
     * Registers for captured audio under targetId and sends each chunk to every member except this
     * device. The id list is rebuilt for each chunk, so joins and leaves apply at once, and
     * nothing is sent while no other member is present.
     */
    public void startVoiceStream(final long targetId) {
        AudioCaptureHub.addListener(targetId, new AudioCaptureHub.AudioDataListener() {
            @Override
            public void onAudioData(byte[] data, int length) {
                Logger.log("sloth......onBinaryData....准备发送的二进制数据...size: " + length);
                if (MusicChatPrivateActivity.this.rtcClient != null) {
                    List<Long> temp = new ArrayList<>();
                    for (RoomMemberModel roomMemberModel : MusicChatPrivateActivity.this.members) {
                        temp.add(Long.valueOf(roomMemberModel.getUserId()));
                    }
                    temp.remove(Long.valueOf(MusicChatPrivateActivity.this.selfId));
                    if (StringUtils.isNotEmptyCollection(temp)) {
                        MusicChatPrivateActivity.this.rtcClient.broadcastData(temp, data);
                    }
                }
            }

            @Override
            public void onStop() {
            }
        });
    }

    @Override
    public void onRoomMessage(int bType, String content) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onGiftSent(int i, int i2, RoomMemberModel member, GiftDataModel model) {
    }

    /**
     * Copies a message's text to the clipboard when action is 1; any failure, such as an invalid
     * position, shows the failure toast instead.
     */
    public void copyMessage(int position, int action) {
        if (action == 1) {
            try {
                SlothMsg item = this.msgAdapter.getItem(position);
                ((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", item.getContent()));
                ToastUtils.showToast(R.string.r5);
            } catch (Exception e2) {
                ToastUtils.showToast(R.string.q5);
            }
        }
    }

    /**
     * Parses data-channel text as JSON. Types from 10001 to 10999 ending in 3, such as 10013 but
     * not 10011, are read as an order, and a missing user id is filled from the nested user
     * object.
     */
    @Override
    public void onSignalingMessage(String dataMsg) {
        VideoLog.debug("sloth-->ptp Cinema dataChannel onMsgFromDataChannel:" + dataMsg);
        if (!StringUtils.isEmpty(dataMsg)) {
            JSONObject jsonObj = JSON.parseObject(dataMsg);
            int type = jsonObj.getIntValue("type");
            if (type > 10000 && type < 11000 && type % 10 == 3) {
                CinemaOrderModel order = JSON.parseObject(dataMsg, CinemaOrderModel.class);
                if (order.getUserId() == 0) {
                    order.setUserId(jsonObj.getObject("user", RoomMemberModel.class).getUserId());
                }
            }
        }
    }

    /**
     * Handles one chunk of audio from a peer: records when audio last arrived, also in
     * AudioCaptureHub.lastStartTime, and decodes the chunk with AacPlayer.
     */
    @Override
    public void onBinaryMessage(final long uid, byte[] data) {
        try {
            this.audioReceived = true;
            long now = System.currentTimeMillis();
            this.lastAudioTime = now;
            AudioCaptureHub.lastStartTime = now;
            // The disc switches to the speaker's avatar when it is not spinning or shows another
            // user, checked at most every 400 ms; a sender not in members, or one without an icon,
            // leaves the disc unchanged.
            if ((!this.discSpinning || this.headId != uid) && now - this.lastAvatarCheck > 400) {
                this.lastAvatarCheck = System.currentTimeMillis();
                String currentMemberIcon = null;
                Iterator<RoomMemberModel> it = this.members.iterator();
                while (it.hasNext()) {
                    RoomMemberModel member = it.next();
                    if (member != null && uid == member.getUserId()) {
                        currentMemberIcon = member.getHeadIcon();
                        break;
                    }
                }
                Logger.log("sloth....new avatar: " + currentMemberIcon);
                if (StringUtils.isNotEmpty(currentMemberIcon)) {
                    final String icon = currentMemberIcon;
                    UiUtils.runOnUi(() -> {
                        setHeadView(uid, icon);
                        setDiscSpinning(true);
                    });
                }
            }
            AacPlayer.getInstance().decode(data, 0, data.length);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Limits the video capture error toast to once per 6000 ms, while logging the event every
     * time.
     */
    @Override
    public void onVideoCaptureError() {
        if (System.currentTimeMillis() - this.lastVideoErrorTime > 6000) {
            UiUtils.showToastRes(R.string.fl);
            this.lastVideoErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_video_error");
    }

    @Override
    public void onRemoteAudioState(long userId, boolean state) {
        setMicState(userId, state);
    }

    /**
     * Being kicked shows a toast and closes the room; anyone else kicked is removed from the list.
     */
    @Override
    public void onMemberKicked(int i, final RoomMemberModel roomMemberModel) {
        UiUtils.runOnUi(() -> {
            if (roomMemberModel.getUserId() == this.selfId) {
                ToastUtils.showToast(R.string.wp);
                finish();
                return;
            }
            removeMember(roomMemberModel);
        });
    }

    /**
     * Reports the signaling server status despite its name; when the server is up, it logs in with
     * this user's id and chat cookie.
     */
    @Override
    public void setSpeakerOn(boolean z) {
        Logger.log("sloth, WS server status: " + z);
        if (z && this.signalingClient != null) {
            this.signalingClient.login(this.selfId, SlothChat.getInstance().getCookie());
        }
    }

    /**
     * Shares its 6000 ms toast window with onAudioRecordError through lastRecordErrorTime.
     */
    @Override
    public void onAudioError() {
        if (System.currentTimeMillis() - this.lastRecordErrorTime > 6000) {
            UiUtils.showToastRes(R.string.dl);
            this.lastRecordErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_audio_error");
    }

    /**
     * Runs after login: it requests room info for a known room, which leads to the join, and
     * resets all reconnect counts.
     */
    @Override
    public void onHangUp() {
        VideoLog.debug("sloth->Music  onLogin roomId:" + this.roomId);
        if (this.roomId > 0 && this.signalingClient != null) {
            this.signalingClient.getRoomInfo(1, this.roomId);
        }
        clearReconnectInfo();
    }

    @Override
    public void onMemberMessage(int event, int bType, RoomMemberModel roomMemberModel, String content) {
        addPrivateMessage(event, roomMemberModel, content);
    }

    /**
     * Asks for confirmation before kicking; the host cannot be kicked and the call returns without
     * a dialog.
     */
    public void confirmKick(final RoomMemberModel member) {
        if (member.getUserId() == this.hostId) {
            return;
        }
        DialogHelper.showOptionalCancelDialog(this, R.string.U4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MusicChatPrivateActivity.this.kickMember(member.getUserId());
            }
        }, true);
    }

    @Override
    public void onPanelHide() {
        hideMusicPanelAnimated();
    }

    /**
     * Handles a peer link report. A connect stores the connection's uuid; a disconnect whose uuid
     * differs from the stored one comes from an older connection and is ignored. Example: the
     * stored uuid is u2 and a late disconnect for u1 arrives, so nothing changes.
     */
    @Override
    public synchronized void onPeerError(final long userId, final boolean connected, String connectionUuid) {
        VideoLog.info("sloth->Music onUserConnectionStatus userId:" + userId + " connect:" + connected + " connectionUUID: " + connectionUuid);
        if (connected) {
            this.connectionUuids.put(userId, connectionUuid);
        } else {
            try {
                if (this.connectionUuids != null && this.connectionUuids.containsKey(userId)) {
                    String storedUuid = this.connectionUuids.get(userId);
                    if (storedUuid != null && !storedUuid.equals(connectionUuid)) {
                        VideoLog.info("sloth->Music onUserConnectionStatus userId:" + userId + " 需要释放的连接已经过期了currentClientID :" + storedUuid + " connectionUUID: " + connectionUuid);
                        return;
                    }
                    this.connectionUuids.remove(Long.valueOf(userId));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // A connect clears the reconnect count and applies the current mute, speaker and mic
        // volume settings to the peer manager.
        this.memberConnected.put(userId, connected);
        if (connected) {
            clearOneReconnectInfo(userId);
            if (this.rtcClient != null) {
                this.rtcClient.setAudioMute(this.micMuted);
                this.rtcClient.setRemoteAudioEnabled(this.speakerOn);
                this.rtcClient.setMicVolume(this.micVolume);
            }
        }
        if (this.connectionListener != null) {
            this.connectionListener.onConnectionStatusChanged(userId, connected);
        }
        // The strip is refreshed so the mic icon follows the new state, and a real disconnect also
        // drops the peer connection.
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.visitorAdapter.notifyDataSetChanged();
                if (!connected && MusicChatPrivateActivity.this.rtcClient != null) {
                    MusicChatPrivateActivity.this.rtcClient.removePeerConnection(userId);
                }
            }
        });
    }

    @Override
    protected int myLayoutId() {
        return R.layout.T;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * Host changes arrive from signaling and are applied through UiUtils.runOnUi.
     */
    @Override
    public void onHostChanged(int i, final long id) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.updateHost(id);
            }
        });
    }

    /**
     * Completes the capture consent started by requestScreenCapture. With data, capture starts and
     * streaming begins as in the voice button handler; without data consent was refused and
     * sharingScreen goes back to false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            UiUtils.runOnUi(() -> {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (data != null) {
                        AudioCaptureHub.startCapture(data);
                        updateVoiceButton(true);
                        startVoiceStream(this.targetId);
                        DebugLogger.logEvent("synch_voice_start");
                        if (SessionManager.getInstance().getCurrentUser() != null) {
                            setHeadView(this.selfId, SessionManager.getInstance().getCurrentUser().getHeadIcon());
                        }
                        setDiscSpinning(true);
                        return;
                    }
                    this.sharingScreen = false;
                }
            });
        }
    }

    /**
     * Back handling in order: close the gift or member panel, hide the music panel, close the
     * emoji panel, confirm leaving when two or more members are present, otherwise exit at once.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
                closeFragment(FRAGMENT_TAG);
                return;
            }
            Fragment musicFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MUSIC);
            if (musicFragment != null && musicFragment.isVisible()) {
                hideMusicPanelAnimated();
                return;
            }
            if (hideEmotionIfShown()) {
                return;
            }
            if (this.members != null && this.members.size() >= 2) {
                final MessageDialog2 dialog = new MessageDialog2(this);
                dialog.setTitle(R.string.mc);
                dialog.setMessage(R.string.nc);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setPositiveButton(R.string.oc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MusicChatPrivateActivity.this.removeHiddenMusicFragment();
                        MusicChatPrivateActivity.this.finish();
                    }
                });
                dialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
                return;
            }
            removeHiddenMusicFragment();
            finish();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Routes taps on the bottom-bar controls by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The mic toggle works only with a peer manager, which voice-call mode never creates.
        if (id == R.id.t3) {
            if (this.rtcClient != null) {
                this.micMuted = !this.micMuted;
                this.micModeButton.setSelected(!this.micMuted);
                this.micLabel.setText(!this.micMuted ? R.string.y1 : R.string.x1);
                this.rtcClient.setAudioMute(this.micMuted);
                DebugLogger.logEvent("cinema_set_micro_mode");
            }
            return;
        }
        if (id == R.id.I2) {
            DebugLogger.logEvent("cinema_click_photo_btn");
            // With the camera on, the controller's media is disabled and the views hidden, but the
            // link stays up for a later re-enable.
            if (this.cameraOn) {
                this.cameraController.disableMedia();
                setCameraVisible(false);
                return;
            }
            // The video partner is set only in a two-person room; any other size clears it and
            // shows a toast.
            if (this.members.size() == 2) {
                // The other member of a two-person room becomes the video call partner
                for (RoomMemberModel roomMemberModel : this.members) {
                    if (roomMemberModel.getUserId() != this.selfId) {
                        this.callUserId = roomMemberModel.getUserId();
                        break;
                    }
                }
            } else {
                this.callUserId = 0L;
            }
            if (this.callUserId == 0) {
                ToastUtils.showToast(R.string.v2);
                return;
            }
            // With no controller yet, VIP users grant camera permission and send a video request,
            // and the controller is only created when the partner agrees in onVideoCall; others
            // see the VIP dialog.
            if (this.cameraController == null) {
                if (SessionManager.getInstance().isVip()) {
                    XXPermissions.with(this).permission("android.permission.CAMERA").interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List list, boolean z) {
                        }

                        @Override
                        public void onGranted(List list, boolean z) {
                            MusicChatPrivateActivity.this.sendVideoRequest();
                            UiUtils.showToastRes(R.string.w2);
                        }
                    });
                    return;
                }
                DialogHelper.showVipDialog(this, getString(R.string.F0));
                return;
            }
            // An existing controller is re-enabled and its views shown again.
            this.cameraController.enableMedia();
            setCameraVisible(true);
            return;
        }
        // The speaker toggle also needs the peer manager; it turns remote audio on or off for
        // every link.
        if (id == R.id.h4) {
            if (this.rtcClient != null) {
                this.speakerOn = !this.speakerOn;
                this.voiceModeButton.setSelected(this.speakerOn);
                this.voiceModeLabel.setText(this.speakerOn ? R.string.K3 : R.string.J3);
                this.rtcClient.setRemoteAudioEnabled(this.speakerOn);
                DebugLogger.logEvent("cinema_set_voice_mode");
            }
            return;
        }
        if (id == R.id.l3) {
            DebugLogger.logEvent("cinema_click_gift_btn");
            showGiftPanel();
            return;
        }
        // Either of the two input entries opens the input panel, scrolls to the newest message and
        // clicks the text field.
        if (id == R.id.b4 || id == R.id.P2) {
            this.inputPanel.setVisibility(View.VISIBLE);
            this.msgList.setSelection(this.msgList.getCount() - 1);
            this.inputEdit.callOnClick();
            return;
        }
        if (id == R.id.e3) {
            sendTextMessage();
            DebugLogger.logEvent("cinema_click_send_msg");
            return;
        }
        if (id == R.id.C4) {
            DebugLogger.logEvent("cinema_click_volume");
            if (this.volumePanel != null) {
                // Visibility 0 is View.VISIBLE; the two volume panels open and close together.
                if (this.volumePanel.getVisibility() == 0) {
                    this.volumePanel.setVisibility(View.GONE);
                    if (this.speakerVolumePanel != null) {
                        this.speakerVolumePanel.setVisibility(View.GONE);
                    }
                    return;
                }
                this.volumePanel.setVisibility(View.VISIBLE);
                if (this.speakerVolumePanel != null) {
                    this.speakerVolumePanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets up the room. Views come first, then the room type and target from the intent; a private
     * room without a target shows a toast and closes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
        AppRTCAudioManager.getInstance().setActive(true);
        this.roomType = getIntent().getIntExtra("type", 0);
        this.targetId = getIntent().getLongExtra("target_id", 0L);
        if (this.roomType > 0 && this.targetId <= 0) {
            UiUtils.showToastRes(R.string.Al);
            finish();
            return;
        }
        emptyHook();
        try {
            // A failing settings read leaves voiceCallMode false, so the peer manager is still
            // built.
            this.voiceCallMode = ImDbOpera.getInstance().getBooleaSetting("music_voice", 1) != 1;
        } catch (Exception e2) {
        }
        if (!this.voiceCallMode) {
            initRtcClient();
        }
        // A public room connects signaling at once with the room_id extra; a private room resolves
        // its id through MusicFavorites with a RoomIdListener first.
        if (this.roomType == 0) {
            this.roomId = getIntent().getLongExtra("room_id", 0L);
            initSignaling();
            DebugLogger.logEvent("music_start_public");
        } else {
            MusicFavorites.getRoomId(this.roomType, this.targetId, new RoomIdListener(this));
            DebugLogger.logEvent("music_start_private");
        }
        ScreenShareController.getInstance().dismissOverlay();
        listenPhoneState();
        if (!this.voiceCallMode) {
            startReconnectTimer();
        }
        if (SessionManager.getInstance().getCurrentUser() != null) {
            setHeadView(this.selfId, SessionManager.getInstance().getCurrentUser().getHeadIcon());
        }
        VoiceCallService.startCall(this);
    }

    /**
     * Tears the room down. Each step has its own try so one failure does not skip the rest; the
     * room is left through signaling before the peer manager is disposed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (this.cameraController != null) {
                this.cameraController.onConnectionLost();
                this.cameraController = null;
                setCameraVisible(false);
                this.remoteRenderer = null;
                this.localRenderer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.newbieTask != null) {
                UiUtils.removeFromUi(this.newbieTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The timer is cancelled and all queued handler messages removed, so no check or
            // reconnect runs after destroy.
            if (this.reconnectTimer != null) {
                this.reconnectTimer.cancel();
                this.reconnectTimer = null;
            }
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.signalingClient != null) {
                this.signalingClient.leaveRoom(1, this.selfId, this.roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.rtcClient != null) {
                this.rtcClient.disposeAll();
                this.rtcClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelAnimations();
        try {
            if (this.sharingScreen) {
                AudioCaptureHub.stopCapture();
                AudioCaptureHub.removeListener(this.targetId);
                this.sharingScreen = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.phoneStateListener != null) {
                ((TelephonyManager) getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                this.phoneStateListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoiceCallService.stopCall(this);
        super.onDestroy();
    }

    /**
     * Code 0 means the join succeeded, and handling plus welcome notices run through
     * UiUtils.runOnUi. Code 1016 adds a notice, clears canJoin and hides the member strip and
     * bottom bar; other codes are only logged.
     */
    @Override
    public void onJoinInOut(int code, int type, final ChatRoomModel room) {
        VideoLog.info("sloth->Music onJoinInOut code:" + code + "  bType: " + type + " room: " + room);
        if (code == 0) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    MusicChatPrivateActivity.this.onRoomJoined(room);
                    MusicChatPrivateActivity.this.sendWelcomeMessages();
                }
            });
            return;
        }
        if (code == 1016) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    MusicChatPrivateActivity.this.sendSystemMessage(MusicChatPrivateActivity.this.getString(R.string.Je));
                    MusicChatPrivateActivity.this.canJoin = false;
                    MusicChatPrivateActivity.this.visitorList.setVisibility(View.GONE);
                    MusicChatPrivateActivity.this.bottomBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is resumed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRoomCreated(int i, int i2, ChatRoomModel room) {
    }

    /**
     * On success the room is kept as a CinemaModel, its host stored and the room joined with the
     * received bType; a null room stops there, and a failure code shows a toast.
     */
    @Override
    public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
        VideoLog.info("sloth->Music onRoomInfoGot room: " + room + " code: " + code);
        if (code == 0) {
            this.cinemaModel = (CinemaModel) room;
            if (this.cinemaModel != null) {
                UiUtils.runOnUi(() -> this.cinemaModel.getOwner().getUserId());
                this.hostId = this.cinemaModel.getHost();
                if (this.signalingClient != null) {
                    this.signalingClient.joinRoom(bType, this.selfId, this.roomId, true);
                }
            }
            return;
        }
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.r6);
            }
        });
    }

    /**
     * Reports the user's link as down to connectionListener when one is set.
     */
    @Override
    public void onPeerConnected(long userId) {
        VideoLog.info("sloth->Music onUserConnectionError userId:" + userId);
        if (this.connectionListener != null) {
            this.connectionListener.onConnectionStatusChanged(userId, false);
        }
    }

    /**
     * Stores the room permission and shows one toast for 0 and another for any other value.
     */
    @Override
    public void onPermissionChanged(int bType, final int permission) {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                MusicChatPrivateActivity.this.cinemaModel.setPermission(permission);
                ToastUtils.showToast(permission == 0 ? R.string.O3 : R.string.Zc);
            }
        });
    }

    /**
     * Dispatches an RTC signal from a member. Types 100, 101 and 102 carry offer, answer and
     * candidate; messages with rtc_type 3 go to the video controller, all others to the audio peer
     * manager keyed by sender id.
     */
    @Override
    public void onVideoCall(int i, final RoomMemberModel roomMemberModel, final MsgVideoCall msgVideoCall) {
        if (!this.voiceEnabled) {
            VideoLog.error("sloth->Music  收到rtc信令，但用户关闭语音。 userId:" + roomMemberModel.getUserId());
            return;
        }
        switch (msgVideoCall.getSignal_type()) {
            case 100: {
                // An offer without a video controller is dropped, since the controller only exists
                // once the video request was agreed.
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msgVideoCall.getContent());
                VideoLog.info("sloth->Music on OFFER userId:" + roomMemberModel.getUserId());
                if (msgVideoCall.getRtc_type() == 3) {
                    if (this.cameraController != null) {
                        VideoLog.info("cinema camera on OFFER");
                        this.cameraController.onRemoteSdp(sessionDescription, true, 3);
                    }
                    return;
                }
                if (this.rtcClient != null) {
                    this.rtcClient.setRemoteDescription(msgVideoCall.getSender_id(), sessionDescription);
                }
                return;
            }
            case 101: {
                SessionDescription sessionDescription2 = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), msgVideoCall.getContent());
                VideoLog.info("sloth->Music on ANSWER userId:" + roomMemberModel.getUserId());
                if (msgVideoCall.getRtc_type() == 3) {
                    if (this.cameraController != null) {
                        VideoLog.info("cinema camera on ANSWER");
                        this.cameraController.onRemoteSdp(sessionDescription2, false, 3);
                    }
                    return;
                }
                if (this.rtcClient != null) {
                    this.rtcClient.setRemoteDescription(msgVideoCall.getSender_id(), sessionDescription2);
                }
                return;
            }
            case 102: {
                // Candidates are rebuilt only when sdp, sdpMid and sdpMLineIndex are all present;
                // anything else is ignored.
                JSONObject jSONObjectParseObject = JSON.parseObject(msgVideoCall.getContent());
                if (jSONObjectParseObject != null && jSONObjectParseObject.containsKey("sdp") && jSONObjectParseObject.containsKey("sdpMid") && jSONObjectParseObject.containsKey("sdpMLineIndex")) {
                    IceCandidate iceCandidate = new IceCandidate(jSONObjectParseObject.getString("sdpMid"), jSONObjectParseObject.getIntValue("sdpMLineIndex"), jSONObjectParseObject.getString("sdp"));
                    VideoLog.info("sloth->Music on CANDIDATE userId:" + roomMemberModel.getUserId());
                    if (msgVideoCall.getRtc_type() == 3) {
                        if (this.cameraController != null) {
                            VideoLog.info("cinema camera on CANDIDATE");
                            this.cameraController.sendIceCandidate(iceCandidate, 3);
                        }
                        return;
                    }
                    if (this.rtcClient != null) {
                        this.rtcClient.addRemoteIceCandidate(msgVideoCall.getSender_id(), iceCandidate);
                    }
                }
                return;
            }
            case 103:
                // Type 103 marks the member's link as down and refreshes that member on the UI.
                this.memberConnected.put(roomMemberModel.getUserId(), Boolean.FALSE);
                UiUtils.runOnUi(new MemberUpdateRunnable(this, roomMemberModel));
                return;
            case 104:
                // A video request opens a prompt; an audio request is answered right away, and
                // since voiceEnabled is true at this point the answer agrees, with the relay
                // settings and reply uuid stored for the link to come.
                if (msgVideoCall.getRtc_type() == 3) {
                    UiUtils.runOnUi(new VideoCallPromptRunnable(this, msgVideoCall));
                    return;
                }
                VideoLog.info("sloth->Music on REQUEST userId:" + roomMemberModel.getUserId());
                try {
                    String strSendAudioResponse = sendAudioResponse(roomMemberModel.getUserId(), this.voiceEnabled, msgVideoCall.getFrelay(), msgVideoCall.getRelay());
                    if (this.rtcClient != null) {
                        VideoLog.info("sloth->Music on REQUEST userId:" + roomMemberModel.getUserId() + " frelay: " + msgVideoCall.getFrelay() + " relay: " + msgVideoCall.getRelay());
                        this.rtcClient.storeParticipantInfo(roomMemberModel.getUserId(), msgVideoCall.getFrelay(), msgVideoCall.getRelay(), strSendAudioResponse);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
            case 105:
                VideoLog.info("sloth->Music sloth on RESPONSE userId:" + roomMemberModel.getUserId());
                // An agreed video response starts the controller and shows the video; a refusal
                // shows a toast.
                if (msgVideoCall.getRtc_type() == 3) {
                    if (msgVideoCall.getIs_agree() == 1) {
                        this.cameraOn = true;
                        this.photoButton.setSelected(true);
                        initCameraController(true);
                        setCameraVisible(true);
                        return;
                    }
                    UiUtils.showToastRes(R.string.x2);
                    return;
                }
                if (msgVideoCall.getIs_agree() == 1 && this.rtcClient != null) {
                    VideoLog.info("sloth->Music on RESPONSE userId:" + roomMemberModel.getUserId() + " frelay: " + msgVideoCall.getFrelay() + " relay: " + msgVideoCall.getRelay());
                    // The first responses are delayed so the peer connections are not set up at the same moment
                    if (this.firstResponse || System.currentTimeMillis() - this.responseTime < 500) {
                        this.firstResponse = false;
                        if (this.responseTime <= 0) {
                            this.responseTime = System.currentTimeMillis();
                        }
                        UiUtils.runOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicChatPrivateActivity.this.rtcClient.addPeerConnection(roomMemberModel.getUserId(), true, MusicChatPrivateActivity.this.micMuted, msgVideoCall.getFrelay(), msgVideoCall.getRelay(), msgVideoCall.getUuid());
                            }
                        }, 500L);
                        return;
                    }
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            MusicChatPrivateActivity.this.rtcClient.addPeerConnection(roomMemberModel.getUserId(), true, MusicChatPrivateActivity.this.micMuted, msgVideoCall.getFrelay(), msgVideoCall.getRelay(), msgVideoCall.getUuid());
                        }
                    });
                }
                return;
            default:
                return;
        }
    }

    /**
     * Member join and leave events run through UiUtils.runOnUi; a leave also drops that member's
     * peer connection.
     */
    @Override
    public void onMemberInOut(int i, final RoomMemberModel roomMemberModel, long j2, final boolean joined, boolean z2) {
        if (roomMemberModel == null) {
            return;
        }
        VideoLog.info("sloth->Music onSomeoneInOut:" + joined + "  id:" + roomMemberModel.getUserId());
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (joined) {
                    MusicChatPrivateActivity.this.addMember(roomMemberModel);
                } else {
                    MusicChatPrivateActivity.this.removeMember(roomMemberModel);
                }
                if (!joined && MusicChatPrivateActivity.this.rtcClient != null) {
                    MusicChatPrivateActivity.this.rtcClient.removePeerConnection(roomMemberModel.getUserId());
                }
            }
        });
    }

    /**
     * Limits the factory error toast to once per 6000 ms; the event is logged every time.
     */
    @Override
    public void onFactoryError() {
        if (System.currentTimeMillis() - this.lastFactoryErrorTime > 6000) {
            UiUtils.showToastRes(R.string.el);
            this.lastFactoryErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_factory_error");
    }

    @Override
    public void onAudioRecordError() {
        if (System.currentTimeMillis() - this.lastRecordErrorTime > 6000) {
            UiUtils.showToastRes(R.string.dl);
            this.lastRecordErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_record_error");
    }

    @Override
    public void onAudioToggled(int status) {
    }

    /**
     * Shows members as a horizontal avatar strip with a mic icon for each connected link and a
     * kick button for the room owner.
     */
    public class VisitorAdapter extends RecyclerView.Adapter {
        private List<RoomMemberModel> members = new ArrayList<>();

        public void bindVisitor(VisitorHolder holder, int i) {
            if (i <= this.members.size() - 1) {
                final RoomMemberModel member = this.members.get(i);
                if (member != null) {
                    // A member without an entry in memberConnected counts as not connected and
                    // gets no mic icon.
                    boolean connected = MusicChatPrivateActivity.this.memberConnected.containsKey(Long.valueOf(member.getUserId()))
                            ? MusicChatPrivateActivity.this.memberConnected.get(Long.valueOf(member.getUserId())).booleanValue() : false;
                    holder.micIcon.setVisibility(connected ? View.VISIBLE : View.GONE);
                    holder.avatar.setImageUrl(member.getHeadIcon());
                    // The kick button appears only when this device owns the room, and never on
                    // this device's own avatar or on the host.
                    if (MusicChatPrivateActivity.this.cinemaModel == null || MusicChatPrivateActivity.this.selfId != MusicChatPrivateActivity.this.cinemaModel.getOwner().getUserId()) {
                        holder.kickButton.setVisibility(View.GONE);
                    } else if (member.getUserId() == MusicChatPrivateActivity.this.selfId || member.getUserId() == MusicChatPrivateActivity.this.hostId) {
                        holder.kickButton.setVisibility(View.GONE);
                    } else {
                        holder.kickButton.setVisibility(View.VISIBLE);
                    }
                    holder.kickButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MusicChatPrivateActivity.this.confirmKick(member);
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(MusicChatPrivateActivity.this).inflate(R.layout.t1, null, false);
            return new VisitorHolder(inflate);
        }

        /**
         * Replaces the adapter's list with a copy taken inside UiUtils.runOnUi, dropping entries
         * equal to ones already added. A null or empty list keeps the previous entries but still
         * redraws.
         */
        public void setMembers(final List<RoomMemberModel> list) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (list != null && list.size() > 0) {
                        List<RoomMemberModel> into = new ArrayList<>(list);
                        VisitorAdapter.this.members.clear();
                        for (RoomMemberModel member : into) {
                            if (!VisitorAdapter.this.members.contains(member)) {
                                VisitorAdapter.this.members.add(member);
                                VideoLog.debug("cinema VisitorAdapter add " + JSON.toJSONString(member));
                            }
                        }
                        // With at least two members, no task pending and no stored
                        // newbie_task_cinema value, a ShowDelayedRunnable is scheduled for 30
                        // seconds later; otherwise a pending task is cancelled.
                        if (VisitorAdapter.this.members.size() >= 2 && MusicChatPrivateActivity.this.newbieTask == null && StringUtils.isEmpty(PrefsStore.getValue("newbie_task_cinema"))) {
                            MusicChatPrivateActivity.this.newbieTask = new ShowDelayedRunnable(VisitorAdapter.this);
                            UiUtils.runOnUiDelayed(MusicChatPrivateActivity.this.newbieTask, 30000L);
                        } else {
                            try {
                                if (MusicChatPrivateActivity.this.newbieTask != null) {
                                    UiUtils.removeFromUi(MusicChatPrivateActivity.this.newbieTask);
                                    MusicChatPrivateActivity.this.newbieTask = null;
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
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
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindVisitor((VisitorHolder) viewHolder, i);
        }

        /**
         * Holds one avatar cell: a 40 dp round image, the mic icon and the kick button.
         */
        class VisitorHolder extends RecyclerView.ViewHolder {
            private WebImageView avatar;
            private ImageView micIcon;
            private ImageView kickButton;

            public VisitorHolder(View view) {
                super(view);
                this.avatar = (WebImageView) view.findViewById(R.id.z4);
                this.avatar.setMaxBitmapSize(UiUtils.dpToPx(40));
                this.avatar.setCircleMode(true, 0);
                this.micIcon = (ImageView) view.findViewById(R.id.x4);
                this.kickButton = (ImageView) view.findViewById(R.id.y4);
            }
        }
    }

    /**
     * Chat list adapter over the messages list, which is only changed inside UiUtils.runOnUi
     * runnables.
     */
    class MessageAdapter extends BaseAdapter {
        List<SlothMsg> messages = new ArrayList<>();

        @Override
        public SlothMsg getItem(int i) {
            return this.messages.get(i);
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Three view types, matching getViewTypeCount: 2 in landscape (orientation 2), 1 for
         * messages this user sent and 0 for all others.
         */
        @Override
        public int getItemViewType(int i) {
            SlothMsg item = getItem(i);
            if (MusicChatPrivateActivity.this.getResources().getConfiguration().orientation == 2) {
                return 2;
            }
            return item.getIsSend() == 1 ? 1 : 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SlothMsg item = getItem(i);
            // Recycled rows keep their holder in the view tag; a new row inflates the layout for
            // its view type.
            if (view == null) {
                MessageHolder newHolder = new MessageHolder();
                int itemViewType = getItemViewType(i);
                if (itemViewType == 2) {
                    view = View.inflate(MusicChatPrivateActivity.this, R.layout.m1, null);
                } else if (itemViewType == 1) {
                    view = View.inflate(MusicChatPrivateActivity.this, R.layout.E3, null);
                } else {
                    view = View.inflate(MusicChatPrivateActivity.this, R.layout.D3, null);
                }
                newHolder.senderAvatar = (WebImageView) view.findViewById(R.id.U2);
                newHolder.senderAvatar.setMaxBitmapSize(UiUtils.dpToPx(40));
                newHolder.senderAvatar.setCircleMode(true, 0);
                newHolder.contentText = (TextView) view.findViewById(R.id.W2);
                newHolder.nameText = (TextView) view.findViewById(R.id.V2);
                view.setTag(newHolder);
            }
            MessageHolder messageHolder = (MessageHolder) view.getTag();
            // Own messages never show a name; in room type 1, names show only for messages whose
            // talker id is 0 or below, while other room types show all other names.
            if ((MusicChatPrivateActivity.this.roomType != 1 || item.getTalkerId() <= 0) && MusicChatPrivateActivity.this.selfId != item.getTalkerId()) {
                messageHolder.nameText.setVisibility(View.VISIBLE);
                messageHolder.nameText.setText(item.getTalkerName());
            } else {
                messageHolder.nameText.setVisibility(View.GONE);
            }
            // An empty image path, as local notices have, hides the avatar; in both branches the
            // text is parsed for emoji before display.
            if (StringUtils.isEmpty(item.getImgPath())) {
                messageHolder.senderAvatar.setVisibility(View.GONE);
                Spannable spannableParse = TextEmojiParser.parse(MusicChatPrivateActivity.this, item.getContent());
                messageHolder.contentText.setText(spannableParse, TextView.BufferType.SPANNABLE);
                return view;
            }
            messageHolder.senderAvatar.setVisibility(View.VISIBLE);
            messageHolder.senderAvatar.setImageUrl(item.getImgPath());
            Spannable spannableParse2 = TextEmojiParser.parse(MusicChatPrivateActivity.this, item.getContent());
            messageHolder.contentText.setText(spannableParse2, TextView.BufferType.SPANNABLE);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * View references cached in each row's tag so getView does not look them up again.
         */
        class MessageHolder {
            TextView contentText;
            TextView nameText;
            WebImageView senderAvatar;
        }
    }
}

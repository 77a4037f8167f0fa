/*
 * Hosts a multiplayer web game in a WebView and links the players in the room by peer-to-peer
 * voice. onCreate opens the room signal client, builds the RTC manager and starts a 10-second
 * check timer; a successful room-info reply stores the room and sends a join, and the join reply
 * fills the member list, may send a room card to the owner and loads the game page once. The page
 * calls JsBridge methods on a WebView background thread and gets results back as JavaScript
 * evaluated against window.jsBridgeChannel or a per-request http_callback function. For each pair
 * of players, the side with the lower user id sends signal 104, the other answers with 105, and
 * SDP and ICE messages then travel over the room connection. Connection state lives in maps shared
 * by the bridge thread and the main-thread checker, which reconnects dropped peers with a per-user
 * attempt limit, and onDestroy tears everything down in one fixed order.
 */
package com.elnovio.room.playroom;

import permission.PermissionRationaleInterceptor;

import app.rtc.base.RtcCallManager;
import app.rtc.base.SignalingListener;

import adconfig.RewardAdManager;

import logging.Logger;

import imaging.BitmapUtils;
import common.UrlUtils;
import app.util.DialogHelper;
import app.util.LocationUtils;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import manager.AppManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.service.VoiceCallService;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.GameModel;
import com.elnovio.room.model.PlayRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.saleacty.model.ActModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import ui.playroom.PlayRoomListener;
import ui.playroom.PlayRoomSignalClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 玩房
 */
public class PlayRoomActivity extends BasicActivity implements PlayRoomListener, RtcCallManager.CallMessageListener, RtcCallManager.CallStateListener {
    //region 字段
    private static final int businessType = 13;

    // P2P 信令监听器
    private SignalingListener rtcSignalListener;
    /**
     * Owns the per-peer voice connections; built once by initRtcSession, disposed and set to null
     * in onDestroy, which is why most callbacks check it for null first.
     */
    private RtcCallManager rtcSession;
    /**
     * Daemon timer whose only task posts a connection check to messageHandler every 10 seconds;
     * cancelled first thing in onDestroy.
     */
    private Timer reconnectTimer;
    private View rootView;
    /**
     * Posted on rootView for 30 seconds by onJoinInOut when the owner is absent; removed when the
     * owner enters (onMemberInOut) or in onDestroy, so the dialog only appears if the owner never
     * shows up.
     */
    private Runnable hostTimeoutTask;
    /**
     * Package-private so PlayAdCallback and GameVideoRunnable can reach it; it stays null until
     * loadGamePage runs, and that null check is what makes page loading happen once.
     */
    WebView webView;
    /**
     * Main-thread handler that runs the periodic check (what 1234) and the delayed per-user
     * reconnects (what 1235, with the user id boxed in obj).
     */
    private Handler messageHandler;
    private PlayRoomSignalClient roomConnection;
    /**
     * Game page URL after domain rewriting; used for the session cookie, and onReceivedError
     * replaces it with its normalized form.
     */
    private String pageUrl;
    /**
     * Raw JSON of the last player list reportPlayers acted on; an identical string is skipped, and
     * onMemberInOut resets it to "" so the same list is processed again after any membership
     * change.
     */
    private String lastPlayerList;
    /**
     * Gate checked by onVideoCall: while false every incoming RTC signal is dropped; it is also
     * the agree flag sent in 105 responses.
     */
    private boolean audioEnabled = true;
    /**
     * Local microphone state; the RTC session receives !micOn as its mute flag and the page
     * receives 0 for on and 1 for muted.
     */
    private boolean micOn = true;
    /**
     * Whether remote audio plays; passed to setRemoteAudioEnabled and reported to the page as 1
     * for on and 0 for off.
     */
    private boolean speakerOn = true;
    private TimerTask heartbeatTask;
    private final String jsChannelName = "jsBridgeChannel";
    /**
     * Other players the page reported, keyed by boxed Long user id with value true; the bridge
     * thread writes it while the main-thread checker reads it, so writes and key snapshots
     * synchronize on the map itself.
     */
    private HashMap audioGameUserIds = new HashMap<>();   //游戏内用户
    /**
     * Per-user voice link state: true after onPeerError reports a live connection, false after a
     * drop or signal 103; a true entry makes this side skip reconnecting and wait for the peer
     * instead.
     */
    private HashMap audioStatusByUser = new HashMap<>();  //语音状态
    /**
     * Uuid of the connection currently counted as live for each user; onPeerError compares against
     * it to ignore drops reported for superseded connections.
     */
    private HashMap connectionUuids = new HashMap<>();
    /**
     * Set when the join reply already lists the owner; when false, a non-owner in normal mode gets
     * the 30-second host timeout.
     */
    private boolean ownerInRoom;
    /**
     * Read from the "match" extra; a member leaving then ends the session with a dialog, and a
     * game change loads the URL with "&from=pipei" appended.
     */
    private boolean matchMode;
    /**
     * Read from the "map" extra; map mode loads a fixed page and skips the owner card, host
     * timeout, leave handling and room game changes.
     */
    private boolean mapMode;
    /**
     * Read from the "ai_mode" extra; behaves like map mode for joins, leaves and room messages,
     * but loads the fixed AI page.
     */
    private boolean aiMode = false;
    /**
     * Id from the "ai_uid" extra, read only in AI mode; notifyAiRoom sends nothing while it is 0
     * or below.
     */
    private long aiUserId = 0;

    private PlayRoomModel playRoom;
    private long roomId;
    /**
     * Mirrors aiMode; when set, onCreate switches the window to resize for the soft keyboard.
     */
    private boolean aiRoom = false;
    /**
     * Last time the matching hardware-error toast was shown, used to limit each kind of toast to
     * one per 6 seconds.
     */
    long factoryErrorTime = 0;
    long videoErrorTime = 0;
    long audioErrorTime = 0;

    /**
     * Server-minus-local clock differences, filled by handleTimeSync and cleared after every group
     * of three.
     */
    private List syncSamples = new ArrayList();
    /**
     * Delay in milliseconds before the next sync round after a failed group; starts at 20 and
     * doubles on each failure.
     */
    private long syncRetryDelay = 20;
    /**
     * Count of sync rounds started; once a failure pushes it past 8, handleTimeSync stops retrying
     * and shows a toast.
     */
    private int syncAttempt = 1;
    /**
     * Local clock captured by requestTimeSync just before the request is sent, so each sample also
     * includes the request's travel time.
     */
    private long localSyncStart;
    /**
     * Accepted average difference between server and local clocks, or 0 after a group that
     * fluctuated too much.
     */
    private long serverTimeOffset;
    //endregion

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.X;
    }

    /**
     * The maps are created here because their declarations further down have no initializers;
     * field initializers such as selfUserId still run before this body.
     */
    public PlayRoomActivity() {
        //多人相关
        reconnectCounts = new HashMap();
        reconnectTimes = new HashMap();
        pendingRequests = new HashMap();
    }

    //region 回调函数
    @Override
    public void onHeartbeat(long serverTime) {
        // Each server clock reply becomes one sample paired with localSyncStart, so a reply must
        // answer the latest requestTimeSync for the difference to mean anything.
        handleTimeSync(serverTime);
    }

    @Override
    public void onBinaryMessage(long userId, byte[] data) {

    }

    @Override
    public void onRemoteAudioState(long userId, boolean enabled) {

    }

    @Override
    public void onAudioToggled(int e) {

    }

    @Override
    public void onSignalingMessage(String message) {

    }

    @Override
    public void onMemberMessage(int p1, int p2, RoomMemberModel member, String message) {

    }
    //endregion

    //region 回调函数 未实现
    @Override
    public void onHostChanged(int p1, long p2) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onRoomUpdate(int p1, int p2, int p3, long p4) {

    }

    @Override
    public void onRoomAck(int p1, int p2, int p3, long p4) {

    }
    //endregion

    //region 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything in this activity creates the page WebView, because Android rejects
        // a data-directory suffix once a WebView has been used in the process.
        setWebViewDataDirectory();
        AppRTCAudioManager.getInstance().setSpeakerphoneOn(true);
        rootView = findViewById(R.id.Xg);
        // The mode flags are read before any room callback can arrive, since onJoinInOut,
        // onMemberInOut and onRoomMessage branch on them.
        matchMode = getIntent().getBooleanExtra("match", false);
        mapMode = getIntent().getBooleanExtra("map", false);
        aiMode = getIntent().getBooleanExtra("ai_mode", false);
        if (aiMode) {
            aiUserId = getIntent().getLongExtra("ai_uid", 0L);
            aiRoom = true;
        }
        // 房主长时间未进入房间时的提示
        hostTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DialogHelper.showMessageDialog(PlayRoomActivity.this, "系统提示",
                        "房主未能及时回应，去别的房间看看吧！",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        };
        // A missing extra gives room id 0; it must be read before initRtcSession, which passes
        // roomId into the RTC manager.
        roomId = getIntent().getLongExtra("room_id", 0L);
        roomConnection = new PlayRoomSignalClient(this);
        // Connection results arrive through onConnectionChanged, which authenticates; the
        // room-info and join replies then drive the rest of startup.
        roomConnection.connect();
        initRtcSession();
        // Creates messageHandler here on the main thread, so every check and reconnect runs on the
        // main looper.
        startReconnectTimer();
        if (aiRoom) {
            try {
                // In AI rooms the page may need text input, so the window is asked to resize above
                // the soft keyboard; a failure is only printed.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VoiceCallService.attach(this);
    }

    /**
     * On API 28 and later, processes of one app cannot share a WebView data directory, so any
     * process whose name differs from the package gets a suffix equal to its process name, while
     * the main process keeps the default directory; a failure is logged as an event and otherwise
     * ignored.
     */
    private void setWebViewDataDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.logEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    private void initRtcSession() {
        // Makes repeated calls harmless: once both the listener and the manager exist, nothing is
        // rebuilt.
        if (rtcSignalListener != null && rtcSession != null) return;
        // 初始化 RTC 信令监听
        rtcSignalListener = new SignalingListener() {
            @Override
            public void onOffer(long peerId, SessionDescription sdp) {
                // Each local SDP or ICE candidate is wrapped in a MsgVideoCall addressed to the
                // peer and sent through the room connection with businessType and roomId. This
                // callback sends signal 101, which the 101 case of onVideoCall parses as an
                // answer, while onAnswer sends 100, which that method parses as an offer.
                MsgVideoCall msgToSend = new MsgVideoCall();
                msgToSend.setContent(sdp.description);
                msgToSend.setSignal_type(101);
                msgToSend.setSender_id(selfUserId);
                msgToSend.setReceiver_id(peerId);
                msgToSend.setType(9071);
                msgToSend.setBusiness_type(businessType);
                VideoLog.info("sloth-->Game sendAnswerSdp userId:" + peerId);
                roomConnection.sendVideoCall(businessType, roomId, peerId, msgToSend);
            }

            @Override
            public void onAnswer(long peerId, SessionDescription sdp) {
                MsgVideoCall msgToSend = new MsgVideoCall();
                msgToSend.setContent(sdp.description);
                msgToSend.setSignal_type(100);
                msgToSend.setSender_id(selfUserId);
                msgToSend.setReceiver_id(peerId);
                msgToSend.setType(9071);
                msgToSend.setBusiness_type(businessType);
                VideoLog.info("sloth-->Game sendOfferSdp userId:" + peerId);
                roomConnection.sendVideoCall(businessType, roomId, peerId, msgToSend);
            }

            @Override
            public void onIceCandidate(long peerId, IceCandidate ice) {
                final MsgVideoCall msgToSend = new MsgVideoCall();
                // The candidate goes as a fastjson string; on receipt, case 102 of onVideoCall
                // only accepts it when the JSON carries sdp, sdpMid and sdpMLineIndex.
                msgToSend.setContent(JSON.toJSONString(ice));
                msgToSend.setSignal_type(102);
                msgToSend.setSender_id(selfUserId);
                msgToSend.setReceiver_id(peerId);
                msgToSend.setType(9071);
                msgToSend.setBusiness_type(businessType);
                VideoLog.info("sloth-->Game sendLocalIceCandidate userId:" + peerId);
                roomConnection.sendVideoCall(businessType, roomId, peerId, msgToSend);
            }
        };

        // This activity is passed as both call listeners, so peer-state and hardware-error
        // callbacks land in this class.
        rtcSession = new RtcCallManager(this, getApplicationContext(),
                rtcSignalListener,
                null, null, false, roomId, 2, businessType,
                this, this);

    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match buttonTrigger: 1 is the game picker, whose result code 1 carries a
        // serialized "game", and 2 is the friend picker, whose result code 101 carries the chosen
        // friend ids under "friends".
        if (requestCode == 1 && resultCode == 1) {
            sendGameChange((GameModel) data.getSerializableExtra("game"));
            return;
        }
        if (requestCode == 2 && resultCode == 101) {
            long[] friends = data.getExtras().getLongArray("friends");
            String wallId = getIntent().getStringExtra("wall_id");
            // When no wall_id extra exists, the game link is sent with an empty wall string
            // instead of null.
            String wall = wallId == null ? "" : wallId;
            ImUtils.sendGameLinkMessage(this, friends, playRoom, wall);
        }
    }

    @Override
    public void onBackPressed() {
        ChatRoomModel room = playRoom;
        // With two or more members the user must confirm leaving; alone, the activity finishes at
        // once. For example, a room listing 2 members shows the dialog, and a room listing 1 does
        // not.
        if (room != null && room.getMembers() != null && playRoom.getMembers().length > 1) {
            DialogHelper.showSimpleDialog(this, "确定退出？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no new check starts mid-teardown; each later step has its
        // own try, so a failure disposing RTC or leaving the room does not skip destroying the
        // WebView or detaching the voice service.
        cancelReconnectTimer();
        if (rootView != null) {
            rootView.removeCallbacks(hostTimeoutTask);
        }
        try {
            if (rtcSession != null) {
                rtcSession.disposeAll();
                rtcSession = null;
            }
        } catch (Exception e) {
        }
        try {
            if (roomConnection != null) {
                roomConnection.leaveRoom(businessType, selfUserId, roomId);
            }
        } catch (Exception e) {
        }
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoiceCallService.detach(this);
        super.onDestroy();
    }

    /**
     * Read once from SessionManager when the activity is constructed, before the constructor body
     * runs, and used as this side's id in every signal.
     */
    private long selfUserId = SessionManager.getInstance().getUserId();

    private void notifyOwnerJoined() {
        VideoLog.info("sloth-->Game 加入房间成功");
        // Only a non-owner in normal mode sends the owner a room card, carrying the RTC business
        // type (0 without a session) and the wall_id extra parsed to a long with 0 as the default.
        if (playRoom.getOwner().getUserId() != selfUserId && !matchMode && !mapMode && !aiMode) {
            String wallId = getIntent().getStringExtra("wall_id");
            sendRoomCard(playRoom.getOwner().getUserId(), roomId, rtcSession != null ? rtcSession.getBizType() : 0,
                    StringUtils.parseLongOrDefault(wallId, 0L));
        }
        // The page loads after the card is sent; loadGamePage does nothing once the WebView
        // exists, so later join replies do not reload it.
        loadGamePage();
    }

    /** The room's card (IM 7023, signal 104, the sender's card added by the server) to a user, shown unless he is in a play room. */
    public static void sendRoomCard(long receiverId, long roomId, int frelay, long wallId) {
        // Static so it can be called without an activity; it takes the sender id from
        // SessionManager and goes over the IM channel as a SlothMsg instead of through
        // roomConnection.
        MsgVideoCall msgToSend = new MsgVideoCall();
        msgToSend.setReceiver_id(receiverId);
        msgToSend.setSender_id(SessionManager.getInstance().getUserId());
        msgToSend.setSignal_type(104);
        msgToSend.setMessage_type(7023);
        msgToSend.setType(9071);
        msgToSend.setFrelay(frelay);
        msgToSend.setBusiness_type(businessType);
        msgToSend.setMultiRoomId(roomId);
        msgToSend.setWallId(wallId);
        msgToSend.setUserAuto();
        SlothMsg msgEvent = new SlothMsg();
        msgEvent.allotBody(msgToSend);
        SlothChatManager.getInstance().sendSlothMsg(msgEvent);
    }

    //重连定时器的相关变量
    private boolean firstSyncPending = true;
    /**
     * Time of the first agreed response, recorded by onVideoCall while it is still 0 or less than
     * 500 ms old.
     */
    private long firstSyncTime = 0;
    /**
     * Per-user count of reconnectMember attempts; cleared for one user when a connection comes up
     * and for everyone when the session ends.
     */
    private HashMap reconnectCounts;
    /**
     * Join time per user, written by addMember; the checker leaves a user alone for 10 seconds
     * after joining.
     */
    private HashMap reconnectTimes;

    private HashMap pendingRequests;

    /**
     * Synchronized because reconnects and clears can come from different callbacks; ids of 0 or
     * below are ignored. The first call for user 42 stores 1, the next stores 2.
     */
    private synchronized void increaseReconnectCount(long userId) {
        try {
            if (userId <= 0) {
                return;
            }
            if (reconnectCounts != null) {
                if (reconnectCounts.containsKey(userId)) {
                    int val = (int) reconnectCounts.get(userId);
                    reconnectCounts.put(userId, val + 1);
                } else {
                    reconnectCounts.put(userId, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onSessionEnded so every peer starts again with a full set of attempts.
     */
    private void clearAllReconnectInfo() {
        if (reconnectCounts != null) {
            reconnectCounts.clear();
        }
    }

    /**
     * Called when a peer's connection comes up, resetting that user's attempts to 0 so a later
     * drop may retry again.
     */
    private void clearReconnectInfo(long userId) {
        try {
            Logger.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);
            if (userId > 0 && reconnectCounts != null) {
                reconnectCounts.remove(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Duplicate enters are ignored by user id, and in that case the join time is not refreshed.
     */
    private void addMember(RoomMemberModel user) {
        RoomMemberModel[] members = playRoom.getMembers();
        for (RoomMemberModel member : members) {
            if (member.getUserId() == user.getUserId()) {
                return;
            }
        }

        // The join time starts the 10-second quiet period in checkP2pConnection before this user
        // can be reconnected.
        reconnectTimes.put(user.getUserId(), System.currentTimeMillis());

        int len = members.length;
        // Builds a new array instead of changing the old one in place; with 3 members the copy has
        // length 4 and the new user goes at index 3.
        RoomMemberModel[] newMembers = Arrays.copyOf(members, len + 1);
        newMembers[len] = user;
        playRoom.setMembers(newMembers);
    }

    //region P2P网络状态检测
    private void checkP2pConnection() {
        // While the room socket is down, this round only asks it to reconnect; peers are checked
        // on the next tick, 10 seconds later.
        if ((roomConnection != null) && (!roomConnection.isSocketConnected())) {
            try {
                Logger.log("sloth, checkP2pConnection 当前WS连接状态: " + false);
                roomConnection.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        String gameUserIdsText;
        // Snapshotting under the map's lock keeps the log line from reading the map while the
        // bridge thread writes it.
        synchronized (audioGameUserIds) {
            gameUserIdsText = String.valueOf(audioGameUserIds);
        }
        Logger.log("sloth, checkP2pConnection 当前WS连接状态: " + true + " audioGameUserIDs: " + gameUserIdsText + "  audioStatus: " + audioStatusByUser);
        // Staggers reconnects: the first eligible peer is handled after 2 seconds, the second
        // after 4, and so on. It also reports in the log whether anything was scheduled (still 1
        // means nothing was).
        int sessionCount = 1;
        HashMap shareGameUserIds = audioGameUserIds;
        if (shareGameUserIds != null && shareGameUserIds.size() > 0) {
            long selfUid = this.selfUserId;
            Object[] ids;
            synchronized (shareGameUserIds) {
                // Keys are copied under the lock so iteration cannot be disturbed by reportPlayers
                // adding ids on the bridge thread.
                ids = shareGameUserIds.keySet().toArray();
            }
            for (Object idObj : ids) {
                long userId = (long) idObj;
                if (userId > 0L && userId != selfUid) {
                    try {
                        if (audioStatusByUser != null && audioStatusByUser.containsKey(userId)) {
                            if (((boolean) this.audioStatusByUser.get(userId))) {
                                //这种情况不重连，而是等对方重新发起连接
                                continue;
                            }
                        }
                        //如果连接存在，不重连
                        if (rtcSession != null && rtcSession.hasPeerConnection(userId)) {
                            continue;
                        }

                        //检测重连过于频繁的需求，不处理
                        if (reconnectTimes != null && reconnectTimes.containsKey(userId)) {
                            long lastTime = (long) reconnectTimes.get(userId);
                            if (System.currentTimeMillis() - lastTime < 10000) {
                                continue;
                            }
                        }
                        // Only the lower-id side reconnects, matching reportPlayers, which sends
                        // requests only to higher ids, so the two sides of a pair never both
                        // start. With self 10 and peer 30, this side schedules and the peer's side
                        // skips.
                        if (userId > selfUid) {
                            int counts = getReconnectCount(userId);
                            // Counts 0 through 5 qualify, so a peer gets at most six attempts
                            // until a live connection clears its count.
                            if (counts <= 5) {   //最大连接次数
                                Logger.log("sloth, reconnectOneMember 用户的重连次数: " + counts);
                                if (messageHandler != null) {
                                    Message msg = messageHandler.obtainMessage(1235, userId);
                                    messageHandler.sendMessageDelayed(msg, sessionCount * 1000 * 2);
                                    sessionCount++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Logger.log("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + (sessionCount == 1 ? false : true));
        }
    }

    /**
     * Runs at least 2 seconds after scheduling, so the live-status test is repeated in case the
     * peer reconnected meanwhile. The old connection is removed before reconnectPeer, the attempt
     * is counted, and the new link starts muted when the mic is off.
     */
    private synchronized void reconnectMember(long userId) {
        try {
            if (audioStatusByUser != null && audioStatusByUser.containsKey(userId)) {
                if (((boolean) this.audioStatusByUser.get(userId))) {
                    //这种情况不重连，而是等对方重新发起连接
                    return;
                }
            }
            if (rtcSession != null) {
                try {
                    rtcSession.removePeerConnection(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("sloth, reconnectOneMember " + "触发一个用户的重连动作: " + userId);
                increaseReconnectCount(userId);
                rtcSession.reconnectPeer(userId, true, !micOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region 重连具体函数
    private void startReconnectTimer() {
        // Created in onCreate on the main thread, so it uses the main looper; the timer thread
        // only posts here and never touches state directly.
        messageHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1234: {
                        checkP2pConnection();
                    }
                    break;
                    case 1235: {
                        if (msg.obj != null) {
                            // obj holds the boxed Long that checkP2pConnection passed to
                            // obtainMessage.
                            long userId = (long) msg.obj;
                            reconnectMember(userId);
                        }
                    }
                    break;
                }
            }
        };

        reconnectTimer = new Timer(true);
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    // Removing a pending check first keeps at most one queued, even when the main
                    // thread falls behind the 10-second ticks.
                    messageHandler.removeMessages(1234);
                    messageHandler.sendEmptyMessage(1234);
                }
            }
        };
        // The first check runs 10 seconds after start and then every 10 seconds; a daemon timer
        // thread does not keep the process alive.
        reconnectTimer.schedule(heartbeatTask, 10 * 1000, 10 * 1000);
    }

    private void cancelReconnectTimer() {
        try {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 回调实现
    @Override
    public void onConnectionChanged(boolean connected) {
        // Every (re)connect authenticates with the user id and the IM cookie; a drop only shows a
        // toast, and checkP2pConnection handles socket reconnects.
        if (connected) {
            roomConnection.sendAuth(selfUserId, SlothChat.getInstance().getCookie());
        } else {
            UiUtils.toast("连接已断开，请重新进入房间");
        }
    }

    @Override
    public void onRoomInfoGot(int code, int bType, ChatRoomModel chatRoomModel) {
        if (code == 0) {
            // The model is cast to PlayRoomModel, so this room type must deliver that subtype; the
            // join uses the business type from the reply and the room id from the intent.
            playRoom = (PlayRoomModel) chatRoomModel;
            //join room
            roomConnection.sendJoinRoom(bType, selfUserId, roomId, true);
            VideoLog.info("sloth-->Game onRoomInfoGot");
        } else {
            UiUtils.showToastRes(R.string.r6);
        }
    }

    @Override
    public void onPermissionChanged(int e, final int permission) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The toast depends only on whether permission equals 0; it is posted to the main
                // thread because this callback may arrive on another thread.
                ToastUtils.show(permission == 0 ? R.string.O3 : R.string.Zc);
            }
        });
    }

    @Override
    public void onRoomCreated(int e, int i, ChatRoomModel chatRoomModel) {

    }

    @Override
    public void onJoinInOut(int code, int i, ChatRoomModel chatRoomModel) {
        if (code == 0) {
            // The server's member list replaces the local one before the owner check, so
            // ownerInRoom reflects the room at join time.
            playRoom.setMembers(chatRoomModel.getMembers());
            RoomMemberModel[] members = playRoom.getMembers();
            for (RoomMemberModel member : members) {
                if (member.getUserId() == playRoom.getOwner().getUserId()) {
                    ownerInRoom = true;
                    break;
                }
            }
            // Runs before the timeout is scheduled, so the page starts loading even when the owner
            // is away.
            notifyOwnerJoined();

            // Match mode is not excluded here: any non-owner outside AI and map mode who joins
            // without the owner present is sent away after 30 seconds unless the owner enters
            // first. Codes other than 0 and 1016 are ignored.
            if (!aiMode && !mapMode && (!ownerInRoom) && playRoom.getOwner().getUserId() != selfUserId) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        rootView.postDelayed(hostTimeoutTask, 1000 * 30);
                    }
                });
            }
        } else if (code == 1016) {
            ToastUtils.show(R.string.Je);
        }
    }

    @Override
    public void onPeerError(long userId, boolean connected, String connectionUUID) {
        // Drops and connects for the same user can overlap, so each report is matched against the
        // uuid recorded for that user.
        VideoLog.info("sloth-->Game onUserConnectionStatus userId:" + userId + " connect:" + connected + " connectionUUID: " + connectionUUID);
        if (!connected) {
            try {
                if (connectionUuids != null && connectionUuids.containsKey(userId)) {
                    String currentClientId = (String) connectionUuids.get(userId);
                    // 断开的是已过期的连接时不处理
                    if (currentClientId != null && !currentClientId.equals(connectionUUID)) {
                        VideoLog.info("sloth-->Game onUserConnectionStatus userId:" + userId
                                + " 需要释放的连接已经过期了currentClientID :"
                                + currentClientId + " connectionUUID: " + connectionUUID);
                        return;
                    }
                    connectionUuids.remove(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marking the user false lets the checker try again later; the peer is removed on the
            // main thread, where the other RTC calls run.
            audioStatusByUser.put(userId, connected);
            UiUtils.runOnMain(() -> {
                if (rtcSession != null) {
                    rtcSession.removePeerConnection(userId);
                }
            });
        } else {
            // A new connection records its uuid, resets the attempt count and re-applies the
            // current mic and speaker state, so it does not start with defaults.
            connectionUuids.put(userId, connectionUUID);
            audioStatusByUser.put(userId, connected);
            clearReconnectInfo(userId);
            if (rtcSession != null) {
                rtcSession.setAudioMute(!micOn);
                rtcSession.setRemoteAudioEnabled(speakerOn);
            }
        }
    }

    /**
     * Collects three samples 200 ms apart, then accepts their average only when each lies within
     * 10 ms of it. Samples 100, 104 and 109 give avg 313/3 = 104 with deviations 4, 0 and 5, so
     * the offset becomes 104; samples 100, 130 and 110 give 113, and 130 is 17 away, so the round
     * fails.
     */
    private void handleTimeSync(long serverTime) {
        Log.d("sloth-->Game ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", serverTime, localSyncStart, serverTime - localSyncStart));
        syncSamples.add(serverTime - localSyncStart);
        if (syncSamples.size() >= 3) {
            // 3次同步完成以后，计算偏差值
            long first = (long) syncSamples.get(0);
            long second = (long) syncSamples.get(1);
            long third = (long) syncSamples.get(2);
            // Integer division rounds toward zero, which can move the average up to 1 ms from the
            // exact mean.
            long avg = (first + second + third) / 3;
            syncSamples.clear();
            // 校验波动是否小于10ms
            if (Math.abs(first - avg) < 10 &&
                    Math.abs(second - avg) < 10 &&
                    Math.abs(third - avg) < 10
            ) {
                // 满足条件就切换已同步
                serverTimeOffset = avg;
                VideoLog.info("sloth-->Game " + "同步完毕，时差为：" + serverTimeOffset + "  延迟波动为：" + (first - avg) + "-" + (second - avg) + "-" + (third - avg) + "ms");
            } else {
                // 否则重试
                VideoLog.info("sloth-->Game " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", syncRetryDelay, syncAttempt));
                serverTimeOffset = 0;
                // 等待时间翻倍
                syncRetryDelay = syncRetryDelay * 2;
                // 同步次数增加
                syncAttempt += 1;
                // 如果重试超过8次，则同步失败
                if (syncAttempt > 8) {
                    UiUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.Xa);
                        }
                    });
                } else {
                    UiUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestTimeSync();
                        }
                    }, syncRetryDelay);
                }
            }
        } else {
            // 3次同步还没有完成，触发下一次同步
            UiUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTimeSync();
                }
            }, 200);
        }
    }

    /**
     * Lets the page's cross-site requests use cookies; only called on API 21 and above.
     */
    private void setThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true); // this one line of code enables third party cookies.
    }

    /**
     * pageUrl must already be set (loadGamePage does this before initWebView). Every cookie in the
     * WebView store is removed, then only the app session cookie is set for the page, scoped to
     * AppConfig.host with path "/"; any exception is only printed.
     */
    private void syncCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (ScreenUtil.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                setThirdPartyCookies(cookieManager, webView);
            }
            cookieManager.removeAllCookie();
            cookieManager.setCookie(pageUrl, SessionHelper.getCookie() + ";domain=" + AppConfig.host + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region WebView的初始化与回调
    private class GameWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
            // Grants every origin that asks, so no location prompt is shown; the page's own
            // location data comes through needGeoLocation instead.
            callback.invoke(s, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Schemes other than http and https are consumed: returning true without opening them
            // means they go nowhere.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            // A page of another host leaves the game view, which holds the request bridge.
            String host = UrlUtils.getHost(url);
            // An unparsable URL gives an empty host and is opened outside as well. For example, a
            // link from a page on host A to host B goes to an ACTION_VIEW intent, while a link to
            // another path on A stays in this WebView.
            if (host.isEmpty() || !host.equals(UrlUtils.getHost(view.getUrl()))) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书校验失败时不加载
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Legacy callback: when the failing URL is the game page itself or shares its host,
            // the page is replaced by AppConfig.notFoundPage; failures on other hosts are ignored.
            // Note that pageUrl is overwritten with its normalized form.
            if (StringUtils.isNotEmpty(pageUrl) && StringUtils.isNotEmpty(failingUrl)) {
                String currentUrl = UrlUtils.normalizeUrl(failingUrl);
                pageUrl = UrlUtils.normalizeUrl(pageUrl);
                if (currentUrl.startsWith("http")) {
                    if (pageUrl.equals(currentUrl)
                            || UrlUtils.getHost(pageUrl).equals(UrlUtils.getHost(currentUrl))) {
                        try {
                            view.stopLoading();    // 停止加载
                            view.clearHistory();   // 清除历史记录
                            view.clearCache(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }
    }

    protected void initWebView() {
        // Registered before loadUrl so the page can see the bridge object as soon as it loads;
        // replies are evaluated against the same window name.
        webView.addJavascriptInterface(new JsBridge(), jsChannelName);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //同步cookie
        syncCookies();
    }

    /**
     * Methods run on a WebView background thread, not the main thread, so work on the view or on
     * RTC state is posted to the WebView or the main thread before use.
     */
    class JsBridge {
        @JavascriptInterface
        public void reportGameRank(String dataString) {
            // Fire and forget: no callback is set, so the page never learns the outcome. Missing
            // keys become 0 through fastjson's getIntValue and getLongValue.
            JSONObject contentObject = JSON.parseObject(dataString);
            ApiRequest request = new ApiRequest("api/synch/report_score");
            request.addParam("gid", contentObject.getIntValue("gid"))
                    .addParam("user_id", contentObject.getLongValue("user_id"))
                    .addParam("score", contentObject.getIntValue("score"));
            request.send(1);
        }

        @JavascriptInterface
        public void quitGame() {

        }

        @JavascriptInterface
        public void reportGameData(String dataString) {
            // The raw page string is wrapped under "data" and broadcast to the room as signal
            // 10151, with 0 as the target id.
            VideoLog.info("sloth-->GameJsObject reportGameData " + dataString);
            HashMap map = new HashMap<>();
            map.put("data", dataString);
            roomConnection.sendSignal(10151, businessType, roomId, 0l, map);
        }

        @JavascriptInterface
        public void reportPlayers(final String dataString) {
            VideoLog.info("sloth-->GameJsObject reportPlayers " + dataString);
            // Acts only on a new list of at least two players. A null, empty or single-entry list,
            // or a string identical to the last one, is ignored; a reordered list counts as new
            // because only the raw text is compared.
            JSONArray data = JSON.parseArray(dataString);
            if (data == null || data.size() == 0 || data.size() == 1 || dataString.equals(lastPlayerList)) {
                return;
            }
            lastPlayerList = dataString;
            ArrayList<Long> userIds = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // Entries that cannot be parsed become 0 and take part in the sort like any other
                // id.
                userIds.add(StringUtils.parseLongFromObject(data.get(i), 0l));
            }
            Collections.sort(userIds, new Comparator<Long>() {
                @Override
                public int compare(Long left, Long right) {
                    if (left.equals(right)) {
                        return 0;
                    }
                    return left > right ? 1 : -1;
                }
            });
            // Nothing is requested unless the RTC session exists and this user is one of the
            // players.
            if (rtcSession == null || !userIds.contains(selfUserId)) {
                return;
            }
            // With sorted ids [10, 20, 30] and self 20, ids 10 and 30 are recorded as game users,
            // but a request goes only to 30; user 10's side is expected to request 20.
            for (long userId : userIds) {
                if (audioGameUserIds != null && userId != selfUserId) {
                    synchronized (audioGameUserIds) {
                        audioGameUserIds.put(userId, true);
                    }
                }
                if (userId > selfUserId && !rtcSession.hasPeerConnection(userId)) {
                    sendAudioRequest(userId);
                }
            }
        }

        @JavascriptInterface
        public void needGeoLocation() {
            // Posted to the UI thread because the permission request needs the activity there.
            // Denial and a failed location fix both reply onGeoLocation(''), a fix replies with
            // JSON holding lng and lat, and a partial grant (all false) sends no reply.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        XXPermissions.with(PlayRoomActivity.this)
                                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                .interceptor(new PermissionRationaleInterceptor(R.string.h4))
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onDenied(List permissions, boolean never) {
                                        String script = "javascript:window." + jsChannelName + ".onGeoLocation('')";
                                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onGranted(List permissions, boolean all) {
                                        if (all) {
                                            LocationUtils.getLocation(PlayRoomActivity.this, false, new LocationUtils.LocationCallback() {
                                                @Override
                                                public void onLocationChanged(Location location) {

                                                }

                                                @Override
                                                public void onLocationGot(Location location) {
                                                    double lat = location.getLatitude();
                                                    double lng = location.getLongitude();
                                                    JSONObject locationJson = new JSONObject();
                                                    locationJson.put("lng", lng);
                                                    locationJson.put("lat", lat);
                                                    String script = "javascript:window." + jsChannelName + ".onGeoLocation('" + locationJson.toJSONString() + "')";
                                                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailed() {
                                                    String script = "javascript:window." + jsChannelName + ".onGeoLocation('')";
                                                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendHttp(final String data) {
            // Expects JSON with url, uid, method and an optional data object; the reply calls
            // window.http_callback_<uid>, so a uid of "7" is answered through
            // window.http_callback_7. A failure replies with {"status":code,"message":msg}.
            try {
                VideoLog.info("sale web send http request" + data);
                JSONObject params = JSON.parseObject(data);
                String url = params.getString("url");
                final String uid = params.getString("uid");
                JSONObject requestData = params.getJSONObject("data");
                String method = params.getString("method");
                // Only the exact string "get" builds a request from a parameter map sent with
                // send(0); anything else, including null or "GET", adds the data as params and
                // uses send(1).
                if ("get".equals(method)) {
                    HashMap p = new HashMap<>();
                    if (requestData != null && requestData.size() > 0) {
                        for (String k : requestData.keySet()) {
                            p.put(k, requestData.get(k));
                        }
                    }
                    ApiRequest request = new ApiRequest(url, p);
                    request.setCallback(new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFinished(ApiRequest apiRequest) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoLog.info("sale web send http result" + apiRequest.getRawResponse());
                                    // The raw response text goes between single quotes as it is,
                                    // without the escaping that toJsSingleQuoted applies.
                                    String jsFunc = "javascript:window.http_callback_" + uid + "('" + apiRequest.getRawResponse() + "')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void requestFailed(ApiRequest apiRequest, final int code, final String msg) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject response = new JSONObject();
                                    response.put("status", code);
                                    response.put("message", msg);
                                    VideoLog.error("sale web send http result " + response.toJSONString());
                                    String jsFunc = "javascript:window.http_callback_" + uid + "('" + response.toJSONString() + "')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }
                    });
                    request.send(0);
                } else {
                    ApiRequest request = new ApiRequest(url);
                    if (requestData != null && requestData.size() > 0) {
                        for (String k : requestData.keySet()) {
                            request.addParam(k, requestData.get(k));
                        }
                    }
                    request.setCallback(new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFinished(ApiRequest apiRequest) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoLog.info("sale web send http result " + apiRequest.getRawResponse());
                                    String jsFunc = "javascript:window.http_callback_" + uid + "('" + apiRequest.getRawResponse() + "')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void requestFailed(ApiRequest apiRequest, final int code, final String msg) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject response = new JSONObject();
                                    response.put("status", code);
                                    response.put("message", msg);
                                    VideoLog.error("sale web send http result " + response.toJSONString());
                                    String jsFunc = "javascript:window.http_callback_" + uid + "('" + response.toJSONString() + "')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }
                    });
                    request.send(1);
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void fetchGameRank(int gid) {
            HashMap p = new HashMap<>();
            p.put("gid", gid);
            ApiRequest request = new ApiRequest("api/synch/game_rank", p);
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(final ApiRequest apiRequest) {
                    VideoLog.info("fetchGameRank " + apiRequest.getResponseString());
                    UiUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jsFunc = "javascript:window." + jsChannelName + ".onGameRank('" + apiRequest.getResponseString() + "')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                @Override
                public void requestFailed(ApiRequest apiRequest, int err, String msg) {
                    UiUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jsFunc = "javascript:window." + jsChannelName + ".onGameRank('')";
                                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            request.send();
        }

        @JavascriptInterface
        public void reportActivityOK() {
            // Only a successful report reaches the page, as {"golds":...}; a failure sends
            // nothing.
            AppManager.getInstance().reportActivity(3, new SessionHelper.ResultCallback() {
                @Override
                public void onResult(boolean success, final Object golds) {
                    if (success) {
                        UiUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject c = new JSONObject();
                                c.put("golds", golds);
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsFunc = "javascript:window." + jsChannelName + ".onActivityGoldsReceived('" + c.toJSONString() + "')";
                                        webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void needActivityInfos() {
            // Answers only when the intent has a wall_id and activity 3 is available; the page
            // then gets {"seconds":...} from the activity model's game time.
            if (StringUtils.isEmpty(getIntent().getStringExtra("wall_id"))) {
                return;
            }
            final ActModel actModel = AppManager.getInstance().getActivityModel();
            if (AppManager.getInstance().isActivityAvailable(3)) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject c = new JSONObject();
                        c.put("seconds", actModel.getGame_time());
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String jsFunc = "javascript:window." + jsChannelName + ".onActivityInfosReceived('" + c.toJSONString() + "')";
                                webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void needAllUserInfos() {
            final JSONObject response = new JSONObject();
            response.put("type", "all");
            JSONArray arr = new JSONArray();
            long ownerId = playRoom.getOwner().getUserId();
            for (RoomMemberModel member : playRoom.getMembers()) {
                JSONObject temp = new JSONObject();
                temp.put("headicon", member.getHeadIcon());
                temp.put("id", member.getUserId());
                temp.put("nickname", member.getUserName());
                temp.put("isHost", member.getUserId() == ownerId);
                temp.put("isMe", member.getUserId() == selfUserId);
                arr.add(temp);
            }
            response.put("data", arr);
            VideoLog.info("web send " + response.toJSONString());
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String jsFunc = "javascript:window." + jsChannelName + ".onUserInfosUpdate('" + toJsSingleQuoted(response.toJSONString()) + "')";
                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void needMicAndSpeakerStatus() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Encodes mic then speaker: mic on and speaker off gives "0-0", mic muted and
                    // speaker on gives "1-1".
                    String jsFunc = "javascript:window." + jsChannelName + ".onMicOrSpeakerChange('" + (micOn ? 0 : 1) + "-" + (speakerOn ? 1 : 0) + "')";
                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void needLocList() {
            HashMap p = new HashMap<>();
            p.put("room_id", roomId);
            p.put("page", 1);
            p.put("per_page", 52);
            ApiRequest request = new ApiRequest("api/room/location_list", p);
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest apiRequest) {
                    if (apiRequest.getJsonResponse() != null) {
                        final JSONArray list = apiRequest.getJsonResponse().getJSONArray("list");
                        if (list != null) {
                            UiUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String jsFunc = "javascript:window." + jsChannelName + ".onLocList('" + list.toJSONString() + "')";
                                            webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest apiRequest, int err, String msg) {
                }
            });
            request.send(0);
        }

        @JavascriptInterface
        public void saveBase64(String data) {
            // Expects a data URL such as "data:image/png;base64,<payload>": only a split into
            // exactly two parts is decoded, and anything else shows the failure toast.
            String[] arr = data.split(",");
            if (arr.length == 2) {
                Bitmap bmp = BitmapUtils.decodeBase64(arr[1]);
                if (bmp != null) {
                    try {
                        File file = new File(SessionHelper.getStoragePath("jpg"));
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                        // 首先保存图片
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // A failed compress is turned into an IOException, so it takes the
                                // same failure path as a write error and the gallery steps are
                                // skipped.
                                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                    throw new IOException("compress failed");
                                }
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToastResDuration(R.string.Pe, Toast.LENGTH_SHORT);
                            return;
                        }

                        try {
                            // Failing to insert into MediaStore is tolerated; the scan and the
                            // success toast still follow.
                            MediaStore.Images.Media.insertImage(getContentResolver(),
                                    file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 最后通知图库更新
                        MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(),
                                new String[]{file.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                        sendBroadcast(intent);
                                    }
                                });

                        UiUtils.showToastResDuration(R.string.Qe, Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UiUtils.showToastResDuration(R.string.Pe, Toast.LENGTH_SHORT);
                    }

                } else {
                    UiUtils.showToastRes(R.string.Pe);
                }
            } else {
                UiUtils.showToastRes(R.string.Pe);
            }
        }

        @JavascriptInterface
        public void buttonTrigger(final String funcName) {
            // Names that match none of the branches are ignored. "share" and "change_game" open
            // pickers whose results come back to onActivityResult with request codes 2 and 1.
            if (funcName.equals("exit")) {
                onBackPressed();
                return;
            }
            if (funcName.equals("share")) {
                Intent intent = new Intent(PlayRoomActivity.this, ImFriChooseActivity.class);
                intent.putExtra("mode", 4);
                startActivityForResult(intent, 2);
                return;
            }
            if (funcName.equals("change_game")) {
                Intent intent = new Intent(PlayRoomActivity.this, GameSelectActivity.class);
                startActivityForResult(intent, 1);
                return;
            }
            if (funcName.equals("switch_mic")) {
                // The flag is flipped on the bridge thread, then applied to the RTC session on the
                // main thread, and the page is told both flags in the same format as
                // needMicAndSpeakerStatus.
                micOn = !micOn;
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        rtcSession.setAudioMute(!micOn);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String jsFunc = "javascript:window." + jsChannelName + ".onMicOrSpeakerChange('" + (micOn ? 0 : 1) + "-" + (speakerOn ? 1 : 0) + "')";
                                webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        });
                    }
                });
                return;
            }
            if (funcName.equals("switch_speaker")) {
                speakerOn = !speakerOn;
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        rtcSession.setRemoteAudioEnabled(speakerOn);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String jsFunc = "javascript:window." + jsChannelName + ".onMicOrSpeakerChange('" + (micOn ? 0 : 1) + "-" + (speakerOn ? 1 : 0) + "')";
                                webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        });
                    }
                });
                return;
            }
        }

        @JavascriptInterface
        public void playGameVideo() {
            // The ad result goes through PlayAdCallback and GameVideoRunnable to the page's
            // onGameVideo.
            DebugLogger.logEvent("game_ad_agree");
            RewardAdManager.loadRewardVideo(PlayRoomActivity.this, new PlayAdCallback(PlayRoomActivity.this));
        }

        @JavascriptInterface
        public void newLoc(String locationName) {
            // Each key of the page's JSON object is added next to room_id; success is silent and a
            // failure shows the server message. delLoc below follows the same pattern.
            ApiRequest request = new ApiRequest("api/room/set_location");
            request.addParam("room_id", roomId);
            JSONObject obj = JSON.parseObject(locationName);
            for (String k : obj.keySet()) {
                request.addParam(k, obj.get(k));
            }
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest apiRequest) {

                }

                @Override
                public void requestFailed(ApiRequest apiRequest, int err, String msg) {
                    UiUtils.toast(msg);
                }
            });
            request.send(1);
        }

        @JavascriptInterface
        public void delLoc(String locId) {
            ApiRequest request = new ApiRequest("api/room/del_location");
            request.addParam("room_id", roomId);
            JSONObject obj = JSON.parseObject(locId);
            for (String k : obj.keySet()) {
                request.addParam(k, obj.get(k));
            }
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest apiRequest) {

                }

                @Override
                public void requestFailed(ApiRequest apiRequest, int err, String msg) {
                    UiUtils.toast(msg);
                }
            });
            request.send(1);
        }

        @JavascriptInterface
        public void notifyAiRoom() {
            // aiUserId is only set in AI mode, so in other modes this sends nothing.
            if (aiUserId > 0) {
                ImUtils.sendAiRoomMessage(PlayRoomActivity.this, aiUserId, roomId);
            }
        }

        @JavascriptInterface
        public void changeGame() {

        }
    }

    //endregion

    //region webView 继续加载游戏页面
    @SuppressLint("JavascriptInterface")
    protected void loadGamePage() {
        // Runs once: after the WebView is found, later calls skip everything. Any exception during
        // setup is logged as an event and shown as a toast, leaving no page.
        try {
            if (webView == null) {
                // Map and AI modes load fixed pages; otherwise the room's game URL is used. Every
                // choice then goes through DomainReplacer.
                if (mapMode) {
                    pageUrl = "https://share.playhost.example/synch-game/index.html?game=map_2";
                } else if (aiMode) {
                    pageUrl = "https://www.gamehome.example/synch-aibot/index.html?game=aibot";
                } else {
                    pageUrl = playRoom.getGame().getUrl();
                }
                pageUrl = DomainReplacer.getInstance().rewriteToHostUrl(pageUrl);

                webView = findViewById(R.id.ch);
                webView.getSettings().setTextZoom(100);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setDomStorageEnabled(true);
                // File access stays on for the WebView, but scripts from file URLs may not read
                // other files or cross-origin content.
                webView.getSettings().setAllowFileAccess(true);
                if (ScreenUtil.sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                }
                // Compatibility mode lets the page load some plain http content even though it is
                // served over https.
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webView.setWebViewClient(new GameWebViewClient());
                webView.setWebChromeClient(new GameWebChromeClient());

                // Runs after pageUrl and the clients are set, because the cookie setup needs
                // pageUrl and the bridge must exist before loadUrl.
                initWebView();
                webView.loadUrl(pageUrl);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.logEvent("debug_weibview_inflate_error");
            UiUtils.showToastRes(R.string.Go);
        }
    }

    protected void enableUniversalFileAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    //endregion

    //region 硬件错误回调函数
    @Override
    public void onVideoCaptureError() {
        // Limits the toast to one per 6 seconds while still logging every event: errors at 0, 3
        // and 7 seconds show toasts at 0 and 7.
        if ((System.currentTimeMillis() - videoErrorTime) > 1000 * 6) {
            UiUtils.showToastRes(R.string.fl);
            videoErrorTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_video_error");
    }

    @Override
    public void onAudioError() {
        if ((System.currentTimeMillis() - audioErrorTime) > 1000 * 6) {
            UiUtils.showToastRes(R.string.dl);
            audioErrorTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_audio_error");
    }

    @Override
    public void onFactoryError() {
        if ((System.currentTimeMillis() - factoryErrorTime) > 1000 * 6) {
            UiUtils.showToastRes(R.string.el);
            factoryErrorTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_factory_error");
    }

    @Override
    public void onAudioRecordError() {
        // Shares audioErrorTime with onAudioError, so either kind of audio failure mutes the
        // other's toast for 6 seconds.
        if ((System.currentTimeMillis()-audioErrorTime) > 1000 * 6) {
            UiUtils.showToastRes(R.string.dl);
            audioErrorTime = System.currentTimeMillis();
        }

        DebugLogger.logEvent("multi_audio_record_error");
    }
    //endregion

    @Override
    public void onPeerConnected(long userId) {
        // Only logs; live-connection bookkeeping happens in onPeerError when connected is true.
        VideoLog.info("sloth-->Game onUserConnectionError userId:" + userId);
    }


    /**
     * Lets JSON sit inside a single-quoted JS literal: backslashes are doubled first, then quotes
     * escaped, so it's becomes it\'s. Doing the quotes first would turn \' into \\' and end the
     * literal early.
     */
    private static String toJsSingleQuoted(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Starts a voice link with signal 104 through the room connection; frelay carries the RTC
     * business type when a session exists.
     */
    private void sendAudioRequest(long peerId) {
        final MsgVideoCall msgToSend = new MsgVideoCall();
        msgToSend.setSignal_type(104);
        msgToSend.setSender_id(selfUserId);
        msgToSend.setReceiver_id(peerId);
        msgToSend.setType(9071);
        msgToSend.setBusiness_type(businessType);
        if (rtcSession != null) {
            msgToSend.setFrelay(rtcSession.getBizType());
        }
        VideoLog.info("sloth-->Game sendAudioRequest userId:" + peerId);
        roomConnection.sendVideoCall(businessType, roomId, peerId, msgToSend);
    }

    /**
     * Answers a 104 with signal 105. The returned uuid is what onVideoCall stores as the
     * connection id for the requester, while the requester passes the uuid of the 105 it receives
     * to addPeerConnection.
     */
    private String sendAudioResponse(long peerId, boolean agree, int frelay, String relay) {
        final MsgVideoCall msgToSend = new MsgVideoCall();
        msgToSend.setSignal_type(105);
        msgToSend.setSender_id(selfUserId);
        msgToSend.setIs_agree(agree ? 1 : 0);
        msgToSend.setReceiver_id(peerId);
        msgToSend.setType(9071);
        msgToSend.setBusiness_type(businessType);
        msgToSend.setFrelay(frelay);
        msgToSend.setRelay(relay);
        VideoLog.info("sloth-->Game sendAudioResponse userId:" + peerId);
        roomConnection.sendVideoCall(businessType, roomId, peerId, msgToSend);

        return msgToSend.getUuid();
    }

    //region  P2P相关的回调函数 PlayRoomListener
    @Override
    public void onMemberChanged(int event, int biztype, long roomId, RoomMemberModel sender, HashMap data) {
        // Handles only game data under business type 13 (the same value as businessType) with
        // event 10153. Double quotes in the data become '#', so {"x":1} reaches the page as
        // {#x#:1}, with the sender's id as uid.
        if (biztype == 13 && event == 10153) {
            final JSONObject response = new JSONObject();
            response.put("uid", sender.getUserId());
            response.put("data", StringUtils.toStringOrEmpty(data.get("data")).replace("\"", "#"));
            VideoLog.info("web send " + response.toJSONString());
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String jsFunc = "javascript:window." + jsChannelName + ".onGameDataReceived('" + toJsSingleQuoted(response.toJSONString()) + "')";
                    webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onGiftReceived(int giftIdNew, RoomMemberModel sender, GiftDataModel giftDataModel) {
    }

    @Override
    public void onRoomMessage(final int categoryID, final String contentJSONString) {
        // Map and AI rooms ignore room messages; category 13 carries a serialized GameModel for a
        // game change.
        if (mapMode || aiMode) {
            return;
        }
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (categoryID == 13) {
                    GameModel game = JSON.parseObject(contentJSONString, GameModel.class);
                    setTitle(game.getName());

                    // The owner's page is told onGameGone before the WebView moves to the new game
                    // URL.
                    if (playRoom.getOwner().getUserId() == selfUserId) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String jsFunc = "javascript:window." + jsChannelName + ".onGameGone()";
                                webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        });
                    }

                    if (matchMode) {
                        webView.loadUrl(DomainReplacer.getInstance().rewriteToHostUrl(game.getUrl() + "&from=pipei"));
                    } else {
                        webView.loadUrl(DomainReplacer.getInstance().rewriteToHostUrl(game.getUrl()));
                    }
                }
            }
        });
    }

    @Override
    public void onGiftSent(int giftIdNew, int comboCount, RoomMemberModel sender, GiftDataModel giftDataModel) {
    }

    @Override
    public void onMemberKicked(int roomId, final RoomMemberModel kickedMember) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Being kicked closes the activity; anyone else's kick is only announced by name.
                if (kickedMember.getUserId() == selfUserId) {
                    ToastUtils.show(R.string.wp);
                    finish();
                } else {
                    ToastUtils.showText(String.format(getString(R.string.gh), kickedMember.getUserName()));
                }
            }
        });
    }

    private void removeMember(RoomMemberModel user) {
        // Returns without change when no member has the user's id; otherwise the array is rebuilt
        // from a list after List.remove(user).
        RoomMemberModel[] members = playRoom.getMembers();
        for (RoomMemberModel member : members) {
            if (member.getUserId() == user.getUserId()) {
                List<RoomMemberModel> arr = new ArrayList<>(Arrays.asList(members));
                arr.remove(user);
                RoomMemberModel[] a = new RoomMemberModel[arr.size()];
                playRoom.setMembers(arr.toArray(a));
                return;
            }
        }
    }

    // 请求服务器时钟
    private void requestTimeSync() {
        // 记录本地时钟
        localSyncStart = System.currentTimeMillis();
        // Records localSyncStart right before sending, so the server time later passed to
        // onHeartbeat is compared against this moment.
        roomConnection.sendRoomControl(businessType, roomId);
    }

    private int getReconnectCount(long userId) {
        // Returns 0 for unknown users or ids of 0 and below, so a fresh peer qualifies for
        // reconnecting.
        try {
            if (userId > 0) {
                if (reconnectCounts != null && reconnectCounts.containsKey(userId)) {
                    int val = (int) reconnectCounts.get(userId);
                    return val;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void sendGameChange(GameModel game) {
        // A null result is ignored. With a wall_id, the change also carries synch_wall 1, the game
        // id and the wall id; the game itself goes as JSON.
        if (game == null) {
            return;
        }
        HashMap params = new HashMap();
        String wallId = getIntent().getStringExtra("wall_id");
        if (StringUtils.isNotEmpty(wallId)) {
            params.put("synch_wall", 1);
            params.put("content_id", game.getId());
            params.put("wall_id", getIntent().getStringExtra("wall_id"));
        }
        roomConnection.changeContent(businessType, this.roomId, JSON.toJSONString(game), params);
    }

    @Override
    public void onSessionEnded() {
        // Sends a room operation for this room and gives every peer a full set of reconnect
        // attempts again.
        roomConnection.sendRoomOperation(businessType, roomId);
        clearAllReconnectInfo();
    }

    @Override
    public void onMemberInOut(int roomId, final RoomMemberModel member, long userId, boolean isEnter, boolean isBackstage) {
        // Clearing the cached list lets the next identical reportPlayers call request audio again
        // after the change.
        lastPlayerList = "";
        if (isEnter) {
            addMember(member);
            if (member.getUserId() == playRoom.getOwner().getUserId()) {
                // The owner arriving cancels the pending 30-second host timeout.
                rootView.removeCallbacks(hostTimeoutTask);
            }
        } else {
            if (!mapMode && !aiMode) {
                // In match mode a leave shows the dialog but processing continues below; an owner
                // leaving in normal mode closes the room and returns before any page update.
                if (matchMode) {
                    UiUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showSimpleDialog(PlayRoomActivity.this, "对方已离开，请重新匹配！", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    });
                } else if (member.getUserId() == playRoom.getOwner().getUserId()) {
                    UiUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showText("房主已离开，房间已解散");
                            finish();
                        }
                    });
                    return;
                }
            }
            // The member is always removed from the room list, but it leaves audioGameUserIds only
            // when isBackstage is true.
            removeMember(member);
            if (isBackstage) {
                if (audioGameUserIds != null && member != null) {
                    synchronized (audioGameUserIds) {
                        audioGameUserIds.remove(member.getUserId());
                    }
                }
            }
        }
        long ownerId = playRoom.getOwner().getUserId();
        final JSONObject response = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("headicon", member.getHeadIcon());
        data.put("id", member.getUserId());
        data.put("nickname", member.getUserName());
        data.put("isHost", member.getUserId() == ownerId);
        data.put("isMe", member.getUserId() == selfUserId);
        response.put("data", data);
        response.put("type", isEnter ? "enter" : "leave");
        // The page gets a single entry with type enter or leave, and "active" set to isBackstage.
        response.put("active", isBackstage);
        VideoLog.info("sloth web send " + response.toJSONString() + "  joinIn: " + isEnter);
        webView.post(new Runnable() {
            @Override
            public void run() {
                String jsFunc = "javascript:window." + jsChannelName + ".onUserInfosUpdate('" + toJsSingleQuoted(response.toJSONString()) + "')";
                webView.evaluateJavascript(jsFunc, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        });

        VideoLog.info("sloth-->Game onSomeoneInOut:" + isEnter + "  id:" + member.getUserId());
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // On a leave the peer's connection is dropped on the main thread, with the other
                // RTC calls.
                if (!isEnter) {
                    if (rtcSession != null) {
                        rtcSession.removePeerConnection(member.getUserId());
                    }
                }
            }
        });
    }

    //endregion

    //region 信令消息的处理
    @Override
    public void onVideoCall(int type, RoomMemberModel sender, final MsgVideoCall msg) {
        // Routes signaling by signal type: 104 request, 105 response, 100 and 101 session
        // descriptions, 102 ICE candidate, 103 hang-up; other values are ignored.
        if (sender == null || msg == null) {
            return;
        }

        if (!audioEnabled) {
            VideoLog.error("sloth-->Game " + " 收到rtc信令，但用户关闭语音。 userId:" + sender.getUserId());

            return;
        }

        switch (msg.getSignal_type()) {
            case 104: {
                VideoLog.info("sloth-->Game on REQUEST userId:" + sender.getUserId());
                // The reply's agree flag is audioEnabled, which is true at this point since the
                // gate above returned otherwise. The peer's relay info is stored under the reply's
                // uuid.
                String connectionUUID = sendAudioResponse(sender.getUserId(), audioEnabled, msg.getFrelay(), msg.getRelay());
                if (rtcSession != null) {
                    VideoLog.info("sloth-->Game on REQUEST userId:" + sender.getUserId() + " frelay: " + msg.getFrelay() + " relay: " + msg.getRelay());
                    rtcSession.storeParticipantInfo(sender.getUserId(), msg.getFrelay(), msg.getRelay(), connectionUUID);
                }
            }
            break;
            case 105: {
                VideoLog.info("sloth-->Game on RESPONSE userId:" + sender.getUserId() + " frelay: " + msg.getFrelay() + " relay: " + msg.getRelay());
                // Only an agreed response opens a connection; the first one waits 500 ms and later
                // ones start at once on the main thread, with the mic muted when it is off.
                if (msg.getIs_agree() == 1) {
                    if (firstSyncPending) {
                        firstSyncPending = false;
                        if (firstSyncTime <= 0 || System.currentTimeMillis() - firstSyncTime < 500) {
                            firstSyncTime = System.currentTimeMillis();
                        }
                        UiUtils.runOnMainDelayed(() -> rtcSession.addPeerConnection(sender.getUserId(), true, !micOn, msg.getFrelay(), msg.getRelay(), msg.getUuid()), 500);
                    } else {
                        UiUtils.runOnMain(() -> rtcSession.addPeerConnection(sender.getUserId(), true, !micOn, msg.getFrelay(), msg.getRelay(), msg.getUuid()));
                    }
                }
            }
            break;
            case 100: {
                // Signal 100 content is parsed as an offer and applied to the connection of the
                // sender id in the message.
                SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msg.getContent());
                VideoLog.info("sloth-->Game on OFFER userId:" + sender.getUserId());
                rtcSession.setRemoteDescription(msg.getSender_id(), offer);
            }
            break;
            case 101: {
                SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), msg.getContent());
                VideoLog.info("sloth-->Game on ANSWER userId:" + sender.getUserId());
                rtcSession.setRemoteDescription(msg.getSender_id(), answer);
            }
            break;
            case 102: {
                JSONObject iceJson = JSON.parseObject(msg.getContent());
                // A candidate missing any of the three keys is dropped silently.
                if (iceJson != null && iceJson.containsKey("sdp") && iceJson.containsKey("sdpMid") && iceJson.containsKey("sdpMLineIndex")) {
                    IceCandidate ice = new IceCandidate(iceJson.getString("sdpMid"), iceJson.getIntValue("sdpMLineIndex"), iceJson.getString("sdp"));
                    VideoLog.info("sloth-->Game on CANDIDATE userId:" + sender.getUserId());
                    rtcSession.addRemoteIceCandidate(msg.getSender_id(), ice);
                }
            }
            break;
            case 103: {
                // The peer's hang-up marks the link down so the checker may reconnect it, and the
                // connection is removed on the main thread.
                audioStatusByUser.put(sender.getUserId(), false);
                UiUtils.runOnMain(() -> {
                    if (rtcSession != null) {
                        rtcSession.removePeerConnection(sender.getUserId());
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    //endregion

}

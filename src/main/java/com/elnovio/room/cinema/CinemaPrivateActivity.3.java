package com.elnovio.room.cinema;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cinema.CinemaCallback;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.cinemaptp.PtpAdapter;
import com.elnovio.cinemaptp.VideoPtpFragment;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.player.CinemaPlayerLayout;
import com.elnovio.room.cinema.player.CinemaPlayerListener;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.CinemaOrderModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;
import com.opensource.svgaplayer.SVGAImageView;

import app.dialog.OptionInputDialog;
import dialog.TipDialog;

import filter.TextFilter;
import filter.WordFilter;

import gift.GiftQueueItem;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import logging.Logger;

import media.RingtoneHelper;

import app.rtc.base.MultiCallManager;

import signaling.CallSession;
import signaling.SignalingClient;

import app.alvenor.AlveNorManager;

import app.util.EmotionController;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

/**
 * Private cinema screen that keeps a shared movie in step with room members through timed orders,
 * a measured clock offset and peer connections that are retried on a schedule.
 */
public class CinemaPrivateActivity extends BasicActivity implements CinemaCallback, CinemaPlayerListener, MultiCallManager.CallMessageListener, MultiCallManager.CallStateListener, VideoPtpFragment.PtpFragmentListener, CinemaFragment.PlayListener, AlveNorManager.DataChannel, PtpAdapter.ItemListener, View.OnClickListener {
    private View rootPanel;
    private View controlPanel;
    private TextView titleText;
    private TextView timeText;
    private TextView statusText;
    MultiCallManager playbackController;
    private boolean isFullscreen;
    private FrameLayout overlayLayout;
    private SeekBar seekBar;
    private VideoPtpFragment ptpAdapter;
    private Handler mainHandler;
    private ListView chatList;
    private ListView bottomChatList;
    private ChatMessageAdapter chatAdapter;
    private View inputPanel;
    private EditTextPreIme inputEdit;
    private EmotionController emotionBinder;
    private boolean isPendingStart;
    private SVGAImageView svgaView;
    private Runnable playRunnable;
    private GiftView giftView;
    private CinemaPlayerLayout playerLayout;
    CountDownTimer countDownTimer;
    private View loadingView;
    SignalingClient cinemaApi;
    private MediaPlayer ringPlayer;
    private Vibrator vibrator;
    private CallSession callSession;
    long roomId;
    private Timer timer;
    private CinemaModel cinemaModel;
    private View coverLayout;
    private MovieModel movieModel;
    private ImageView closeIcon;
    private TipDialog tipDialog;
    private ImageView menuIcon;
    private ImageView chatIcon;
    private boolean needResync;
    private boolean isRemoteReady;
    private ImageView giftIcon;
    private boolean isAudioOn;
    private long timeOffset;
    private boolean isHost;
    private long lastProgressTime;
    private View topView;
    private View bottomView;
    private View sideView;
    private Runnable tickRunnable;
    private final int defaultMode;
    private int selectedIndex;
    private long lastUpdateTime;
    int callMode;
    long chargeTargetId;
    private boolean inputPending;
    private List<RoomMemberModel> memberList2;
    private int syncReportInterval;
    private int syncReportCounter;
    private long selfUserId;
    private boolean isHeld;
    private HashMap<Long, Boolean> pendingCalls;
    private int focusIndex;
    private float playbackSpeed;
    boolean audioMuted;
    boolean videoMuted;
    boolean sessionActive;
    boolean sessionPlaying;
    boolean autoPlay;
    private List<Long> pendingUsers;
    private long chargeStartTime;
    private int chargeCount;
    private long lastSeekTime;
    private HashMap callCounts;
    private HashMap<Long, Long> joinTimes;
    int callState;
    private boolean vibrateDisabled;
    private long callStartTime;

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
        if (memberList2 != null && memberList2.size() > 0) {
            // Starting at 1 makes the first reconnect wait 2000 ms and the third 6000 ms. The
            // final log reads position != 1 as "something was scheduled".
            int position = 1;
            for (RoomMemberModel roomMemberModel : memberList2) {
                if (roomMemberModel != null && roomMemberModel.getUserId() > 0 && roomMemberModel.getUserId() != selfUserId) {
                    try {
                        if (pendingCalls == null || !pendingCalls.containsKey(roomMemberModel.getUserId()) || !pendingCalls.get(roomMemberModel.getUserId()).booleanValue()) {
                            if (playbackController == null || !playbackController.hasPeerConnection(roomMemberModel.getUserId())) {
                                // Only the side with the smaller user id starts a reconnect, so
                                // two peers never dial each other at once. With own id 100, member
                                // 205 is reconnected from here and member 50 is not. Anyone who
                                // joined less than 10000 ms ago is left alone.
                                if ((joinTimes == null || !joinTimes.containsKey(roomMemberModel.getUserId()) || System.currentTimeMillis() - joinTimes.get(roomMemberModel.getUserId()).longValue() >= 10000) && roomMemberModel.getUserId() > selfUserId) {
                                    int reconnectCount = getReconnectCount(roomMemberModel.getUserId());
                                    if (reconnectCount > 10) {
                                        Logger.log("sloth, reconnectOneMember 用户达到最大重连次数: " + reconnectCount);
                                    } else {
                                        Logger.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);
                                        if (mainHandler != null) {
                                            Message message = mainHandler.obtainMessage(1235, Long.valueOf(roomMemberModel.getUserId()));
                                            int i = position;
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
        sendPresence();
        pausePlayback();
    }

    private void clearCallCounts() {
        if (this.callCounts != null) {
            this.callCounts.clear();
        }
    }

    private void syncPlayback(long progress, long clock) {
        syncReportInterval = 2;
        if (focusIndex != 3) {
            needResync = true;
            return;
        }
        long currentPosition = playerLayout.getCurrentPosition();
        // Offset is the remote's projected position now minus the local one. With progress 60000,
        // clock 1000, local clock 1500 and position 60200, it is 300, so the remote is 300 ms
        // ahead.
        long offset = progress - clock - currentPosition + toLocalClock(System.currentTimeMillis());
        VideoLog.info("Cinema progress:" + progress + "  clock:" + clock + " mProgress:" + currentPosition + " " + toLocalClock(System.currentTimeMillis()));
        VideoLog.info("Cinema d:" + (progress - currentPosition) + "  d:" + (clock - toLocalClock(System.currentTimeMillis())));
        if (!canManageRoom()) {
            // Non-managers wait -offset. A positive offset is clamped to 0 by postDelayedPlay, so
            // they start at once.
            postDelayedPlay(-offset);
            return;
        }
        // Within 200 ms, both sides are told to start 200 ms from now so they begin together.
        if (Math.abs(offset) < 200) {
            syncProgress(progress, System.currentTimeMillis() + 200);
            postDelayedPlay(200L);
            return;
        }
        if (offset > 0) {
            syncProgress(progress, offset + System.currentTimeMillis());
            postDelayedPlay(0L);
            return;
        }
        syncProgress(progress, System.currentTimeMillis() + 200);
        // When the local copy is ahead, the start is held back by the lead plus the same 200 ms
        // margin.
        long delay = (-offset) + 200;
        postDelayedPlay(delay);
        if (delay > 1000) {
            ToastUtils.showShort(R.string.Ae);
        }
    }

    private void clearOneReconnectInfo(long userId) {
        try {
            Logger.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);
            // Non-positive ids are ignored.
            if (userId > 0L) {
                if (callCounts != null) {
                    callCounts.remove(Long.valueOf(userId));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void sendChatLine(String text) {
        // At most one line every 500 ms. The stamp is taken before the user check, so a rejected
        // attempt still blocks the next 500 ms.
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
        // Local ids come from an increasing counter, so each message gets a distinct id.
        slothMsg.setId(lastUpdateTime++);
        slothMsg.setTalkerName(currentUser.getNickname());
        slothMsg.setTalkerId(currentUser.getUserId());
        slothMsg.setMsgStatus(0);
        slothMsg.allotBody(msgText);
        slothMsg.setIsSend(1);
        slothMsg.setImgPath(currentUser.getHeadIcon());
        slothMsg.setMsgTime(System.currentTimeMillis());
        // The adapter is changed on the main thread, and both chat lists scroll to the newest
        // line.
        UiUtils.runOnMain(() -> {
            chatAdapter.items.add(slothMsg);
            chatAdapter.notifyDataSetChanged();
            chatList.setSelection(chatList.getCount() - 1);
            bottomChatList.setSelection(bottomChatList.getCount() - 1);
        });
    }

    private void onClockSample(long serverTime) {
        Log.d("sloth->Cinema ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", Long.valueOf(serverTime), Long.valueOf(lastProgressTime), Long.valueOf(serverTime - lastProgressTime)));

        // The list stores server-minus-local clock samples, not users.
        pendingUsers.add(Long.valueOf(serverTime - lastProgressTime));
        // Three consistent samples are needed before the clock offset is accepted
        if (pendingUsers.size() >= 3) {
            long firstRound = ((Long) pendingUsers.get(0)).longValue();
            long secondRound = ((Long) pendingUsers.get(1)).longValue();
            long thirdRound = ((Long) pendingUsers.get(2)).longValue();
            // Integer division truncates. Samples 105, 110 and 112 give a mean of 109 and
            // deviations of -4, 1 and 3, so they are accepted.
            long localTimestamp = (firstRound + secondRound + thirdRound) / 3;
            // Clearing the list first means each attempt judges three fresh samples.
            pendingUsers.clear();
            if (Math.abs(firstRound - localTimestamp) < 10 && Math.abs(secondRound - localTimestamp) < 10 && Math.abs(thirdRound - localTimestamp) < 10) {
                timeOffset = localTimestamp;
                VideoLog.info("sloth->Cinema 同步完毕，时差为：" + timeOffset + "  延迟波动为：" + (firstRound - localTimestamp) + "-" + (secondRound - localTimestamp) + "-" + (thirdRound - localTimestamp) + "ms");
                sendLeaveSignal();
                return;
            }
            VideoLog.info("sloth->Cinema " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", Long.valueOf(chargeStartTime), Integer.valueOf(chargeCount)));
            // With the offset back at 0, adjustSpeedToSync does nothing until a later round
            // succeeds.
            timeOffset = 0;
            chargeCount++;
            // The retry delay doubles on each failure. The log above prints the delay and count
            // from before this update. After the ninth failure sampling stops.
            chargeStartTime = chargeStartTime * 2;
            if (chargeCount > 8) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.Xa);
                    }
                });
                return;
            } else {
                scheduleSync(chargeStartTime);
                return;
            }
        }
        // Fewer than three samples so far, so the next one is taken 200 ms later.
        scheduleSync(200L);
    }

    private void handleRemoteResume(long progress, long clock) {
        if (!playerLayout.isPrepared()) {
            return;
        }
        pausePlayback();
        // A negative progress only pauses.
        if (progress >= 0) {
            // The delay is how far the local position leads the remote one, corrected by the clock
            // offset. If the local copy is behind, postDelayedPlay clamps it to 0 and play starts
            // at once.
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

    private void showPtpPanel() {
        if (isFullscreen) {
            return;
        }
        if (ptpAdapter == null) {
            ptpAdapter = new VideoPtpFragment(chargeTargetId);
        }
        ptpAdapter.setListener(this);
        // The listener is refreshed on every call, even when the panel is already showing.
        if (ptpAdapter.isAdded()) {
            return;
        }
        overlayLayout.bringToFront();
        if (!ptpAdapter.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.m7, ptpAdapter, "FRAGMENT_TAG").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(ptpAdapter).commitAllowingStateLoss();
        }
        showOverlay();
        Logger.log("sloth-->ptp, updateP2PStatus， audioStatus： " + pendingCalls);
        if (pendingCalls != null && pendingCalls.containsKey(chargeTargetId)) {
            Logger.log("sloth-->ptp, updateP2PStatus， audioStatus status： " + pendingCalls.get(chargeTargetId));
            // Fragment transactions commit asynchronously, so status and listener updates wait 300
            // ms for the fragment.
            UiUtils.postDelayed(() -> {
                ptpAdapter.updateP2PStatus(pendingCalls.get(chargeTargetId));
                ptpAdapter.setConnectionListener(CinemaPrivateActivity.this);
            }, 300L);
        }
        UiUtils.postDelayed(() -> ptpAdapter.setConnectionListener(CinemaPrivateActivity.this), 300L);
    }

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

    private void sendInput() {
        String content = inputEdit.getEditableText().toString();
        if (!content.isEmpty()) {
            sendTextMessage(content);
            inputEdit.setText("");
            if (emotionBinder.isShowing()) {
                emotionBinder.hide();
            }
            // The message is still sent. A banned word only adds a local reminder.
            if (WordFilter.getInstance().containsBanned(content)) {
                addSystemMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex), false);
            }
            inputPanel.setVisibility(View.GONE);
            return;
        }
        // Empty input keeps the panel open.
        ToastUtils.showShortText(getString(R.string.h9));
    }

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
                handleRemoteClock(clock);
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
                handleLoadEnd();
                break;
            case 10153:
                handlePlayOrder(progress, clock, orderModel.isPlay());
                break;
            // Unknown order types are ignored.
            default:
                break;
        }
    }

    private void handlePlayOrder(long progress, long clock, boolean b3) {
        // Only the one reply requested by requestSyncState is acted on. The flag is cleared
        // straight away.
        if (!isHeld) {
            return;
        }
        UiUtils.toast(R.string.s2);
        isHeld = false;
        // This is the remote's projected position plus a 3000 ms lead. With progress 40000, clock
        // 10000 and local clock 12000, it gives 45000.
        long position = progress - clock + toLocalClock(System.currentTimeMillis()) + 3000;
        // A progress of 0 always means starting from the beginning, without the lead.
        if (progress == 0) {
            position = 0;
        }
        if (playerLayout.isPrepared()) {
            // A gap under 3000 ms is not worth a seek.
            if (Math.abs(position - playerLayout.getCurrentPosition()) < 3000) {
                if (b3) {
                    playerLayout.start();
                    return;
                } else {
                    playerLayout.pause();
                    return;
                }
            }
            seekTo(position);
            if (b3) {
                playerLayout.start();
                return;
            } else {
                playerLayout.pause();
                return;
            }
        }
        // An unprepared player loads the movie directly at the target position.
        playMovie(position, b3);
        VideoLog.info("sloth->Cinema 加载视频资源-初始化播放位置为：" + position);
    }

    private void releaseAndClearPlayer() {
        UiUtils.runOnMain(() -> {
            // A failed release still clears the movie and shows the cover.
            try {
                if (playerLayout != null) {
                    playerLayout.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            movieModel = null;
            updateControlVisibility();
            if (coverLayout != null) {
                coverLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void sendStartSignal() {
        // The peer is told to start at now + 200, and the local start waits the same 200 ms.
        sendCommand(10101, buildProgressMap(0L, System.currentTimeMillis() + 200));
        postDelayedPlay(200L);
    }

    private void adjustSpeedToSync(long progress, long clock) {
        // Drift correction needs an accepted clock offset and a prepared player.
        if (isPendingStart || timeOffset == 0 || !playerLayout.isPrepared()) {
            return;
        }
        long currentPosition = playerLayout.getCurrentPosition();
        // The local position projected to the remote's clock. A positive d means the local copy is
        // behind.
        long localTimestamp = currentPosition + (clock - toLocalClock(System.currentTimeMillis()));
        long d = progress - localTimestamp;
        VideoLog.debug("sloth->Cinema 进度差:" + d + "当前播放速度" + playbackSpeed);
        if (!playerLayout.isPlaying()) {
            if (Math.abs(d) > 3000) {
                // A large gap is jumped past by 3000 ms extra so the remote catches up rather than
                // the reverse.
                long target = currentPosition + d + 3000;
                seekTo(target);
                postDelayedPlay(0L);
                return;
            }
            postDelayedPlay(-d);
            return;
        }
        if (Math.abs(d) < 1000) {
            // The first time drift falls under one second, a setup signal is sent once.
            if (isHost) {
                sendPtpSetup();
                isHost = false;
            }
            playbackSpeed = 1.0F;
            playerLayout.setSpeed(1.0F);
            return;
        }
        if (Math.abs(d) > 3000) {
            // A drift over 3000 ms pauses and seeks. Playback does not resume here.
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
        // The correction saturates fast. d = 1250 gives excess 250 and speed 1.05, while d = 2500
        // gives excess 1500, clamped to 1.1.
        float f2 = 1.0F + Math.min(Math.max(((float) excess) / 5000.0F, -0.1F), 0.1F);
        // Changes under 0.02 are skipped so the speed is not reset on every report.
        if (Math.abs(f2 - playbackSpeed) < 0.02F) {
            return;
        }
        playbackSpeed = f2;
        playerLayout.setSpeed(f2);
        VideoLog.info("sloth->Cinema 更新播放速度： " + playbackSpeed);
    }

    private void stopRing() {
        try {
            RingtoneHelper.stop(this.ringPlayer, this.vibrator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPtpSetup() {
        if (cinemaApi != null) {
            cinemaApi.sendSignal(1, roomId);
        }
    }

    private void pausePlayback() {
        // Cancelling the queued start keeps a delayed start from resuming play after the pause.
        if (playRunnable != null) {
            UiUtils.removeCallbacks(playRunnable);
        }
        playerLayout.pause();
        // The call session is stopped only while it is active.
        if (sessionActive) {
            if (callSession != null) {
                callSession.stop();
                sessionPlaying = false;
            }
        }
    }

    private void requestSyncState() {
        // The flag must be set before sending, or handlePlayOrder drops the reply.
        isHeld = true;
        sendTargetedCommand(10141, 1, buildProgressMap(0L, 0L));
    }

    private void showGiftAnimation(GiftDataModel gift, RoomMemberModel sender) {
        View view = this.giftView;
        if (view != null && sender != null) {
            view.setVisibility(View.VISIBLE);
            GiftQueueItem item = new GiftQueueItem(1, gift.getGiftUrl(), sender.getHeadIcon(), sender.getUserName(),
                    getResources().getString(R.string.u6));
            this.giftView.addGift(item);
        }
    }

    private long toLocalClock(long time) {
        return time + timeOffset;
    }

    private void postDelayedPlay(long delay) {
        // A negative delay means "already late", so play starts at once.
        if (delay < 0L) {
            delay = 0L;
        }
        // Only one pending start exists at a time. A newer request replaces the older one.
        if (playRunnable != null) {
            UiUtils.removeCallbacks(playRunnable);
        }
        playRunnable = new Runnable() {
            @Override
            public void run() {
                playerLayout.start();
            }
        };
        UiUtils.postDelayed(playRunnable, delay);
    }

    private void reportProgress(long progress, long clock) {
        // Short-circuiting means the counter only advances on eligible ticks. With an interval of
        // 2, every second eligible tick is sent.
        if (isSyncHost() && playerLayout.isPlaying() && !isBuffering() && !isPendingStart && ++syncReportCounter >= syncReportInterval) {
            syncReportCounter = 0;
            sendCommand(10091, buildProgressMap(progress, clock));
        }
    }

    private String findMemberHeadIcon(long userId) {
        if (memberList2 != null && !memberList2.isEmpty()) {
            for (RoomMemberModel roomMemberModel : memberList2) {
                // The first match wins. Null is returned when no member has the id.
                if (roomMemberModel.getUserId() == userId) {
                    return roomMemberModel.getHeadIcon();
                }
            }
        }
        return null;
    }

    private void playRing() {
        if (SlothChat.getInstance().getIsRingMask() == 0) {
            // With vibration off, the ringtone plays without a vibrator.
            if (vibrateDisabled) {
                RingtoneHelper.play(getRingPlayer(), null);
                return;
            }
            RingtoneHelper.play(getRingPlayer(), getVibrator());
        }
    }

    private void handleRemotePause(long progress) {
        if (playerLayout.isPrepared()) {
            pausePlayback();
            // The local position is reported back before any correction.
            sendPlayerState(playerLayout.getCurrentPosition());
            // Above 1000 ms apart, seek and mark a follow-up. Managers and others set different
            // flags. Within that, only non-managers stop local playback.
            if (Math.abs(progress - playerLayout.getCurrentPosition()) > 1000L) {
                seekTo(progress);
                if (canManageRoom()) {
                    isRemoteReady = true;
                } else {
                    isAudioOn = true;
                }
            } else if (!canManageRoom()) {
                stopLocalPlayback();
            }
        }
    }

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
                    // Without a cinema model, the reported id is 0.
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
                CharSequence str = optionInputDialog.getInputText();
                ApiRequest apiRequest = new ApiRequest("api/sns/report_comment");
                apiRequest.addParam("from_type", contentType);
                apiRequest.addParam("from_id", contentId);
                apiRequest.addParam("content_id", String.valueOf(roomId));
                // The selected index is sent 1-based.
                apiRequest.addParam("type", optionInputDialog.getSelectedIndex() + 1);
                apiRequest.addParam("reason", str.toString());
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

    private void handleRemoteStart(long progress) {
        // Each start order resets progress reports to every second tick.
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
}

/*
 * Runs the full-screen voice call screen for both the caller and the callee. It either starts a
 * new call from intent extras or takes over a call whose fields were saved in CallSession's static
 * fields. A new call runs initView, bindClickListeners, showPendingCallLayout, startCall and
 * startCallTimeout; CallEventHandler then moves it to the in-call state 3 or closes it. One
 * CallController object is used as callController, signalSender and mediaController. In onDestroy,
 * state 3 saves every call field back into CallSession so that a RECOVER launch can restore them;
 * any other state ends the call, the charging and the service.
 */
package com.elnovio.im.videocall;

import app.call.AudioCaptureManager;
import app.call.CallController;
import app.call.CallMonitorListener;
import app.call.CallSession;
import app.call.CallStateListener;
import app.messaging.EventNotifier;
import ringtone.RingtoneUtils;
import app.util.ToastUtils;
import app.util.TimeUtils;
import util.UiUtils;
import app.util.VideoLog;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.bubbleview.BubbleLayout;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.adapter.ImVoiceClockAdapter;
import com.elnovio.im.audio.AacPlayer;
import com.elnovio.im.chat.CallStartSignalManager;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.service.VoiceCallService;
import com.elnovio.im.table.Conversation;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;


import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceCallActivity extends BasicActivity {

    //权限相关
    private static final String[] requiredPermissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET
    };
    private Chronometer callTimer;
    private RelativeLayout contentLayout;
    private RelativeLayout syncVoiceLayout;
    private ImageView syncVoiceIcon;
    private TextView syncVoiceText;
    private TextView infoTextOne;
    private TextView infoTextTwo;
    private RelativeLayout connectingLayout;
    private RelativeLayout connectedLayout;
    private ImageView cancelButton, acceptButton, rejectButton, hangupButton, closeButton, volumeButton, clockButton;
    private BubbleLayout timerBubble, clockBubble;
    private TextView countdownText;
    private TextView renewPriceText, renewOverseaText;
    private ListView clockList;
    private ImVoiceClockAdapter clockAdapter;
    private ImageView syncButton;
    /**
     * When the extra is missing this is 0, no conversation is looked up, and onCreate closes the
     * screen.
     */
    long conversationId;
    private boolean isRecovering = false;
    private boolean isSleeping, needUser;
    TextView callStatusText;
    /**
     * isInitiator defaults to true when the extra is missing. It chooses the cancel button or the
     * accept/reject buttons, the outgoing or incoming timer, and it is sent as 1 or 0 in every
     * charge report.
     */
    boolean isInitiator, isCharge;
    private boolean isChargeRule, isChargeOversea;
    private WebImageView avatarImage;
    private TextView nameText;
    public SimpleUser remoteUser;
    public SSWallRuleModel chargeRule;
    public String historyId;
    private long renewPrice;
    private ImageView sleepIcon;

    ImageView muteButton, speakerToggleButton;

    /**
     * Both fields hold the same object as callController; onDestroy sets all three to null.
     */
    CallStateListener signalSender;
    CallMonitorListener mediaController;
    private CallController callController;
    private Conversation conversation;
    /**
     * The timer classes and CallEventHandler share this field: the timers cancel it from their
     * ticks, and onRinging cancels it and sets it to null.
     */
    CountDownTimer timeoutTimer;
    private RelativeLayout volumeLayout;
    private SeekBar micVolumeBar;
    private RelativeLayout speakerVolumeLayout;
    private SeekBar speakerVolumeBar;
    /**
     * Set once hangUp or onHangUp has reported the charge stop, so that onDestroy does not report
     * it again.
     */
    boolean chargeStopped;
    /**
     * -1 until a path sets it. Normal ends use 0, onError uses 3 and onTimeout uses 4; onDestroy
     * passes it on only when it is above 0.
     */
    int resultCode = -1;
    private MediaPlayer ringPlayer;
    private Vibrator vibrator;
    private boolean useRingtone = true;
    private int micVolume = 50, speakerVolume = 50;
    /**
     * Both start true and are flipped by the two toggle buttons; they pick the icons and are saved
     * to CallSession for recovery.
     */
    boolean micOn = true, speakerOn = true;
    private boolean syncVoiceOn = false;
    private boolean timerEnabled = false;
    /**
     * Wall-clock deadline in ms for the optional auto-hangup; it is 0 with timerEnabled false when
     * there is no limit.
     */
    private long timerDeadline = 0;
    /**
     * The entries line up by index with the clock labels built in initView, so adapter position n
     * reads entry n.
     */
    private ArrayList clockDurations; // 存储每个时钟选项的毫秒值

    @Override
    protected int myLayoutId() {
        return R.layout.L;
    }

    /**
     * Called by the hangup button, by HangupListener on charge expiry and by updateCountdown when
     * the deadline passes. State 0 comes first so that onDestroy ends the call instead of keeping
     * it.
     */
    final void hangUp() {
        VideoCallManager.setState(0);
        if (mediaController != null) mediaController.onTimeSync(conversationId, getCallDurationMs());
        if (isCharge) {
            VideoCallManager.stopChargeDuration(CallSession.getElapsedSeconds(), 0, historyId, isInitiator ? 1 : 0);
            chargeStopped = true;
        }
        Toast.makeText(VoiceCallActivity.this, R.string.P9, Toast.LENGTH_LONG).show();
        finish();
    }

    //设置监听
    private void bindCallListener() {
        // On recovery the controller comes from CallSession.presenter and may be null, so the
        // listener is attached only when a controller exists.
        if (callController != null)
            callController.setListener(new CallEventHandler(this));
    }

    //开始呼叫
    private void startCall() {
        // The controller is created and its listener attached before startCall, so
        // CallEventHandler receives events from the start; startCallTimeout needs signalSender to
        // be set here first.
        callController = new CallController();
        signalSender = callController;
        mediaController = callController;
        bindCallListener();
        if (callController != null) callController.startCall(this, conversationId, isInitiator, needUser);
    }

    //绑定监听
    private void bindClickListeners() {
        // Tapping the background closes the volume panels and the clock bubble.
        contentLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (null != volumeLayout && volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    if (null != speakerVolumeLayout)
                        speakerVolumeLayout.setVisibility(View.GONE);
                }
                if (clockBubble != null && clockBubble.getVisibility() == View.VISIBLE) {
                    clockBubble.setVisibility(View.GONE);
                }
            }
        });

        syncVoiceLayout.setOnClickListener(view -> {
            try {
                // Sync voice needs Android 10; onActivityResult and onDestroy also gate their
                // capture calls on the same version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ToastUtils.show("当前安卓版本不支持分享同音");
                    return;
                }
                // The flag is flipped first, and each failure path below sets it back to false.
                syncVoiceOn = !syncVoiceOn;
                if (syncVoiceOn) {
                    if (AudioCaptureManager.isAudioActive()) {
                        Toast.makeText(VoiceCallActivity.this, R.string.I9, Toast.LENGTH_LONG).show();
                        syncVoiceOn = false;
                        return;
                    }
                    // When capture can start, the screen-capture consent flow runs, and the rest
                    // of the switch-on happens in onActivityResult with request code 2.
                    if (AudioCaptureManager.canStartCapture()) {
                        requestScreenCapture();
                        return;
                    }
                    if (mediaController != null) {
                        updateSyncVoiceState(true);
                        mediaController.onPeerLeft(conversationId);
                        DebugLogger.logEvent("synch_voice_start");
                    }
                } else {
                    // Switching off stops audio capture and sends onVideoStarted to the
                    // controller.
                    updateSyncVoiceState(true);
                    AudioCaptureManager.stopCapture();
                    if (mediaController != null)
                        mediaController.onVideoStarted(conversationId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        //取消呼叫
        cancelButton.setOnClickListener(view -> {
            // resultCode 0 means onDestroy sends no coded charge stop for a caller who cancels.
            if (signalSender != null)
                signalSender.onCancel(conversationId);
            ToastUtils.show(R.string.j0);
            resultCode = 0;
            finish();
        });
        acceptButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                stopRingtone();
                // The ringtone is stopped before the microphone permission dialog, and signalling
                // waits for the grant.
                XXPermissions.with(VoiceCallActivity.this)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .interceptor(new PermissionRationaleInterceptor(R.string.r4))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                CallSession.showNotification();
                                if (signalSender != null) {
                                    callStatusText.setText("连接中...");
                                    // After the grant the accept button sends
                                    // signalSender.onReject; the status text shows the connecting
                                    // text until CallEventHandler changes the layout.
                                    signalSender.onReject(conversationId);
                                }
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // When the permission is permanently denied, XXPermissions opens
                                // the app's permission settings; otherwise a toast is shown.
                                if (never)
                                    XXPermissions.startPermissionActivity(VoiceCallActivity.this,
                                            new String[]{Manifest.permission.RECORD_AUDIO});
                                else
                                    ToastUtils.show(R.string.Kc);
                            }
                        });
            }
        });
        rejectButton.setOnClickListener(view -> {
            // The reject button sends signalSender.onDialing, then closes with resultCode 0.
            if (signalSender != null)
                signalSender.onDialing(conversationId);
            Toast.makeText(VoiceCallActivity.this, R.string.M9, Toast.LENGTH_LONG).show();
            resultCode = 0;
            finish();
        });
        hangupButton.setOnClickListener(view -> hangUp());
        muteButton.setOnClickListener(view -> {
            if (mediaController != null) {
                micOn = !micOn;
                // 传入切换前的状态
                mediaController.onSpeakerChanged(conversationId, !micOn);
                // Icon o means mic on and n means mic off; showActiveCallLayout and onRinging use
                // the same mapping.
                muteButton.setImageResource(micOn ? R.mipmap.o : R.mipmap.n);
            }
        });
        speakerToggleButton.setOnClickListener(view -> {
            if (mediaController != null) {
                speakerOn = !speakerOn;
                // 传入切换前的状态
                mediaController.onCameraChanged(conversationId, !speakerOn);
                speakerToggleButton.setImageResource(speakerOn ? R.mipmap.q : R.mipmap.p);
            }
        });
        closeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // The state is not changed, so during a connected call (state 3) onDestroy keeps
                // the call in CallSession and shows the control panel; this closes the screen
                // without ending the call.
                finish();
            }
        });
        if (isCharge)
            closeButton.setVisibility(View.GONE);

        volumeButton.setOnClickListener(view -> {
            if (null != volumeLayout) {
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    if (null != speakerVolumeLayout)
                        speakerVolumeLayout.setVisibility(View.GONE);
                } else {
                    DebugLogger.logEvent("synch_voice_volume_open");
                    volumeLayout.setVisibility(View.VISIBLE);
                    if (null != speakerVolumeLayout)
                        speakerVolumeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The volume views are looked up here rather than in initView. The volume button listener
        // above reads them only on click, which happens after these lines have run.
        volumeLayout = findViewById(R.id.zq);
        micVolumeBar = findViewById(R.id.Bq);
        micVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress goes straight to the controller as the mic level through
                // onBitrateChanged; the speaker bar below uses onQualityChanged the same way.
                micVolume = progress;
                if (mediaController != null) mediaController.onBitrateChanged(conversationId, micVolume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speakerVolumeLayout = findViewById(R.id.yq);
        speakerVolumeBar = findViewById(R.id.Aq);
        speakerVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speakerVolume = progress;
                if (mediaController != null) mediaController.onQualityChanged(conversationId, speakerVolume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        syncButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ToastUtils.show("正在同步");
                // AacPlayer ignores input for 3000 ms, and then ignoring is turned off again.
                AacPlayer.getInstance().setIgnore(true);
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        ToastUtils.show("同步完成");
                    }
                }, 3000);
            }
        });
    }

    //播放响铃
    private void playRingtone() {
        UiUtils.runOnMainThread(() -> {
            // The ringtone plays only when the ring mask is 0; with useRingtone true no vibrator
            // is passed.
            if (SlothChat.getInstance().getIsRingMask() == 0) {
                if (useRingtone)
                    RingtoneUtils.play(getRingPlayer(), null);
                else
                    RingtoneUtils.play(getRingPlayer(), getVibrator());
            }
        });
    }

    //更新倒计时
    private void updateCountdown() {
        // This runs on every chronometer tick, roughly once a second, from both chronometer start
        // methods.
        if (!timerEnabled) return;
        long remaining = timerDeadline - System.currentTimeMillis();
        // Once the deadline has passed, timerEnabled is cleared before hangUp so that later ticks
        // return at once.
        if (remaining <= 0) {
            timerEnabled = false;
            hangUp();
            return;
        }
        // While the clock picker is open the countdown bubble stays hidden, so the two never show
        // together.
        if (clockBubble != null && clockBubble.getVisibility() == View.VISIBLE) {
            timerBubble.setVisibility(View.GONE);
            return;
        }
        timerBubble.setVisibility(View.VISIBLE);
        // Whole seconds are passed on; for example 61500 ms left becomes 61.
        countdownText.setText(TimeUtils.formatMinutesSeconds((int) (remaining / 1000)));
    }

    //显示活动通话布局
    private void showActiveCallLayout() {
        // Used on recovery. Unlike restoreActiveLayout it also fills in the avatar and name and
        // sets both toggle icons.
        sleepIcon.setVisibility(isSleeping ? View.VISIBLE : View.GONE);
        if (conversation != null) {
            avatarImage.setImageUrl(conversation.getConvHeadicon());
            nameText.setText(conversation.getConvName());
        }
        callStatusText.setVisibility(View.GONE);
        callTimer.setVisibility(View.VISIBLE);
        syncVoiceLayout.setVisibility(View.VISIBLE);
        syncButton.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        renewPriceText.setVisibility(View.GONE);
        renewOverseaText.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.VISIBLE);
        hangupButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        speakerToggleButton.setVisibility(View.VISIBLE);
        muteButton.setImageResource(micOn ? R.mipmap.o : R.mipmap.n);
        speakerToggleButton.setImageResource(speakerOn ? R.mipmap.q : R.mipmap.p);
        infoTextOne.setVisibility(View.GONE);
        infoTextTwo.setVisibility(View.GONE);
    }

    //显示待定通话布局
    private void showPendingCallLayout() {
        sleepIcon.setVisibility(isSleeping ? View.VISIBLE : View.GONE);
        if (conversation != null) {
            avatarImage.setImageUrl(conversation.getConvHeadicon());
            nameText.setText(conversation.getConvName());
        }
        callTimer.setVisibility(View.GONE);
        callStatusText.setVisibility(View.VISIBLE);
        syncVoiceLayout.setVisibility(View.INVISIBLE);
        syncButton.setVisibility(View.INVISIBLE);
        connectingLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
        renewPriceText.setVisibility(View.GONE);
        // The renew price appears only for charged calls that have the rule flag and a price above
        // 0; the oversea note appears only in that same case.
        if (isCharge) {
            if (isChargeRule && chargeRule != null && chargeRule.getRenewPrice() > 0) {
                renewPriceText.setVisibility(View.VISIBLE);
                renewPriceText.setText(getString(R.string.Wk) + ": " + chargeRule.getRenewPrice() + getString(R.string.Xk));
                if (isChargeOversea) renewOverseaText.setVisibility(View.VISIBLE);
            }
        }
        // The caller gets only cancel, and the callee gets accept and reject.
        if (isInitiator) {
            cancelButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }
    }

    //请求屏幕捕获
    private void requestScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // Request code 2 is the one onActivityResult checks before it starts audio
                // capture.
                startActivityForResult(captureIntent, 2);
                return;
            }
        }
        // Reached when there is no projection service or no activity can handle the intent; sync
        // voice goes back to off.
        syncVoiceOn = false;
        ToastUtils.show(R.string.ph);
    }

    final void stopRingtone() {
        // ringPlayer and vibrator stay null until a ringtone has played, so this can be called
        // with null values.
        RingtoneUtils.stop(ringPlayer, vibrator);
    }

    /**
     * Posted to the main thread. It changes visibility only, because onRinging sets the toggle
     * icons itself.
     */
    final void restoreActiveLayout() {
        UiUtils.runOnMainThread(() -> {
            callTimer.setVisibility(View.VISIBLE);
            callStatusText.setVisibility(View.GONE);
            syncVoiceLayout.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.VISIBLE);
            connectingLayout.setVisibility(View.GONE);
            renewPriceText.setVisibility(View.GONE);
            renewOverseaText.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            speakerToggleButton.setVisibility(View.VISIBLE);
            infoTextOne.setVisibility(View.GONE);
            infoTextTwo.setVisibility(View.GONE);
        });
    }

    private void updateSyncVoiceState(boolean showToast) {
        syncVoiceIcon.setImageResource(syncVoiceOn ? R.mipmap.s : R.mipmap.r);
        // ARGB colours: gold while sync voice is on, white while it is off.
        syncVoiceText.setTextColor(syncVoiceOn ? 0xffeec356 : 0xffffffff);
        if (showToast) ToastUtils.show(syncVoiceOn ? "同音已开启" : "同音已关闭");
        syncButton.setVisibility(syncVoiceOn ? View.INVISIBLE : View.VISIBLE);
    }

    //初始化界面
    private void initView() {
        contentLayout = findViewById(R.id.cv);
        sleepIcon = findViewById(R.id.dv);
        avatarImage = findViewById(R.id.Gb);
        // The avatar bitmap is capped at 80 dp and drawn as a circle.
        avatarImage.setMaxBitmapSize(UiUtils.dp(80));
        avatarImage.setCircleMode(true, 0);
        nameText = findViewById(R.id.Xb);
        callTimer = findViewById(R.id.Jb);
        callStatusText = findViewById(R.id.fc);
        syncVoiceLayout = findViewById(R.id.dc);
        syncVoiceIcon = findViewById(R.id.cc);
        syncVoiceText = findViewById(R.id.ec);
        syncVoiceLayout.setVisibility(View.VISIBLE);
        connectingLayout = findViewById(R.id.Pb);
        connectedLayout = findViewById(R.id.Wb);
        renewPriceText = findViewById(R.id.Ib);
        renewPriceText.setVisibility(View.INVISIBLE);
        renewOverseaText = findViewById(R.id.Hb);
        renewOverseaText.setVisibility(View.INVISIBLE);
        cancelButton = findViewById(R.id.Rb);
        acceptButton = findViewById(R.id.Qb);
        rejectButton = findViewById(R.id.Ub);
        hangupButton = findViewById(R.id.Sb);
        muteButton = findViewById(R.id.Tb);
        speakerToggleButton = findViewById(R.id.Vb);
        closeButton = findViewById(R.id.ac);
        volumeButton = findViewById(R.id.gc);
        syncButton = findViewById(R.id.bc);
        timerBubble = findViewById(R.id.Nb);
        clockBubble = findViewById(R.id.Lb);
        clockButton = findViewById(R.id.Kb);
        clockButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (clockBubble.getVisibility() == View.VISIBLE) {
                    clockBubble.setVisibility(View.GONE);
                } else {
                    clockBubble.setVisibility(View.VISIBLE);
                    timerBubble.setVisibility(View.GONE);
                }
            }
        });
        timerBubble.setVisibility(View.GONE);
        clockBubble.setVisibility(View.GONE);

        countdownText = findViewById(R.id.Ob);
        clockList = findViewById(R.id.Mb);

        clockAdapter = new ImVoiceClockAdapter(this);

        // 设置时钟选项数据
        ArrayList<String> times = new ArrayList<>();
        // Each duration is added in the same step as its label, which keeps the two lists aligned
        // by index.
        clockDurations = new ArrayList<>();

        times.add("不限时");
        clockDurations.add(0L);

        times.add("1分钟");
        clockDurations.add(60 * 1000L);

        times.add("5分钟");
        clockDurations.add(5 * 60 * 1000L);

        times.add("10分钟");
        clockDurations.add(10 * 60 * 1000L);

        times.add("30分钟");
        clockDurations.add(30 * 60 * 1000L);

        times.add("1小时");
        clockDurations.add(60 * 60 * 1000L);

        times.add("2小时");
        clockDurations.add(2 * 60 * 60 * 1000L);

        times.add("3小时");
        clockDurations.add(3 * 60 * 60 * 1000L);

        clockAdapter.setData(times);

        // 设置点击监听器
        clockAdapter.setOnClockSelectListener(new ImVoiceClockAdapter.OnClockSelectListener() {
            @Override
            public void onClockSelected(String title, int position) {
                // Position 0 turns the limit off. Any other valid position sets the deadline from
                // now; for example position 2 is 300000 ms, so the call hangs up five minutes
                // after the pick.
                if (position == 0) {
                    timerEnabled = false;
                    timerDeadline = 0;
                } else if (clockDurations != null && position < clockDurations.size()) {
                    // The raw list holds Long values, so the element is cast back before use.
                    long selectedMillis = (long) clockDurations.get(position);
                    timerEnabled = true;
                    timerDeadline = System.currentTimeMillis() + selectedMillis;
                }
                clockBubble.setVisibility(View.GONE);
            }
        });

        clockList.setAdapter(clockAdapter);
        infoTextOne = findViewById(R.id.Yb);
        infoTextTwo = findViewById(R.id.Zb);
    }

    private void startCallTimeout() {
        playRingtone();
        if (isInitiator) {
            // Only the caller sends its sleep and charge flags before waiting. Both sides wait
            // 30000 ms with 1000 ms ticks.
            if (signalSender != null) signalSender.onStatusChanged(conversationId, isSleeping, isCharge);
            timeoutTimer = new OutgoingTimeoutTimer(this, 30000L, 1000);
            timeoutTimer.start();
        } else {
            timeoutTimer = new IncomingTimeoutTimer(this, 30000L, 1000);
            timeoutTimer.start();
        }
    }

    /**
     * Measures time since the chronometer base on the same elapsedRealtime clock; for example a
     * base of 100000 at a time of 190000 gives 90000 ms. A missing chronometer or a non-positive
     * difference gives 0.
     */
    public long getCallDurationMs() {
        if (callTimer != null) {
            long base = callTimer.getBase();
            long current = SystemClock.elapsedRealtime();
            long delta = current - base;
            if (delta <= 0) return 0L;
            return delta;
        } else {
            return 0L;
        }
    }

    public MediaPlayer getRingPlayer() {
        // Created lazily on first use, so stopRingtone may still see null.
        if (ringPlayer == null)
            ringPlayer = new MediaPlayer();
        return ringPlayer;
    }

    public Vibrator getVibrator() {
        if (vibrator == null)
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator;
    }

    public void resumeChronometer() {
        if (callTimer != null) {
            // Moves the base back by the saved duration so that the display continues; for example
            // a startElapsed of 125000 shows 02:05 at once. Each tick writes the current duration
            // back into startElapsed.
            callTimer.setBase(SystemClock.elapsedRealtime() - CallSession.startElapsed);
            callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    Logger.debug("sloth,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();
                    updateCountdown();
                    CallSession.startElapsed = getCallDurationMs();
                }
            });
            callTimer.start();
        }
    }

    public void startChronometer() {
        if (callTimer != null) {
            // Starts counting from zero. Unlike resumeChronometer it does not update startElapsed;
            // onDestroy copies the duration there when it keeps the call.
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    Logger.debug("sloth,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();
                    updateCountdown();
                }
            });
            callTimer.start();
        }
    }

    private Timer chargeTimer;
    private TimerTask chargeTask;
    public void startChargeTimer() {
        // One Timer is reused, and any earlier task is cancelled first, so only one charge task is
        // ever scheduled.
        if (chargeTimer == null) {
            chargeTimer = new Timer();
        }
        if (chargeTask != null) {
            chargeTask.cancel();
            chargeTask = null;
        }
        chargeTask = new TimerTask() {
            @Override
            public void run() {
                // 更新数据
                int elapsed = CallSession.getElapsedSeconds();
                if (isInitiator)
                    VideoCallManager.updatePostPaidData(8, renewPrice, elapsed);
                VideoCallManager.updateChargeDuration(elapsed, historyId, isInitiator ? 1 : 0);
            }
        };
        // Runs at once and then every 30 s on the Timer's own thread, not the main thread. The
        // caller also sends the postpaid update with 8 and renewPrice.
        chargeTimer.schedule(chargeTask, 0, 30 * 1000);
    }

    public long stopChronometer() {
        if (callTimer != null) {
            callTimer.stop();
        }
        // Returns the duration measured after stopping; onTimeout ignores the returned value.
        return getCallDurationMs();
    }

    public void stopChargeTimer() {
        try {
            VideoLog.info("sloth stopUpdateChargeStateTimer ");
            // The task and the timer are both cancelled and set to null, so a later
            // startChargeTimer builds a new Timer.
            if (chargeTask != null) {
                chargeTask.cancel();
                chargeTask = null;
            }
            if (chargeTimer != null) {
                chargeTimer.cancel();
                chargeTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2)
            UiUtils.runOnMainThread(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (intent != null) {
                        AudioCaptureManager.startCapture(intent);
                        if (mediaController != null) {
                            updateSyncVoiceState(true);
                            mediaController.onPeerLeft(conversationId);
                            DebugLogger.logEvent("synch_voice_start");
                        }
                    } else {
                        // A null intent means capture consent was not given, so sync voice goes
                        // back to off.
                        syncVoiceOn = false;
                    }
                }
            });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // On Android 9 and later the window extends into the display cutout on the short
            // edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Lets the call screen turn the screen on and show above the lock screen, keeps the screen
        // awake and hides the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        // A RECOVER launch reads all call fields from CallSession. They are the ones onDestroy
        // saved in state 3, and each one must map back to the same field.
        isRecovering = intent.getBooleanExtra("com.elnovio.im.RECOVER", false);
        if (isRecovering) {
            syncVoiceOn = CallSession.muted;
            micOn = CallSession.audioReady;
            speakerOn = CallSession.videoReady;
            callController = CallSession.presenter;
            signalSender = callController;
            mediaController = callController;
            conversationId = CallSession.callId;
            // CallSession.speakerOn holds isInitiator, ringing holds isSleeping and videoEnabled
            // holds needUser, matching onDestroy.
            isInitiator = CallSession.speakerOn;
            needUser = CallSession.videoEnabled;
            conversation = CallSession.conversation;
            isSleeping = CallSession.ringing;
            isCharge = CallSession.chargingActive;
            remoteUser = CallSession.peerUser;
            chargeRule = CallSession.wallRule;
            historyId = CallSession.chatRoomId;
            if (chargeRule != null) renewPrice = chargeRule.getRenewPrice();
            // The countdown resumes against the same wall-clock deadline, so time spent away from
            // the screen still counts.
            timerEnabled = CallSession.timeoutArmed;
            timerDeadline = CallSession.timeoutAt;
            initView();
            // Recovery goes straight to the active layout and starts no ringtone and no timeout.
            showActiveCallLayout();
            updateSyncVoiceState(false);
            bindClickListeners();
            // Attaches the listener again after onDestroy detached it when the call was kept.
            bindCallListener();
            resumeChronometer();
        } else {
            isSleeping = intent.getBooleanExtra("com.elnovio.im.SLEEP", false);
            isCharge = intent.getBooleanExtra("com.elnovio.im.CHARGE", false);
            isChargeRule = intent.getBooleanExtra("com.elnovio.im.CHARGERULE", false);
            isChargeOversea = intent.getBooleanExtra("com.elnovio.im.CHARGE_OVERSEA", false);
            if (isCharge) {
                // Reset so that the first onRinging starts the charge timer for this call.
                CallSession.chargeStartTime = 0;
                historyId = VideoCallManager.historyId;
                remoteUser = VideoCallManager.userInfo;
                chargeRule = VideoCallManager.chargeRule;
                if (chargeRule != null) renewPrice = chargeRule.getRenewPrice();
                // When the notifier's expiry fires, HangupListener hangs up; onDestroy removes it
                // when the call ends.
                EventNotifier.getInstance().setExpiredCallback(new HangupListener(this));
            }
            needUser = intent.getBooleanExtra("com.elnovio.im.NEEDUSER", false);
            isInitiator = intent.getBooleanExtra("com.elnovio.im.INITIATOR", true);
            conversationId = intent.getLongExtra("com.elnovio.im.CONVID", 0);
            if (conversationId > 0)
                conversation = ManagerConversation.getInstance().getConversation(conversationId);
            if (isInitiator) {
                // Only the caller is checked. Any one missing permission closes the screen with
                // RESULT_CANCELED.
                for (String p : requiredPermissions) {
                    if (checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(VoiceCallActivity.this, R.string.V9, Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        resultCode = RESULT_CANCELED;
                        finish();
                        return;
                    }
                }
            }
            Logger.info("sloth  conversation.....conversation: " + conversation);
            // A conversation id that is not above 0, or an id that is not found, closes the
            // screen.
            if (conversation == null) {
                resultCode = RESULT_CANCELED;
                finish();
                return;
            }
            // initView must run before bindClickListeners and the layout methods because they use
            // its views; startCall must run before startCallTimeout, which needs signalSender.
            initView();
            bindClickListeners();
            showPendingCallLayout();
            startCall();
            startCallTimeout();
            DebugLogger.logEvent("synch_voice_open_activiy");
        }
        // The early returns above skip these steps: the disconnect warning, starting the call
        // service, ending screen sharing after 1200 ms and clearing the start-signal cache.
        if (!SlothChatManager.getInstance().isWsConnected()) ToastUtils.showLong("与服务器连接已断开");
        VoiceCallService.startCall(this);
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenShareController.getInstance().endIfActive();
            }
        }, 1200);
        CallStartSignalManager.clearCache();

    }

    @Override
    protected void onDestroy() {
        // State 3 means the call stays alive after the screen closes, so its fields are saved for
        // a RECOVER launch and a control panel is shown.
        if (VideoCallManager.getState() == 3) {
            CallSession.muted = syncVoiceOn;
            CallSession.audioReady = micOn;
            CallSession.videoReady = speakerOn;
            CallSession.presenter = callController;
            // Detaches the listener so the kept controller no longer calls back into this
            // destroyed activity.
            if (callController != null) callController.setListener(null);
            CallSession.callId = conversationId;
            CallSession.speakerOn = isInitiator;
            CallSession.ringing = isSleeping;
            CallSession.conversation = conversation;
            CallSession.videoEnabled = needUser;
            CallSession.chargingActive = isCharge;
            CallSession.peerUser = remoteUser;
            CallSession.wallRule = chargeRule;
            CallSession.chatRoomId = historyId;
            CallSession.timeoutArmed = timerEnabled;
            CallSession.timeoutAt = timerDeadline;
            // Keeps the larger value, because startElapsed may already be ahead from
            // resumeChronometer ticks.
            if (getCallDurationMs() > CallSession.startElapsed)
                CallSession.startElapsed = getCallDurationMs();

            Logger.info("sloth  onDestroy.....addCallIcon");
            ScreenShareController.getInstance().showControlPanel(CallSession.presenter);
            DebugLogger.logEvent("synch_voice_scale");
        } else {
            try {
                if (isCharge) EventNotifier.getInstance().setExpiredCallback(null);
                // Only codes above 0 (3 from onError, 4 from onTimeout) are reported, and only
                // when hangUp or onHangUp has not already stopped the charge.
                if (isCharge && !chargeStopped && resultCode > 0)
                    VideoCallManager.stopChargeDuration(0, resultCode, historyId, isInitiator ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AudioCaptureManager.stopCapture();
                if (mediaController != null) mediaController.onVideoStarted(conversationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the call with the controller, cancels the notification and stops the service
            // only in this branch.
            VideoCallManager.clearEndCall();
            if (callController != null) callController.endCall(conversationId);
            CallSession.cancelNotification();
            VoiceCallService.stopCall(this);
        }
        // Cleared in both branches; in state 3 the controller is still held in
        // CallSession.presenter.
        callController = null;
        signalSender = null;
        mediaController = null;
        try {
            stopRingtone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in both branches, so the charge timer also stops when the call is kept in state 3.
        stopChargeTimer();
        super.onDestroy();
    }

}

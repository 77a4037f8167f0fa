package com.elnovio.im.videocall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import app.call.CallController;
import app.call.CallEventListener;
import app.call.CallSession;

import com.elnovio.basic.BasicActivity;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.table.Conversation;
import com.elnovio.lover.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen of a one-to-one video call (IM message type 7017). The caller places the call with the
 * video button, the callee answers with it; the controls are VideoCallControllerFragment's.
 * Charged calls report their duration every 30 s once connected.
 */
public class CallActivity extends BasicActivity implements VideoCallControllerFragment.VideoCallControlListener {
    private long conversationId;
    private boolean isInitiator;
    private boolean isCharge;
    private boolean started;
    private boolean muted;
    private boolean chargeStopped;
    private String historyId;
    private CallController callController;
    private VideoCallControllerFragment controls;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer chargeTimer;

    private final Runnable timeout = () -> {
        if (VideoCallManager.getState() != 3) {
            if (isInitiator && callController != null) callController.onNoAnswer(conversationId);
            Toast.makeText(this, R.string.R9, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    @Override
    protected int myLayoutId() {
        return R.layout.calls_video_call;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Intent intent = getIntent();
        conversationId = intent.getLongExtra("com.elnovio.im.CONVID", 0);
        isInitiator = intent.getBooleanExtra("com.elnovio.im.INITIATOR", true);
        isCharge = intent.getBooleanExtra("com.elnovio.im.CHARGE", false);
        Conversation conversation = conversationId > 0 ? ManagerConversation.getInstance().getConversation(conversationId) : null;
        if (conversation == null) {
            finish();
            return;
        }
        if (isCharge) {
            CallSession.chargeStartTime = 0;
            historyId = VideoCallManager.historyId;
        }
        callController = new CallController();
        callController.setListener(new Events());
        callController.startCall(this, conversationId, isInitiator, true);
        controls = new VideoCallControllerFragment();
        controls.setConversation(conversation);
        controls.setOutgoing(isInitiator);
        controls.setCallListener(this);
        getFragmentManager().beginTransaction().replace(R.id.calls_video_container, controls).commitNow();
        handler.postDelayed(timeout, 30000);
    }

    /** Caller: places the call. Callee: answers it. */
    @Override
    public void onAccept() {
        if (callController == null || started) return;
        started = true;
        if (isInitiator) callController.onStatusChanged(conversationId, false, isCharge);
        else callController.onReject(conversationId);
    }

    @Override
    public void onToggleMute() {
        if (callController == null) return;
        muted = !muted;
        callController.onSpeakerChanged(conversationId, muted);
    }

    /** Hang up when connected; before that the caller cancels and the callee declines. */
    @Override
    public void onCancel() {
        if (callController != null) {
            if (VideoCallManager.getState() == 3) {
                VideoCallManager.setState(0);
                callController.onTimeSync(conversationId, CallSession.getElapsedSeconds() * 1000L);
                stopCharge(0);
                Toast.makeText(this, R.string.P9, Toast.LENGTH_LONG).show();
            } else if (isInitiator) {
                callController.onCancel(conversationId);
            } else {
                callController.onDialing(conversationId);
                Toast.makeText(this, R.string.M9, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    private void startCharge() {
        CallSession.chargeStartTime = System.currentTimeMillis();
        chargeTimer = new Timer();
        chargeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VideoCallManager.updateChargeDuration(CallSession.getElapsedSeconds(), historyId, isInitiator ? 1 : 0);
            }
        }, 0, 30 * 1000);
    }

    /** Reports the end of a charged call once: exception 0 with the real duration, else 3 (error) or 4 (timeout). */
    private void stopCharge(int exception) {
        if (chargeTimer != null) {
            chargeTimer.cancel();
            chargeTimer = null;
        }
        if (isCharge && !chargeStopped && CallSession.chargeStartTime > 0) {
            chargeStopped = true;
            VideoCallManager.stopChargeDuration(exception == 0 ? CallSession.getElapsedSeconds() : 0, exception, historyId, isInitiator ? 1 : 0);
        }
    }

    private void close(int toast, int exception) {
        handler.post(() -> {
            VideoCallManager.setState(0);
            stopCharge(exception);
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        stopCharge(0);
        VideoCallManager.clearEndCall();
        if (callController != null) callController.endCall(conversationId);
        callController = null;
        super.onDestroy();
    }

    private class Events implements CallEventListener {
        @Override
        public void onConnected(long callId) {
            close(R.string.S9, 0);
        }

        @Override
        public void onRinging(long callId) {
            handler.post(() -> {
                VideoCallManager.setState(3);
                handler.removeCallbacks(timeout);
                if (isCharge) startCharge();
                controls.setConnected(true);
                ((android.widget.TextView) controls.getView().findViewById(R.id.status_text)).setText(R.string.call_connected);
                if (callController != null) callController.onSpeakerChanged(conversationId, muted);
            });
        }

        @Override
        public void onMessage(long callId, String message) {
            handler.post(() -> {
                Toast.makeText(CallActivity.this, message, Toast.LENGTH_LONG).show();
                finish();
            });
        }

        @Override
        public void onMute(long callId, boolean accepted) {
            if (accepted) controls.setStatusConnecting();
            else close(R.string.T9, 0);
        }

        @Override
        public void onTimeout(long callId) {
            close(R.string.K9, 4);
        }

        @Override
        public void onError(long callId) {
            close(R.string.O9, 3);
        }

        @Override
        public void onHangUp(long callId) {
            close(R.string.P9, 0);
        }
    }
}

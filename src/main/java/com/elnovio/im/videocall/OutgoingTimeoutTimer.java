package com.elnovio.im.videocall;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;

import util.UiUtils;

/**
 * Countdown for an outgoing call. Each tick shows whole seconds left, e.g. 29500 ms as "29s", and
 * cancels once the state passes 2.
 */
class OutgoingTimeoutTimer extends CountDownTimer {
    final VoiceCallActivity activity;

    OutgoingTimeoutTimer(VoiceCallActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millis) {
        UiUtils.runOnMainThread(() -> {
            activity.callStatusText.setText(millis / 1000 + "s");
            if (VideoCallManager.getState() > 2) {
                activity.timeoutTimer.cancel();
            }
        });
    }

    @Override
    public void onFinish() {
        // The state is read here and again on the main thread, so a call connected in between is
        // kept. No-answer is sent and the screen closed only while signalSender is set.
        if(VideoCallManager.getState()!=3) {
            UiUtils.runOnMainThread(() -> {
                if (activity.signalSender != null && VideoCallManager.getState() != 3) {
                    activity.resultCode = 0;
                    activity.signalSender.onNoAnswer(activity.conversationId);
                    Toast.makeText(activity, R.string.R9, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        }
    }
}

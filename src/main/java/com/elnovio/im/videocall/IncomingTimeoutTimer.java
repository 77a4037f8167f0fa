/*
 * Counts down the 30 seconds an incoming call waits to be answered and shows the seconds left on
 * each tick. A tick that sees a state above 2 cancels the activity's timeoutTimer. At the end the
 * screen closes with resultCode 0 and a toast, unless the call has reached state 3.
 */
package com.elnovio.im.videocall;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;

import util.UiUtils;

class IncomingTimeoutTimer extends CountDownTimer {
    final VoiceCallActivity activity;

    IncomingTimeoutTimer(VoiceCallActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millis) {
        UiUtils.runOnMainThread(() -> {
            // Integer division drops the fraction; for example 29400 ms shows as "29s".
            activity.callStatusText.setText(millis / 1000 + "s");
            if (VideoCallManager.getState() > 2) {
                activity.timeoutTimer.cancel();
            }
        });
    }

    @Override
    public void onFinish() {
        UiUtils.runOnMainThread(() -> {
            if (VideoCallManager.getState()!=3) {
                activity.resultCode = 0;
                Toast.makeText(activity, R.string.R9, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }
}

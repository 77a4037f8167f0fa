/*
 * Receives the call controller's events for a VoiceCallActivity and turns each one into screen
 * changes by writing the activity's package-private fields and calling its methods directly. Every
 * event is posted to the main thread and wrapped in a try/catch, so a failure is printed instead
 * of thrown. Most events end the call: they set resultCode or the VideoCallManager state to 0,
 * show a toast and finish the activity. onRinging instead moves the screen into the in-call state
 * 3, and onMute closes the screen only when isConnectAction is false.
 */
package com.elnovio.im.videocall;

import android.widget.Toast;

import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;

import app.call.CallEventListener;
import app.call.CallMonitorListener;
import app.call.CallSession;
import util.UiUtils;

class CallEventHandler implements CallEventListener {
    final VoiceCallActivity activity;

    CallEventHandler(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(long executor, String reason) {
        // The reason text from the controller is shown as is; resultCode 0 means onDestroy sends
        // no charge stop with a reason code.
        UiUtils.runOnMainThread(() -> {
            try {
                activity.resultCode = 0;
                Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onConnected(long executor) {
        UiUtils.runOnMainThread(() -> {
            try {
                activity.resultCode = 0;
                Toast.makeText(activity, R.string.S9, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onHangUp(long executor) {
        UiUtils.runOnMainThread(() -> {
            try {
                // State 0 is set before finish so that onDestroy ends the call instead of saving
                // it to CallSession for recovery.
                VideoCallManager.setState(0);
                Toast.makeText(activity, R.string.P9, Toast.LENGTH_LONG).show();
                if (activity.isCharge) {
                    int elapsed = CallSession.getElapsedSeconds();
                    // Elapsed seconds and the initiator flag as 1 or 0 are reported; chargeStopped
                    // then stops onDestroy from reporting the charge a second time.
                    VideoCallManager.stopChargeDuration(elapsed, 0, activity.historyId, activity.isInitiator ? 1 : 0);
                    activity.chargeStopped = true;
                }
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onRinging(long executor) {
        UiUtils.runOnMainThread(() -> {
            try {
                // State 3 is what the timeout timers test (a tick cancels when the state is above
                // 2, and finishing does nothing when it is 3) and what onDestroy tests to keep the
                // call alive.
                VideoCallManager.setState(3);
                if (activity.timeoutTimer != null) {
                    activity.timeoutTimer.cancel();
                    activity.timeoutTimer = null;
                }
                // A chargeStartTime of 0, which onCreate sets for new charged calls, means
                // charging has not begun, so only the first such event starts the charge timer.
                if (activity.isCharge && CallSession.chargeStartTime == 0) {
                    CallSession.chargeStartTime = System.currentTimeMillis();
                    activity.startChargeTimer();
                }
                activity.startChronometer();
                activity.restoreActiveLayout();
                // Reapplies the mic and speaker choices that may have been toggled before the call
                // connected, and syncs both icons with them.
                if (activity.mediaController != null) {
                    activity.mediaController.applySpeakerState(activity.conversationId, activity.speakerOn);
                    activity.mediaController.onSpeakerChanged(activity.conversationId, !activity.micOn);
                    activity.muteButton.setImageResource(activity.micOn ? R.mipmap.o : R.mipmap.n);
                    activity.speakerToggleButton.setImageResource(activity.speakerOn ? R.mipmap.q : R.mipmap.p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onMute(long executor, boolean isConnectAction) {
        UiUtils.runOnMainThread(() -> {
            try {
                activity.stopRingtone();
                CallSession.showNotification();
                // When isConnectAction is true the screen stays open with the connecting text;
                // otherwise it closes with resultCode 0.
                if (isConnectAction)
                    activity.callStatusText.setText("连接中...");
                else {
                    activity.resultCode = 0;
                    Toast.makeText(activity, R.string.T9, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onTimeout(long executor) {
        UiUtils.runOnMainThread(() -> {
            try {
                // resultCode 4 makes onDestroy report a charge stop with code 4 if the charge has
                // not already been stopped.
                activity.resultCode = 4;
                VideoCallManager.setState(0);
                // The call duration is sent for time sync only when the controller's syncMode is
                // 1.
                if (activity.mediaController != null && CallMonitorListener.syncMode == 1)
                    activity.mediaController.onTimeSync(activity.conversationId, activity.getCallDurationMs());
                activity.stopChronometer();
                Toast.makeText(activity, R.string.K9, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onError(long executor) {
        UiUtils.runOnMainThread(() -> {
            try {
                // resultCode 3 is passed on to the charge stop in onDestroy, the same way as the
                // timeout code 4.
                activity.resultCode = 3;
                VideoCallManager.setState(0);
                Toast.makeText(activity, R.string.O9, Toast.LENGTH_LONG).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}

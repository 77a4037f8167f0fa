/*
 * Floating call-control panel that turns taps and seek-bar moves into ControlListener callbacks
 * and mirrors call state held by the ScreenShareController singleton. Each toggle keeps a boolean
 * field that drives both the button's selected state and its label color, so the field and the UI
 * must change together. refreshControls copies the controller's state into those fields and
 * switches controls between multi mode and single mode, while onClick flips a field, repaints it
 * and notifies the listener.
 */
package app.call2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;

import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.floatwindow.CustomFloatView;

import source.ControlListener;

import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

public class LiveControlView extends CustomFloatView implements View.OnClickListener {

    private ControlListener listener;

    private boolean speakerLoud = true;
    private boolean muted = false;
    private boolean lightOn = true;
    private boolean cameraOn = false;
    /**
     * Evaluated once when the view is built, so a later change of anchor type does not change
     * which session controls refreshControls shows.
     */
    private boolean hasSession = (SessionManager.getInstance().getAnchorType() > 0);

    private long lastSeekTime = 0L;
    private long lastUpdateTime = 0L;
    private long lastTouchTime = 0L;

    /**
     * Logs the current Wi-Fi SSID, link speed and signal strength (RSSI), reading the application
     * context rather than this view's.
     */
    private void getNet(){
        WifiManager wifiManager = (WifiManager) LoverApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        VideoLog.info("网络 id:" + wifiInfo.getSSID() + "  Speed:" + wifiInfo.getLinkSpeed() + "  strength:" + wifiInfo.getRssi());
    }
    /**
     * This view is the single click handler for itself and every control, so onClick tells them
     * apart by object identity.
     */
    public LiveControlView(Context context, final ControlListener l) {
        super(context);
        this.listener = l;

        this.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.hangupButton.setOnClickListener(this);
        this.muteButton.setOnClickListener(this);
        this.speakerButton.setOnClickListener(this);
        this.lightButton.setOnClickListener(this);
        this.hideButton.setOnClickListener(this);
        this.switchCameraButton.setOnClickListener(this);
        this.toolkitButton.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.penButton.setOnClickListener(this);
        this.qualityButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.sharingButton.setOnClickListener(this);
        this.giftButton.setOnClickListener(this);



        // Every progress change, user-driven or not, is forwarded as status code 1 with the raw
        // progress; auto-hide is cancelled while a drag is in progress and scheduled again when it
        // ends, so the panel cannot hide mid-drag.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (l != null)
                    l.onStatusChanged(1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleAutoHide();
            }
        });
    }

    /**
     * Posts the text change to the UI thread, so the duration may be reported from any thread; the
     * formatting is left to StringUtils.formatClock.
     */
    public void updateDuration(final int duration) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveControlView.this.durationText.setText(StringUtils.formatClock(duration));
            }
        });
    }

    /**
     * Maps the eight quality profiles onto six icons: 6 and 7 share one, 4 and 5 share another,
     * and 3, 2, 1 and 0 each get their own, so a change from 4 to 5 leaves the icon as it is. Any
     * other value leaves the icon unchanged. Unlike updateDuration, it writes to the view
     * directly.
     */
    public void updateQualityIcon(int qualityModeType) {
        if (qualityModeType == 7 || qualityModeType == 6) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.H);
        } else if (qualityModeType == 5 || qualityModeType == 4) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.M);
        } else if (qualityModeType == 3) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.L);
        } else if (qualityModeType == 2) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.K);
        } else if (qualityModeType == 1) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.J);
        } else if (qualityModeType == 0) {
            LiveControlView.this.qualityButton.setImageResource(R.mipmap.I);
        }
    }

    public void setToolkitSelected(boolean selected) {
        this.toolkitButton.setSelected(selected);
        this.toolkitText.setTextColor(this.getContext().getResources().getColor(selected ? R.color.N : R.color.c));
    }

    /**
     * Re-reads each toggle from ScreenShareController instead of trusting the local fields,
     * resyncing them after the controller changed state elsewhere.
     */
    public void refreshControls() {
        boolean multi = ScreenShareController.getInstance().multiMode;
        muted = ScreenShareController.getInstance().isSendAudioMuted();
        // The mute button is selected while audio is sent, the inverse of muted.
        this.muteButton.setSelected(!muted);
        this.muteText.setTextColor(getContext().getResources().getColor(muted ? R.color.c : R.color.N));

        // The speaker toggle tracks whether video sending is enabled, the same value onClick
        // reports through onSendVideoChanged.
        speakerLoud = ScreenShareController.getInstance().isSendVideoEnabled();
        cameraOn = ScreenShareController.getInstance().isFloatCameraShown();
        VideoLog.info("SSC ui " + "isSpeakLoud " + speakerLoud);
        this.speakerButton.setSelected(speakerLoud);
        speakerText.setTextColor(getContext().getResources().getColor(speakerLoud ? R.color.N : R.color.c));

        // The light state is reset to on here rather than read from the controller.
        lightOn = true;
        this.lightText.setText(lightOn ? R.string.Uh : R.string.Vh);
        this.lightText.setTextColor(getContext().getResources().getColor(lightOn ? R.color.N : R.color.c));
        this.lightButton.setSelected(lightOn);

        this.cameraButton.setSelected(cameraOn);
        this.cameraText.setTextColor(getContext().getResources().getColor(cameraOn ? R.color.N : R.color.c));

        // Hide and mode controls appear only in single mode; switch-camera and visitor controls
        // appear only in multi mode.
        this.hideButton.setVisibility(multi ? View.GONE : View.VISIBLE);
        this.modeView.setVisibility(multi ? View.GONE : View.VISIBLE);
        this.switchCameraButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        this.visitorView.setVisibility(multi ? View.VISIBLE : View.GONE);

        // The gift button and session view are shown together, only in single mode with an anchor
        // session.
        this.giftButton.setVisibility((!multi && hasSession) ? View.VISIBLE : View.GONE);
        this.sessionView.setVisibility((multi || !hasSession) ? View.GONE : View.VISIBLE);

        this.avatarView.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);

        updateQualityIcon(QualityModeManager.getQualityModeType());

        // In multi mode with sharing active, screen capture is requested again after a 500 ms
        // delay rather than immediately.
        if (multi && ScreenShareController.getInstance().isShare) {
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenShareController.getInstance().requestScreenCapture();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before any button check, so every tap, even one matching no control, schedules
        // auto-hide again.
        scheduleAutoHide();

        if (v == hangupButton) {
            listener.onHangup();
            return;
        }

        // The toggle branches change state only when a listener exists; without one the button
        // stays as it was and the unchanged value is still recorded through DebugLogger.
        if (v == muteButton) {
            if (listener != null) {
                muted = !muted;
                muteButton.setSelected(!muted);
                muteText.setTextColor(getContext().getResources().getColor(muted ? R.color.c : R.color.N));

                listener.onMuteChanged(muted);
            }
            DebugLogger.recordField("ss_controller_mute", "mute", muted);
            return;
        }

        if (v == speakerButton) {
            if (listener != null) {
                speakerLoud = !speakerLoud;
                speakerButton.setSelected(speakerLoud);

                speakerText.setTextColor(getContext().getResources().getColor(speakerLoud ? R.color.N : R.color.c));
                listener.onSendVideoChanged(speakerLoud);
            }
            DebugLogger.recordField("ss_controller_speaker", "loud", speakerLoud);
            return;
        }

        // Toggling the light swaps both the label text and its color, then reports the new value
        // through onScreenChanged.
        if (v == lightButton) {
            if (listener != null) {
                lightOn = !lightOn;
                lightButton.setSelected(lightOn);

                lightText.setText(lightOn ? R.string.Uh : R.string.Vh);
                lightText.setTextColor(getContext().getResources().getColor(lightOn ? R.color.N : R.color.c));
                listener.onScreenChanged(lightOn);
            }
            DebugLogger.recordField("ss_controller_light", "light", lightOn);
            return;
        }

        // These two checks also need a listener; with none, the tap matches no later branch and
        // does nothing beyond rescheduling auto-hide.
        if (v == hideButton && listener != null) {
            listener.onHideClicked();
            return;
        }

        if (v == switchCameraButton && listener != null) {
            listener.onOpenRoom();
            return;
        }

        if (v == toolkitButton) {
            if (listener != null) listener.onToolKitRequested();

            DebugLogger.logEvent("ss_controller_toolkit");
            return;
        }

        if (v == cameraButton) {
            // Turning the camera on needs a current activity from SessionManager; without one a
            // toast is shown and the state is not flipped, while turning it off needs only a
            // listener.
            if (!cameraOn && SessionManager.getInstance().getCurrentActivity() == null) {
                ScreenShareController.getInstance().showToast(R.string.cj);
                return;
            }

            if (listener != null) {
                cameraOn = !cameraOn;
                cameraButton.setSelected(cameraOn);

                cameraText.setTextColor(getContext().getResources().getColor(cameraOn ? R.color.N : R.color.c));
                listener.onLocalCameraChanged(cameraOn);
            }
            DebugLogger.logEvent("ss_controller_open_camera");
            return;
        }

        if (v == penButton) {
            ScreenShareController.getInstance().showPenTool();
            return;
        }

        if (v == qualityButton) {
            ScreenShareController.getInstance().showResolutionTool();
            return;
        }

        if (v == moreButton) {
            // An INVISIBLE panel counts as not visible, so this tap makes it VISIBLE.
            this.bottomPanel.setVisibility(this.bottomPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }

        if (v == sharingButton) {
            if (SessionManager.getInstance().getCurrentActivity() == null) {
                ScreenShareController.getInstance().toggleSharingTool(false);
            } else {
                ScreenShareController.getInstance().toggleSharingTool(false);
            }
            return;
        }

        // The event is logged even when no listener is set.
        if (v == giftButton) {
            if (listener != null) listener.onAskGift();

            DebugLogger.logEvent("ss_controller_ask_gift");
            return;
        }
    }



}

package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;

import util.UiUtils;

/**
 * The sharer's floating control panel: inflates the panel's views for a subclass to wire, and
 * hides itself again a few seconds after it was shown or last touched.
 */
public class CustomFloatView extends FrameLayout {
    private static final long AUTO_HIDE_MS = 5000L;

    protected WebImageView avatarView;
    protected ImageView hangupButton;
    protected ImageView muteButton;
    protected ImageView speakerButton;
    protected ImageView lightButton;
    protected ImageView hideButton;
    protected ImageView switchCameraButton;
    protected ImageView toolkitButton;
    protected ImageView cameraButton;
    protected ImageView penButton;
    protected ImageView qualityButton;
    protected ImageView moreButton;
    protected ImageView sharingButton;
    protected ImageView giftButton;
    protected SeekBar seekBar;
    protected TextView durationText;
    protected TextView muteText;
    protected TextView speakerText;
    protected TextView lightText;
    protected TextView toolkitText;
    protected TextView cameraText;
    protected View modeView;
    protected View visitorView;
    protected View sessionView;
    protected View bottomPanel;

    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            ScreenShareController.getInstance().dismissOverlay();
        }
    };

    public CustomFloatView(Context context) {
        super(context);
        View root = View.inflate(context, R.layout.share_custom_float_view, this);
        avatarView = root.findViewById(R.id.ss_panel_avatar);
        hangupButton = root.findViewById(R.id.ss_panel_hangup);
        muteButton = root.findViewById(R.id.ss_panel_mute);
        speakerButton = root.findViewById(R.id.ss_panel_speaker);
        lightButton = root.findViewById(R.id.ss_panel_light);
        hideButton = root.findViewById(R.id.ss_panel_hide);
        switchCameraButton = root.findViewById(R.id.ss_panel_room);
        toolkitButton = root.findViewById(R.id.ss_panel_toolkit);
        cameraButton = root.findViewById(R.id.ss_panel_camera);
        penButton = root.findViewById(R.id.ss_panel_pen);
        qualityButton = root.findViewById(R.id.ss_panel_quality);
        moreButton = root.findViewById(R.id.ss_panel_more);
        sharingButton = root.findViewById(R.id.ss_panel_sharing);
        giftButton = root.findViewById(R.id.ss_panel_gift);
        seekBar = root.findViewById(R.id.ss_panel_volume);
        durationText = root.findViewById(R.id.ss_panel_duration);
        muteText = root.findViewById(R.id.ss_panel_mute_text);
        speakerText = root.findViewById(R.id.ss_panel_speaker_text);
        lightText = root.findViewById(R.id.ss_panel_light_text);
        toolkitText = root.findViewById(R.id.ss_panel_toolkit_text);
        cameraText = root.findViewById(R.id.ss_panel_camera_text);
        modeView = root.findViewById(R.id.ss_panel_mode);
        visitorView = root.findViewById(R.id.ss_panel_visitor);
        sessionView = root.findViewById(R.id.ss_panel_session);
        bottomPanel = root.findViewById(R.id.ss_panel_bottom);

        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.y = UiUtils.dp2px(60);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    public void show() {
        setVisibility(VISIBLE);
        scheduleAutoHide();
    }

    public void dismiss() {
        cancelAutoHide();
        setVisibility(GONE);
    }

    public void scheduleAutoHide() {
        cancelAutoHide();
        postDelayed(autoHide, AUTO_HIDE_MS);
    }

    public void cancelAutoHide() {
        removeCallbacks(autoHide);
    }
}

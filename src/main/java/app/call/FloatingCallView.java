/*
 * Shows a 60dp floating bubble for an ongoing call in a system overlay window, with a chronometer
 * that counts the call time. The user can drag it vertically within the screen, and a tap restores
 * the voice call screen. Each chronometer tick drives the call bookkeeping: it refreshes the last
 * timestamp, reports charge duration every 30 seconds, and ends the call once the timeout in
 * CallSession passes. When a presenter is set, an inner listener reacts to hang-up, timeout and
 * error. It reports charging at most once through durationReported and endReason, then tears the
 * call down with CallSession.reset.
 */
package app.call;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;

import app.util.ScreenUtil;
import util.UiUtils;

/**
 * Registers itself as a pre-draw listener, so its first layout pass places the window before any
 * drag is accepted.
 */
public class FloatingCallView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    private float rawX;
    private float rawY;
    private float touchDownX;
    private float touchDownY;
    private float touchOffsetY;
    /**
     * Application overlay windows need the draw-over-other-apps permission on Android.
     */
    private static final int windowType;

    static {
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * The bubble and its window are both 60dp square; the same size bounds the drag range.
     */
    private final int windowWidth = UiUtils.dp(60);
    private final int windowHeight = UiUtils.dp(60);
    protected final WindowManager windowManager;
    protected final WindowManager.LayoutParams layoutParams;
    protected final DisplayMetrics displayMetrics;
    /**
     * Holds the allowed range for the window origin, from 0 to the screen size minus the bubble
     * and the status bar.
     */
    private final Rect screenBounds;
    private float touchSlop;
    private boolean dragging;
    private int statusBarHeight = ScreenUtil.getStatusBarHeight(LoverApplication.getInstance());
    private boolean landscape = false;
    /**
     * Set once hang-up has reported the charge duration, so stopCharge does not report it a second
     * time.
     */
    boolean durationReported = false;
    /**
     * Starts at -1, which stopCharge treats as no reason; the timeout path sets 4 and the error
     * path sets 3 before calling stopCharge.
     */
    int endReason = -1;
    private View contentView;
    private Chronometer timer;
    private boolean positioned;
    private int initialY;
    private int pendingOffset;
    CallController presenter;

    public FloatingCallView(Context context) {
        super(context);
        windowManager = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        displayMetrics = new DisplayMetrics();
        //获取真实屏幕宽高
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        //初始化窗口宽高 60dp

        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;

        // FLAG_NOT_TOUCH_MODAL lets touches outside the 60dp window reach the app below, and
        // FLAG_NOT_FOCUSABLE keeps key input away from the bubble.
        layoutParams.type = windowType;
        //FLAG_NOT_FOCUSABLE不获取焦点, FLAG_NOT_TOUCH_MODAL不阻塞事件传递, FLAG_LAYOUT_NO_LIMITS不限制布局范围, FLAG_HARDWARE_ACCELERATED硬件加速
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        // With START|TOP gravity, layoutParams.x and y are offsets from the top-left corner, which
        // the drag code sets directly.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        screenBounds = new Rect();
        getViewTreeObserver().addOnPreDrawListener(this);


        contentView = inflate(context, R.layout.floating_call, null);
        LayoutParams params = new LayoutParams(windowWidth, windowHeight);
        timer = contentView.findViewById(R.id.chronometer);

        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(contentView, params);
        // Must follow the metrics read, since the bounds depend on the screen size and on
        // statusBarHeight.
        updateBounds(windowWidth, windowHeight);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void attachListener() {
        if (presenter != null) {
            // Each call installs a new FloatingCallListener on the presenter, bound to this view.
            presenter.setListener(new FloatingCallListener(this));
        }
    }

    private void updateBounds(int width, int height) {
        //获取真实屏幕宽高
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Example: a 1080x2400 screen, a 180px bubble and a 72px status bar give a y range of 0 to
        // 2148.
        screenBounds.set(0, 0, screenWidth - width, screenHeight - height - statusBarHeight);
    }

    private int getYByTouch() {
        // touchOffsetY is the finger position inside the bubble at ACTION_DOWN, so the bubble
        // keeps its grip point while dragged; the status bar height is taken off because y is
        // measured from the top of the screen.
        return (int) (rawY - touchOffsetY - statusBarHeight);
    }

    /**
     * Reports charging only when charging is active, hang-up has not already reported it, and
     * endReason is positive; it passes a duration of 0 together with that reason.
     */
    final void stopCharge() {
        try {
            if (!CallSession.chargingActive) {
                return;
            }
            if (durationReported) {
                return;
            }
            if (endReason <= 0) {
                return;
            }
            VideoCallManager.stopChargeDuration(0, endReason, CallSession.chatRoomId, CallSession.speakerOn ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(ev);
        }
        // Until onPreDraw has placed the window, touches pass straight through without drag or tap
        // handling.
        if (!positioned) {
            return super.dispatchTouchEvent(ev);
        }
        rawX = ev.getRawX();
        rawY = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Activity activity = SessionManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
                touchDownX = rawX;
                touchDownY = rawY;
                // getY is relative to this view, unlike the raw screen coordinates saved above.
                touchOffsetY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                // 按下与抬起位置接近时视为点击
                if (Math.abs(touchDownX - rawX) < 15 && Math.abs(touchDownY - rawY) < 15) {
                    com.elnovio.synchshare.ScreenShareController.getInstance().recoverVoiceCall();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved at least touchSlop on either axis, dragging stays on
                // for the rest of the gesture, so later small moves still move the bubble.
                if (dragging || (Math.abs(rawX - touchDownX) >= touchSlop || Math.abs(rawY - touchDownY) >= touchSlop)) {
                    dragging = true;
                    // Only y changes, clamped to screenBounds, so the bubble slides along its edge
                    // and never leaves the screen.
                    layoutParams.y = Math.min(Math.max(screenBounds.top, getYByTouch()), screenBounds.bottom);

                    updateLayout();
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void startTimer() {
        if (timer != null) {
            // Setting the base back by startElapsed makes the display start from the time already
            // spent, e.g. 90000 ms shows 01:30.
            timer.setBase(SystemClock.elapsedRealtime() - CallSession.startElapsed);
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    Logger.debug("kestrel,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();

                    if (CallSession.chargingActive) {
                        int elapsed = CallSession.getElapsedSeconds();
                        // Reports on seconds 1, 31, 61 and so on, since a tick comes about once a
                        // second; a skipped tick at such a second means no report for that
                        // 30-second period.
                        if (elapsed % 30 == 1) {
                            VideoCallManager.updateChargeDuration(elapsed,
                                    CallSession.chatRoomId, CallSession.speakerOn ? 1 : 0);
                        }
                    }
                    // The flag is cleared before the teardown, so a later tick cannot run it again
                    // even if the teardown throws.
                    if (CallSession.timeoutArmed && CallSession.timeoutAt - System.currentTimeMillis() <= 0) {
                        CallSession.timeoutArmed = false;
                        try {
                            Toast.makeText(FloatingCallView.this.getContext(), R.string.call_ended, Toast.LENGTH_LONG).show();
                            VideoCallManager.setState(0);
                            ScreenShareController.getInstance().hideControlPanel();
                            if (CallSession.presenter != null) {
                                // The elapsed call time is read before reset so it can still be
                                // passed on.
                                CallSession.presenter.onTimeSync(CallSession.callId, getChronometerTime());
                            }
                            CallSession.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            timer.start();
        }


    }

    public long getChronometerTime() {
        if (timer != null) {
            // Time since the base; 0 when there is no timer or the base is not in the past.
            long time = SystemClock.elapsedRealtime() - timer.getBase();
            if (time > 0) {
                return time;
            }
        }

        return 0;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    public long stopTimer() {
        if (timer != null) {
            timer.stop();
        }
        // Stopping only halts display updates, and the value returned is still measured from the
        // base.
        return getChronometerTime();
    }

    public void updateLayout() {
        // updateViewLayout throws when the view is not attached to the window manager, so this
        // guard makes early or late calls harmless.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onPreDraw() {
        // Removed at once so the placement runs only on the first draw; later draws would
        // otherwise push the bubble back to 150dp.
        getViewTreeObserver().removeOnPreDrawListener(this);
        pendingOffset = 0;
        initialY = UiUtils.dp(150);
        layoutParams.y = initialY;
        updateLayout();
        positioned = true;
        // Returning true lets the current frame draw.
        return true;
    }

    public void setCallPresenter(CallController presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            // Only a non-null presenter gets the event listener; passing null clears the field but
            // installs nothing.
            this.attachListener();
        }
    }

    /**
     * Dispatches call-ending events to the UI thread. There it reports charging, shows a message,
     * resets the call state and hides the control panel. Then it ends the call through the
     * presenter and clears CallSession.
     */
    class FloatingCallListener implements CallEventListener {
        final FloatingCallView view;

        FloatingCallListener(FloatingCallView view) {
            this.view = view;
        }

        @Override
        public void onHangUp(long callId) {
            UiUtils.runOnUiThread(() -> {
                try {
                    if (CallSession.chargingActive) {
                        // Hang-up reports the actual elapsed seconds with reason 0.
                        // durationReported then makes a later stopCharge a no-op.
                        VideoCallManager.stopChargeDuration(CallSession.getElapsedSeconds(), 0,
                                CallSession.chatRoomId, CallSession.speakerOn ? 1 : 0);
                        view.durationReported = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Kept in a separate try, so a failed charge report still lets the UI teardown and
                // reset run.
                try {
                    Toast.makeText(view.getContext(), R.string.call_ended, Toast.LENGTH_LONG).show();
                    VideoCallManager.setState(0);
                    ScreenShareController.getInstance().hideControlPanel();
                    if (view.presenter != null) {
                        view.presenter.endCall(CallSession.callId);
                    }
                    CallSession.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onConnected(long callId) {
        }

        @Override
        public void onRinging(long callId) {
        }


        @Override
        public void onMessage(long callId, String message) {
        }

        @Override
        public void onMute(long callId, boolean mute) {
        }

        @Override
        public void onTimeout(long callId) {
            UiUtils.runOnUiThread(() -> {
                try {
                    // The reason must be set before stopCharge, because stopCharge skips any
                    // endReason of 0 or less, including the initial -1.
                    view.endReason = 4;
                    view.stopCharge();
                    Toast.makeText(view.getContext(), R.string.call_timeout, Toast.LENGTH_LONG).show();
                    VideoCallManager.setState(0);
                    ScreenShareController.getInstance().hideControlPanel();
                    if (view.presenter != null) {
                        view.presenter.endCall(CallSession.callId);
                    }
                    CallSession.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onError(long callId) {
            UiUtils.runOnUiThread(() -> {
                try {
                    // Same teardown as timeout, with reason 3 and the error message instead.
                    view.endReason = 3;
                    view.stopCharge();
                    Toast.makeText(view.getContext(), R.string.call_error, Toast.LENGTH_LONG).show();
                    VideoCallManager.setState(0);
                    ScreenShareController.getInstance().hideControlPanel();
                    if (view.presenter != null) {
                        view.presenter.endCall(CallSession.callId);
                    }
                    CallSession.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}

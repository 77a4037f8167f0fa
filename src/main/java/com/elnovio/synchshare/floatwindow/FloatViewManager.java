/*
 * Owns the floating overlay windows of the screen-share feature and the single WindowManager used
 * to add, update and remove them. Most overlays live in a field and follow an add/remove pair.
 * Some removes clear the field, so the next add builds a fresh view; others keep it, so the next
 * add reuses the view with its state. Alert and confirm containers are caller-supplied views that
 * replace any previous one, and toasts and notifications are removed by delayed tasks.
 * Window-manager failures are caught and logged or ignored, except in the two container adds.
 */
package com.elnovio.synchshare.floatwindow;

import app.call.CallController;
import app.call.CallSession;
import app.call.FloatingCallView;
import progress.ProgressView;
import app.util.ScreenUtil;
import util.UiUtils;
import app.util.VideoLog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.webrtc.SurfaceViewRenderer;

public class FloatViewManager {
    private final WindowManager windowManager;
    private ProgressView progressView;
    private FloatMoveView moveView;
    private FloatingCallView presenterView;
    private SvgaFloatView textView;
    private ShareFloatView callView;
    private ScreenFloatView screenView;
    private FloatButtonView loadingView;
    private FloatChatView tipView;
    private AlertView alertView;
    private ResolutionPanel hintView;
    private PanelFloatView panelView;
    private FrameLayout alertContainer;
    private FrameLayout confirmContainer;
    private NotifyView notifyView;

    /**
     * Application-overlay type, which requires the draw-over-other-apps permission.
     */
    private final static int alertWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;


    /**
     * The context argument is not used; the window manager comes from the application instance.
     */
    public FloatViewManager(Context context) {
        windowManager = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Mutable window settings handed to an overlay view; addMoveView fills one and passes it
     * through setOptions.
     */
    public static class FloatOptions {
        public float alpha = 1F;
        public int x = Integer.MIN_VALUE;
        public int y = UiUtils.dp2px(200);
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.NO_GRAVITY;
        public boolean focusable = true;//是否获取焦点
        public boolean touchable = true;//是否响应touch事件
    }


    public void addPanelView(Context context) {
        try {
            // Built once and reused on later adds until removePanelView clears the field.
            if (panelView == null) {
                panelView = new PanelFloatView(context);
            }
            windowManager.addView(panelView, panelView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePanelView() {
        try {
            // The field is cleared in finally even when removal fails, so the next add creates a
            // new panel.
            windowManager.removeViewImmediate(panelView);
        } catch (Exception e) {

        } finally {
            panelView = null;
        }
    }

    public void addAlertContainer(FrameLayout customView) {
        VideoLog.info("SSC addAlertView " +customView.getClass().getName());
        if (alertContainer != null) {
            // Only one alert container is kept, so the previous one is detached before the new one
            // is stored.
            removeAlertContainer();
        }
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // Integer division runs first, so the width is rounded down to a tenth before scaling:
        // 1085 / 10 * 8 = 108 * 8 = 864.
        p.width = ScreenUtil.screenWidth / 10 * 8;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.type = alertWindowType;
        p.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.format = PixelFormat.TRANSLUCENT;
        p.gravity = Gravity.CENTER;
        // The field is set before addView, which has no try block here. An add failure therefore
        // reaches the caller while the field already holds the view.
        alertContainer = customView;
        windowManager.addView(alertContainer, p);
    }

    /**
     * The field is overwritten on every call. The removal 15 s later removes the view added by
     * that call and clears the field only if it still holds that view. If the view is already
     * detached, removeViewImmediate throws and the catch logs it.
     */
    public void addNotifyView(Context context, String title, String subtitle) {
        NotifyView notifyView = new NotifyView(context, title, subtitle);
        this.notifyView = notifyView;
        try {
            // If the add throws, no removal is scheduled and the field still points at a view that
            // was never attached.
            windowManager.addView(notifyView, notifyView.getWindowLayoutParams());
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FloatViewManager.this.notifyView == notifyView) {
                            FloatViewManager.this.notifyView = null;
                        }
                        windowManager.removeViewImmediate(notifyView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 15000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePresenterView() {
        try {
            if (presenterView != null) {
                // The elapsed time from stopTimer is saved to CallSession before the controller is
                // unhooked, so it can be read after the window is gone. The field is kept, so
                // addPresenterView reuses this view.
                CallSession.startElapsed = presenterView.stopTimer();
                presenterView.setCallPresenter(null);
            }
            windowManager.removeViewImmediate(presenterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeNotifyView() {
        try {
            if (notifyView != null) {
                // The field is cleared only after a successful removal; if removal throws, it
                // still points at the old view.
                windowManager.removeViewImmediate(notifyView);
                notifyView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAlertContainer() {
        if (alertContainer != null) {
            VideoLog.info("SSC removeAlertView " +alertContainer.getClass().getName());
            try {
                // Failures are ignored and the field is cleared in finally, so a later call finds
                // the slot empty.
                windowManager.removeViewImmediate(alertContainer);
            } catch (Exception e) {
            } finally {
                alertContainer = null;
            }
        }
    }

    public void addPresenterView(Context context, CallController callPresenter) {
        if (presenterView == null) {
            presenterView = new FloatingCallView(context);
        }
        // The controller and timer are set again on every add, even when the view is reused.
        presenterView.setCallPresenter(callPresenter);
        presenterView.startTimer();
        try {
            windowManager.addView(presenterView, presenterView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeConfirmContainer() {
        if (confirmContainer != null) {
            VideoLog.info("SSC removeAlertView "  + confirmContainer.getClass().getName());
            try {
                windowManager.removeViewImmediate(confirmContainer);
            } catch (Exception e) {
            } finally {
                confirmContainer = null;
            }
        }
    }

    public void addConfirmContainer(FrameLayout customView) {
        VideoLog.info("SSC addAlertView " + customView.getClass().getName());
        if (confirmContainer != null) {
            // Uses the same single-slot rule as the alert container but a separate field, so both
            // containers can be shown at once.
            removeConfirmContainer();
        }
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.width = ScreenUtil.screenWidth / 10 * 8;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.type = alertWindowType;
        p.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.format = PixelFormat.TRANSLUCENT;
        p.gravity = Gravity.CENTER;
        confirmContainer = customView;
        windowManager.addView(confirmContainer, p);
        // Vibration runs only after addView returned without throwing.
        ScreenShareController.getInstance().vibratePattern();
    }

    /**
     * The alert is built only on the first call. The confirm callback is set again on every call,
     * so the latest caller's callback is the one run.
     */
    public void addAlertView(Context context, final AlertView.AlertCallback callback) {
        try {
            if (alertView == null) {
                alertView = new AlertView(context);
                alertView.setTitle(R.string.k);
                alertView.setMessage(R.string.i);
            }
            alertView.setPrimaryButton(R.string.j, new AlertView.AlertCallback() {
                @Override
                public void onConfirm() {
                    // The wrapper removes the alert before running the caller's callback, so the
                    // callback sees it already detached.
                    removeAlertView();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
            // Recomputes visibility from the texts set above before the window is added.
            alertView.updateVisibility();
            // getWindowLayoutParams recomputes the centred position on each show.
            windowManager.addView(alertView, alertView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is not cleared, so addAlertView shows the same view again with the latest callback.
     */
    public void removeAlertView() {
        try {
            windowManager.removeViewImmediate(alertView);
        } catch (Exception e) {
        }
    }

    public void addHintView(Context context) {
        try {
            // Reused across adds because removeHintView keeps the field.
            if (hintView == null) {
                hintView = new ResolutionPanel(context);
            }
            windowManager.addView(hintView, hintView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeHintView() {
        try {
            windowManager.removeViewImmediate(hintView);
        } catch (Exception e) {
        }
    }

    /**
     * Caller-owned views are not tracked here, so refreshViews never touches them and the caller
     * must keep the reference to remove them.
     */
    public void addCustomView(CustomFloatView customView) {
        try {
            windowManager.addView(customView, customView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCustomView(CustomFloatView customView) {
        try {
            windowManager.removeViewImmediate(customView);
        } catch (Exception e) {
        }
    }

    public void addMoveView(Context context) {
        try {
            if (moveView == null) {
                moveView = new FloatMoveView(context);
                FloatOptions options = new FloatOptions();
                // Sets x to the screen width minus the pixel size of that dimension resource and y
                // to the top; left gravity makes x count from the left edge.
                options.x = ScreenUtil.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.o);
                options.y = 0;
                options.gravity = Gravity.LEFT;
                // Options are applied only when the view is built; because removeMoveView clears
                // the field, each re-add builds and configures a fresh view.
                moveView.setOptions(options);
            }
            windowManager.addView(moveView, moveView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMoveView() {
        try {
            windowManager.removeViewImmediate(moveView);
        } catch (Exception e) {

        } finally {
            moveView = null;
        }
    }

    public void addProgressView(Context context) {
        try {
            if (progressView == null) {
                progressView = new ProgressView(context);
            }
            windowManager.addView(progressView, progressView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeProgressView() {
        try {
            windowManager.removeViewImmediate(progressView);
        } catch (Exception e) {

        } finally {
            progressView = null;
        }
    }

    public SurfaceViewRenderer addScreenView(Context context, float scale) {
        VideoLog.debug("addScreenView");
        try {
            if (this.screenView == null) {
                this.screenView = new ScreenFloatView(context, scale);
            }
            windowManager.addView(screenView, screenView.getWindowLayoutParams());
            // Returns the renderer of the view just attached; on any failure the method returns
            // null, so callers must check.
            return this.screenView.getSurfaceViewRenderer();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeScreenView() {
        VideoLog.debug("removeScreenView");
        try {
            windowManager.removeViewImmediate(screenView);
        } catch (Exception e) {

        } finally {
            screenView = null;
        }
    }

    public void addCallView(Context context, String code, String icon, String id, String extraValue, String password, int controlType, long startTime, boolean isVideo) {
        try {
            if (callView == null) {
                callView = new ShareFloatView(context);
            }
            // Data is bound on every add, so a reused view shows the latest call details.
            callView.bindData(code, icon, id, extraValue, password, controlType, startTime, isVideo);
            windowManager.addView(callView, callView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyCallStatus(long startTime, String duration,String status) {
        if (callView != null) {
            // Does nothing when no call view exists, for example after removeCallView cleared the
            // field.
            callView.updateLinks(startTime, duration, status);
        }
    }

    public void removeCallView() {
        try {
            windowManager.removeViewImmediate(callView);
        } catch (Exception e) {

        } finally {
            callView = null;
        }
    }


    public void addLoadingView(Context context) {
        if (loadingView == null) {
            // Construction happens outside the try, so a constructor failure reaches the caller;
            // only the add is guarded.
            loadingView = new FloatButtonView(context);
        }
        try {
            windowManager.addView(loadingView, loadingView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLoadingView() {
        try {
            windowManager.removeViewImmediate(loadingView);
        } catch (Exception e) {
        }
    }

    public void reset() {
    }

    /**
     * Lays out each overlay that is attached again with its own window parameters.
     */
    public void refreshViews() {
        // Alert and confirm containers, caller-supplied custom views and toasts are not in this
        // list and are not refreshed.
        View[] views = {progressView, moveView, presenterView, textView, callView, screenView, loadingView, tipView, alertView, hintView, panelView, notifyView};
        for (View view : views) {
            // Skips overlays that were never built or are currently removed, since
            // updateViewLayout needs an attached view.
            if (view == null || !view.isAttachedToWindow()) continue;
            try {
                // An attached view's layout params are the window params it was added with, so
                // this re-applies them.
                windowManager.updateViewLayout(view, view.getLayoutParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addTextView(Context context, String str) {
        try {
            if (this.textView == null) {
                this.textView = new SvgaFloatView(context);
            }
            windowManager.addView(textView, textView.getWindowLayoutParams());
            // The URL is set and playback started only after the window add succeeds; a failed add
            // skips both.
            textView.videoUrl = str;
            textView.playSvga();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTextView() {
        try {
            windowManager.removeViewImmediate(textView);
        } catch (Exception e) {

        } finally {
            textView = null;
        }
    }

    public void addTipView(Context context) {
        if (tipView == null) {
            tipView = new FloatChatView(context);
        }
        try {
            // Listeners are attached before the add on every call and detached in removeTipView;
            // the view itself is kept for reuse.
            tipView.attachListeners();
            windowManager.addView(tipView, tipView.getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showToastById(Context context, int id) {
        // Each toast is a new, untracked view, so several can be on screen at once, each removed
        // by its own task 1.5 s later.
        FloatToastView toastView = new FloatToastView(context, id);
        try {
            windowManager.addView(toastView, toastView.getWindowLayoutParams());
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(toastView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToastByText(Context context, String id) {
        // Same flow as showToastById, with the view built from text instead of a resource id.
        FloatToastView toastView = new FloatToastView(context, id);
        try {
            windowManager.addView(toastView, toastView.getWindowLayoutParams());
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(toastView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideTipView() {
        if (tipView != null) {
            // Only clears the user list; the tip window stays attached until removeTipView.
            tipView.clearUsers();
        }
    }


    public void updateTipText(String userId, String userName) {
        if (tipView != null) {
            // Ignored when no tip view has been built yet.
            tipView.addUser(userId, userName);
        }
    }

    public void removeTipView() {
        try {
            if (tipView != null) {
                tipView.removeListeners();
            }
            windowManager.removeViewImmediate(tipView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeEmptyView() {
        try {
            windowManager.removeViewImmediate(null);
        } catch (Exception e) {

        }
    }

    /**
     * Marker annotation with source retention, so it is discarded at compile time; it declares no
     * elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MoveDirection {
    }
}

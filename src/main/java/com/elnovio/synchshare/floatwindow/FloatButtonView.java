/*
 * Draggable side button drawn as a system overlay window. Its gravity anchors it to the
 * bottom-right corner, so layoutParams.y is the distance from the bottom edge, and only y changes
 * while dragging. The constructor builds the window params and the drag box. The first pre-draw
 * puts the button at its start height and arms touch handling. From then on, dispatchTouchEvent
 * either moves the window vertically within dragBounds or treats a short press as a tap that
 * toggles the screen-share overlay or opens the player. Each move reaches the window manager
 * through refreshLayout, which does nothing until the view has been added.
 */
package com.elnovio.synchshare.floatwindow;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.SSPlayActivity;

import app.util.ScreenUtil;
import util.UiUtils;

public class FloatButtonView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    private static final int overlayType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    private final int buttonWidth = UiUtils.dp2px(36);
    private final int buttonHeight = UiUtils.dp2px(64);
    /**
     * initialY is the start distance from the bottom edge set on the first pre-draw. rawX and rawY
     * hold the current event's screen coordinates for getYByTouch and the tap test.
     */
    private int initialX, initialY;
    private float rawX, rawY;

    /**
     * False until the first onPreDraw has placed the window; until then touches pass straight to
     * the children without moving the button or counting as taps.
     */
    private boolean ready;
    /**
     * Read once when the view is created and subtracted both from the lower drag limit and from
     * every touch-derived y.
     */
    private int statusBarHeight = ScreenUtil.getStatusBarHeight(LoverApplication.getInstance());
    /**
     * Sampled from the current activity's configuration on each ACTION_DOWN, and left as it was
     * when there is no current activity.
     */
    private boolean landscape = false;

    protected final WindowManager windowManager;

    private ImageView iconView;
    /**
     * last touch down on screen coordinates
     */
    private float downRawX, downRawY;
    /**
     * Y offset relative to view when touch down
     */
    private float touchOffsetY;
    /**
     * orientation-relative movable bounds box
     */
    private final Rect dragBounds;

    private boolean moved;


    /**
     * layoutParams and displayMetrics are declared further down, but as field initializers they
     * are already set when this body runs. The drag bounds are fixed here from the metrics of this
     * moment. The icon takes half the button's width and height and is held to its right edge.
     */
    public FloatButtonView(Context context) {
        super(context);
        windowManager = ((WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        layoutParams.type = overlayType;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        dragBounds = new Rect();
        getViewTreeObserver().addOnPreDrawListener(this);
        iconView = new ImageView(context);
        iconView.setImageResource(R.mipmap.S);
        FrameLayout.LayoutParams lp = new LayoutParams(buttonWidth / 2, buttonHeight / 2);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(iconView, lp);
        updateDragBounds(buttonWidth, buttonHeight);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    /** minimal touch distance to start move */
    private float touchSlop;

    /** DisplayMetrics used for drag bounds and position calculation (field cache) */
    protected final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Refreshes the cached metrics, then lets y run from 150dp above the bottom edge up to where
     * the button's top would meet the status bar. Example: a 2400 px tall screen, a 64dp button at
     * 3x (192 px) and a 72 px status bar give bottom = 2400 - 192 - 72 = 2136 and top = 450. Left
     * and right are filled in, but only top and bottom are read.
     */
    private void updateDragBounds(int viewWidth, int viewHeight) {
        final int top, bottom;

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        top = UiUtils.dp2px(150);
        bottom = screenHeight - viewHeight - statusBarHeight;
        dragBounds.set(0, top, screenWidth - viewWidth, bottom);
    }

    /**
     * rawY minus touchOffsetY is the button's top edge on screen; subtracting that from the screen
     * height turns it into a bottom-anchored y. Example in portrait with heightPixels 2400, rawY
     * 1500, offset 40 and a 72 px status bar: 2400 - 1460 - 72 = 868. In landscape the cached
     * widthPixels serves as the height.
     */
    private int getYByTouch() {
        int y;
        if (!landscape) {
            y = displayMetrics.heightPixels - (int) (rawY - touchOffsetY);
            // Cut out status bar
            y -= statusBarHeight;
        }
        else {
            // Cut out status bar
            y = displayMetrics.widthPixels - (int) (rawY - touchOffsetY);
            y -= statusBarHeight;
        }
        return y;
    }

    /**
     * updateViewLayout needs the view to be added to the window manager, so calls made before it
     * is added or after it is removed are dropped.
     */
    public void refreshLayout() {
        if (!ViewCompat.isAttachedToWindow(this)) return;
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A hidden or not-yet-placed button behaves as a plain FrameLayout and records no drag
        // state.
        if(getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(event);
        }
        if (!ready) {
            return super.dispatchTouchEvent(event);
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Context context = SessionManager.getInstance().getCurrentActivity();
                if (context != null) {
                    landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
                downRawX = rawX;
                downRawY = rawY;
                // getY is relative to this view, so the grab point stays under the finger while
                // dragging.
                touchOffsetY = event.getY();
                // moved resets on each new press. The tap test later uses a fixed 15 px, not
                // touchSlop.
                moved = false;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (!moved) {
                    // Only start dragging after the motion tolerance is met.
                    // Otherwise the touch event is propagated to the content view,
                    // so that long press gesture is not broken sometimes.
                    if (abs(rawX - downRawX) < touchSlop &&
                            abs(rawY - downRawY) < touchSlop) return super.dispatchTouchEvent(event);
                    moved = true;
                }
                // Clamps into dragBounds top..bottom. With top 450 and bottom 2136, a computed 300
                // becomes 450 and 2500 becomes 2136. x is never set, so the button stays flush
                // with the right edge.
                layoutParams.y = min(max(dragBounds.top, getYByTouch()), dragBounds.bottom);
                refreshLayout();
            }
            break;

            case MotionEvent.ACTION_UP: {
                // A tap toggles the overlay while sharing, otherwise opens the player
                if (abs(downRawX - rawX) < 15.0F && abs(downRawY - rawY) < 15.0F) {
                    if (ScreenShareController.getInstance().isShare) {
                        if (ScreenShareController.getInstance().isResolutionShown()) {
                            ScreenShareController.getInstance().dismissOverlay();
                        } else {
                            ScreenShareController.getInstance().showOverlay();
                        }
                    }else{
                        // The player is not reopened when it is already the current activity.
                        if(!(SessionManager.getInstance().getCurrentActivity() instanceof  SSPlayActivity)) {
                            ScreenShareController.getInstance().openPlayActivity();
                        }
                    }
                }
            }
            // ACTION_UP reaches here by falling through, so it too ends at the super call below.
            default:
                break;
        }
        // After the drag or tap handling, every event still goes through the normal FrameLayout
        // dispatch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * This is the same params object the view mutates. Adding the view with it lets refreshLayout
     * move that window later.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }
    protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Runs once because the listener removes itself. The button goes to 150dp above the bottom,
     * which equals dragBounds.top, and touch handling is enabled. Returning true lets the pending
     * draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        initialX = displayMetrics.widthPixels - buttonWidth;
        initialY = UiUtils.dp2px(150);
        layoutParams.y = initialY;
        refreshLayout();
        ready = true;
        return true;
    }
}

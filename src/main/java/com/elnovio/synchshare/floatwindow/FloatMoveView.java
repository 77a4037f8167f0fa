package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnovio.basic.LoverApplication;
import com.elnovio.synchshare.ScreenShareController;

import org.webrtc.SurfaceViewRenderer;

import util.UiUtils;

/**
 * A small draggable window with this user's camera preview during a screen share; the camera
 * channel renders into it.
 */
public class FloatMoveView extends FrameLayout {
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private final SurfaceViewRenderer renderer;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public FloatMoveView(Context context) {
        super(context);
        renderer = new SurfaceViewRenderer(context);
        addView(renderer, new LayoutParams(UiUtils.dp2px(90), UiUtils.dp2px(160)));
        setOptions(new FloatViewManager.FloatOptions());
        ScreenShareController.getInstance().setLocalRenderer(renderer);
    }

    public void setOptions(FloatViewManager.FloatOptions options) {
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.alpha = options.alpha;
        windowParams.x = options.x == Integer.MIN_VALUE ? 0 : options.x;
        windowParams.y = options.y;
        windowParams.width = options.width;
        windowParams.height = options.height;
        windowParams.gravity = options.gravity;
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!options.focusable) flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (!options.touchable) flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.flags = flags;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = windowParams.x;
                startY = windowParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                windowParams.x = startX + (int) (event.getRawX() - downX);
                windowParams.y = startY + (int) (event.getRawY() - downY);
                if (isAttachedToWindow()) {
                    WindowManager wm = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(this, windowParams);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

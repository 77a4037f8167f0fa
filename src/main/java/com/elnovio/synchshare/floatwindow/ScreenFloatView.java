package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnovio.synchshare.ScreenShareController;

import org.webrtc.SurfaceViewRenderer;

import util.UiUtils;

/**
 * The mini window that keeps showing the shared screen after the player is closed; scale is the
 * sharer's width to height, and a tap opens the player again.
 */
public class ScreenFloatView extends FrameLayout {
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private final SurfaceViewRenderer renderer;

    public ScreenFloatView(Context context, float scale) {
        super(context);
        int width = UiUtils.dp2px(120);
        int height = scale > 0 ? (int) (width / scale) : UiUtils.dp2px(200);
        renderer = new SurfaceViewRenderer(context);
        addView(renderer, new LayoutParams(width, height));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().openPlayActivity();
            }
        });
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = width;
        windowParams.height = height;
        windowParams.gravity = Gravity.TOP | Gravity.END;
        windowParams.y = UiUtils.dp2px(120);
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return renderer;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }
}

package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnovio.synchshare.ScreenShareController;

import org.webrtc.SurfaceViewRenderer;

import util.UiUtils;

/**
 * The camera panel shown while the peer's camera is on: the camera channel's video, and a close
 * button that switches the camera channel off again.
 */
public class PanelFloatView extends FrameLayout {
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public PanelFloatView(Context context) {
        super(context);
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(context);
        addView(renderer, new LayoutParams(UiUtils.dp2px(120), UiUtils.dp2px(180)));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(UiUtils.dp2px(8), 0, UiUtils.dp2px(8), 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().hideCameraTool();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ScreenShareController.getInstance().setLocalRenderer(renderer);

        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.y = UiUtils.dp2px(100);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }
}

/*
 * Builds a fixed-size notification banner near the top of the screen as an overlay window, with a
 * title, a content line and two buttons. The constructor computes the window params once and wires
 * both buttons, and each button detaches the banner itself. getWindowLayoutParams returns those
 * params for the add. Unlike the alert overlays, this window does not set FLAG_NOT_FOCUSABLE, so
 * it can take focus.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ScreenUtil;
import util.UiUtils;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.CallStartSignalManager;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.utils.OnNoMultiClickListener;

public class NotifyView extends FrameLayout {
    private TextView titleText, contentText, confirmButton, openAppButton;
    protected final WindowManager windowManager;
    private final static int notifyWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    /**
     * Multiplication comes first: a 1080 px wide screen gives 1080 * 9 / 10 = 972 px.
     */
    private int viewWidth = ScreenUtil.screenWidth*9/10;
    private int viewHeight = UiUtils.dp2px(78);
    protected final WindowManager.LayoutParams layoutParams;
    protected final DisplayMetrics metrics = new DisplayMetrics();
    public NotifyView(Context context, String title, String content) {
        super(context);
        windowManager = (WindowManager) LoverApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        layoutParams.type = notifyWindowType;
        layoutParams.x = 0;
        // With TOP gravity, y is an offset down from the top edge of the display.
        layoutParams.y = UiUtils.dp2px(60);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP;
        RelativeLayout rootView = (RelativeLayout) View.inflate(getContext(), R.layout.f1, null);
        addView(rootView);
        titleText = rootView.findViewById(R.id.c0);
        contentText = rootView.findViewById(R.id.Ti);
        confirmButton = rootView.findViewById(R.id.Tl);
        openAppButton = rootView.findViewById(R.id.Sl);
        titleText.setText(title);
        contentText.setText(content);
        // Clears the cached call-start signal before removing the banner; removal errors are
        // logged, not thrown.
        confirmButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                CallStartSignalManager.clearCache();
                try {
                    // Removing itself leaves any reference held by FloatViewManager in place.
                    windowManager.removeViewImmediate(NotifyView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows a tip telling the user to open the app manually because the app lacks permission
        // to show screens from the background, then removes the banner.
        openAppButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ScreenShareController.getInstance().showTip("无后台弹出界面权限，请手动打开APP");
                try {
                    windowManager.removeViewImmediate(NotifyView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }
}

/*
 * Shows a short message in a floating box centered on the screen, sized to 70% of the screen width
 * by 70dp. The caller adds the view to the window manager using the params from
 * getWindowLayoutParams. The two constructors set up the window identically and differ only in
 * whether the text comes from a string resource id or a plain string, so any change to the window
 * setup has to be made in both.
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

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

import app.util.ScreenUtil;
import util.UiUtils;

public class FloatToastView extends FrameLayout {
    private int width;
    private int height;
    protected final WindowManager windowManager;
    protected final WindowManager.LayoutParams windowParams;
    protected final DisplayMetrics displayMetrics;
    /**
     * Window type written into windowParams.type for every instance.
     */
    private static final int overlayWindowType;
    private TextView messageView;

    static {
        overlayWindowType = 2038;
    }

    public FloatToastView(Context context, int msgResId) {
        super(context);
        // A 1080 px wide screen gives 1080 * 7 / 10 = 756 px; multiplying first keeps the fraction
        // from truncating.
        this.width = ScreenUtil.screenWidth * 7 / 10;
        this.height = UiUtils.dpToPx(70);
        this.windowManager = (WindowManager) LoverApplication.getInstance().getApplicationContext().getSystemService("window");
        this.windowParams = new WindowManager.LayoutParams();
        this.displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getRealMetrics(this.displayMetrics);
        this.windowParams.width = this.width;
        this.windowParams.height = this.height;
        this.windowParams.type = FloatToastView.overlayWindowType;
        // With CENTER gravity, x and y are offsets from the center, so 0 and 0 places the box
        // exactly in the middle.
        this.windowParams.x = 0;
        this.windowParams.y = 0;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the box reach the windows behind it.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.windowParams.format = PixelFormat.TRANSLUCENT;
        this.windowParams.gravity = Gravity.CENTER;
        final RelativeLayout rootView = (RelativeLayout) View.inflate(this.getContext(), R.layout.float_toast_view, null);
        this.addView(rootView);
        this.messageView = (TextView) rootView.findViewById(R.id.toast_message);
        // The int overload of setText looks the text up as a string resource.
        this.messageView.setText(msgResId);
    }

    public FloatToastView(Context context, String msg) {
        super(context);
        this.width = ScreenUtil.screenWidth * 7 / 10;
        this.height = UiUtils.dpToPx(70);
        this.windowManager = (WindowManager) LoverApplication.getInstance().getApplicationContext().getSystemService("window");
        this.windowParams = new WindowManager.LayoutParams();
        this.displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getRealMetrics(this.displayMetrics);
        this.windowParams.width = this.width;
        this.windowParams.height = this.height;
        this.windowParams.type = FloatToastView.overlayWindowType;
        this.windowParams.x = 0;
        this.windowParams.y = 0;
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.windowParams.format = PixelFormat.TRANSLUCENT;
        this.windowParams.gravity = Gravity.CENTER;
        final RelativeLayout rootView = (RelativeLayout) View.inflate(this.getContext(), R.layout.float_toast_view, null);
        this.addView(rootView);
        this.messageView = (TextView) rootView.findViewById(R.id.toast_message);
        // The CharSequence overload shows the string as given.
        this.messageView.setText((CharSequence) msg);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.windowParams;
    }
}

/*
 * Builds a card-style dialog that shows as its own overlay window rather than inside an activity.
 * The constructor inflates the card, sizes it to 80% of the shorter screen side and wires both
 * buttons to one shared click listener. Setters then fill in the title, message, custom content
 * and button labels. updateVisibility must run after those setters, because they only change text
 * and content; it then hides each part that ended up empty. getWindowLayoutParams supplies the
 * settings for WindowManager.addView, and onConfigurationChanged re-centres the attached window
 * with the same formula.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

public class AlertView extends FrameLayout {

    private FrameLayout customContainer;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonRow;
    private Button primaryButton;
    private Button secondaryButton;
    private AlertCallback primaryCallback;
    private AlertCallback secondaryCallback;
    private View customView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private View rootView;
    /**
     * Only read by updateVisibility: with an empty title it picks GONE when set and INVISIBLE when
     * not.
     */
    private boolean titleHidden = false;

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(int msgId) {
        messageView.setText(msgId);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Only read by updateVisibility, where an empty message becomes INVISIBLE when set and GONE
     * when not.
     */
    private boolean messageHidden = false;
    /**
     * Overlay window type, so adding this view needs the app's draw-over-other-apps permission.
     */
    private final static int alertWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    public AlertView(Context context) {
        super(context);
        this.context = context;
        // Taken from the application rather than the passed context; it is used to read display
        // metrics and to update the attached window.
        windowManager = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        rootView = View.inflate(context, R.layout.V1, null);
        // The inflated root has no layout params until it is added here, so addView must come
        // before the width is set two lines down.
        addView(rootView);
        int min = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        // Example: on a 1080 x 2340 screen the shorter side is 1080, so the card is 864 px wide.
        rootView.getLayoutParams().width = (int) (min * 0.8);
        titleView = rootView.findViewById(R.id.V5);
        messageView = rootView.findViewById(R.id.N5);
        customContainer = rootView.findViewById(R.id.O5);
        buttonRow = rootView.findViewById(R.id.k5);
        primaryButton = rootView.findViewById(R.id.n5);
        secondaryButton = rootView.findViewById(R.id.l5);
        // Field initialisers run before this constructor body, so the listener is not null here;
        // one listener serves both buttons and tells them apart by identity.
        primaryButton.setOnClickListener(buttonClickListener);
        secondaryButton.setOnClickListener(buttonClickListener);
    }

    public void setPrimaryButton(int buttonLabelId, AlertCallback callback) {
        this.setPrimaryButton(this.context.getString(buttonLabelId), callback);
    }

    public void setPrimaryButton(CharSequence label, AlertCallback callback) {
        if (this.primaryButton != null) {
            this.primaryButton.setText(label);
            // The callback is only stored and runs from buttonClickListener on a tap. A new label
            // does not change visibility until updateVisibility is called.
            this.primaryCallback = callback;
        }
    }

    /**
     * Derives each part's visibility from its current content. The button row is hidden only when
     * both labels are empty; otherwise each button shows only if it has a label. Example: a
     * primary label with an empty secondary gives a visible row, a visible primary button and a
     * GONE secondary button.
     */
    protected void updateVisibility() {
        if (StringUtils.isEmpty(this.titleView.getText())) {
            this.titleView.setVisibility(titleHidden ? GONE : INVISIBLE);
        } else {
            this.titleView.setVisibility(VISIBLE);
        }
        if (StringUtils.isEmpty(this.messageView.getText())) {
            if (messageHidden) {
                this.messageView.setVisibility(INVISIBLE);
            } else {
                this.messageView.setVisibility(GONE);
            }
        } else {
            this.messageView.setVisibility(VISIBLE);
        }
        // Keys off the stored customView field rather than the container's children.
        if (customView != null) {
            this.customContainer.setVisibility(VISIBLE);
        } else {
            this.customContainer.setVisibility(GONE);
        }
        if (StringUtils.isEmpty(this.primaryButton.getText()) && StringUtils.isEmpty(this.secondaryButton.getText())) {
            this.buttonRow.setVisibility(GONE);
        } else {
            this.buttonRow.setVisibility(VISIBLE);
            this.primaryButton.setVisibility(StringUtils.isEmpty(this.primaryButton.getText()) ? GONE : VISIBLE);
            this.secondaryButton.setVisibility(StringUtils.isEmpty(this.secondaryButton.getText()) ? GONE : VISIBLE);
        }
    }

    public View getCustomView() {
        return this.customView;
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public interface AlertCallback {
        void onConfirm();
    }

    /**
     * Dispatches by view identity; a tap on a button with no callback does nothing.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == primaryButton) {
                if (primaryCallback != null) {
                    primaryCallback.onConfirm();
                }
            } else if (v == secondaryButton) {
                if (secondaryCallback != null) {
                    secondaryCallback.onConfirm();
                }
            }
        }
    };

    /**
     * The params object is created once and reused. Type, flags and gravity are fixed on the first
     * call, while x and y are recomputed on every call. The window is not focusable and does not
     * block touches outside it.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = alertWindowType;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int min = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        // Centres a card 80% of the shorter side wide across the real display width. Example:
        // width 1080 and shorter side 1080 give x = (1080 - 864) / 2 = 108.
        layoutParams.x = (dm.widthPixels - (int) (min * 0.8)) / 2;
        // The vertical offset assumes a card height of dp2px(380). Example: if that is 1140 px on
        // a 2340 px display, y = (2340 - 1140) / 2 = 600.
        layoutParams.y = (dm.heightPixels - UiUtils.dp2px(380)) / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return layoutParams;
    }

    public TextView getmTitleView() {
        return titleView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateViewLayout only works on a view currently added to the window manager, so a
        // detached alert is skipped.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int min = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        layoutParams.x = (dm.widthPixels - (int) (min * 0.8)) / 2;
        layoutParams.y = (dm.heightPixels - UiUtils.dp2px(380)) / 2;
        // Pushes the recomputed position into the live window; the width and height set earlier
        // stay as they are.
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setCustomLayoutLP(LinearLayout.LayoutParams lp) {
        if (customView != null) {
            // Has no effect when no custom view is set, so call setCustomView first.
            customContainer.setLayoutParams(lp);
        }
    }

    /**
     * 设置自定义视图。
     *
     * @param v 自定义视图
     */
    public void setCustomView(View v) {
        this.customView = v;
        // Old content is cleared every time, so passing null empties the container; call
        // updateVisibility afterwards to hide or show it.
        this.customContainer.removeAllViews();
        if (v != null) {
            this.customContainer.addView(v);
        }
    }

    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

}

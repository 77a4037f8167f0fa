package com.elnovio.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A title-bar icon with an unread badge in its top right corner. The icon is an ImageView, or any
 * view put in with setImageView (the floating menu puts its buttons there).
 */
public class RightImageView extends FrameLayout {

    private View imageView;
    private TextView badge;
    private int unreadCount;

    public RightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public RightImageView(Context context, boolean small) {
        super(context);
        init(context, small);
    }

    private void init(Context context, boolean small) {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(small ? 8 : 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /** Puts a view in place of the icon (it becomes child 0). */
    public void setImageView(View view) {
        removeView(imageView);
        imageView = view;
        addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int resId) {
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageResource(resId);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(drawable);
        }
    }

    public void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
        badge.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        badge.setVisibility(unreadCount > 0 ? VISIBLE : GONE);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Clears the badge before the view is reused. */
    public void reset() {
        setUnreadCount(0);
    }
}

package com.elnovio.customview.bubbleview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rounded bubble behind its content, in a colour that can be changed.
 */
public class BubbleLayout extends FrameLayout {

    private final GradientDrawable bubble = new GradientDrawable();

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        // a colour given as the layout's background is the bubble's first colour
        bubble.setColor(getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : 0xffffffff);
        setBackground(bubble);
    }

    /** The colour with the given alpha (0–255). */
    public void setFillColorWithAlpha(int color, int alpha) {
        setBubbleColor((color & 0x00ffffff) | ((alpha & 0xff) << 24));
    }

    public void setFillColor(int color) {
        setBubbleColor(color);
    }

    public void setBubbleColor(int color) {
        bubble.setColor(color);
        invalidate();
    }
}

/*
 * Forces the view's measured size to a chosen width-to-height ratio before normal FrameLayout
 * measurement, shrinking one side of the space the parent offers. setAspectRatio stores the ratio
 * and starts a new layout pass. Until a positive ratio is set, the parent's specs pass through
 * unchanged.
 */
package com.cyranor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 制定画布宽高比的布局
 */
public class AspectFrameLayout extends FrameLayout {

    // 目标画布宽高比
    private double mTargetAspect = -1.0;

    public AspectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero, or the initial -1, skips the adjustment.
        if (mTargetAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            // padding
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            // Padding is removed so the ratio applies to the content area, then added back before
            // the specs are rebuilt.
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            double viewAspectRatio = (double) initialWidth / initialHeight;
            // This is the relative gap between the target and current ratios. For example,
            // 1080x1920 content (0.5625) with a target of 0.75 gives 0.333, so the height becomes
            // 1080 / 0.75 = 1440.
            double aspectDifference = mTargetAspect / viewAspectRatio - 1;
            // targetAspect > aspect => 调整高度
            if (Math.abs(aspectDifference) >= 0.01) {
                // 容差大于0.01的情况下进行调整
                if (aspectDifference > 0) {
                    initialHeight = (int) (initialWidth / mTargetAspect);
                } else {
                    // When the target is narrower than the space, the height is kept. For example,
                    // 1080x1000 with a target of 0.75 keeps height 1000 and sets width to 750.
                    initialWidth = (int) (initialHeight * mTargetAspect);
                }
            }
            initialWidth += horizontalPadding;
            initialHeight += verticalPadding;
            // EXACTLY specs make FrameLayout take the adjusted size whatever mode the parent used.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置目标宽高比
     * @param aspectRatio
     */
    public void setAspectRatio(double aspectRatio) {
        // Negative ratios are rejected, but zero is accepted and turns the adjustment off.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException("ratio < 0");
        }
        // A new layout is requested only when the value changes.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

}

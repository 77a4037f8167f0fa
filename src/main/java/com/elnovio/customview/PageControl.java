package com.elnovio.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a pager: one dot per page, the current one highlighted.
 */
public class PageControl extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int maxCount;
    private int currentPosition;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setMaxCount(int count) {
        maxCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (maxCount * dot * 2), (int) (dot * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < maxCount; i++) {
            paint.setColor(i == currentPosition ? 0xffff5a7d : 0xffcccccc);
            canvas.drawCircle(dot + i * dot * 2, dot, dot / 2, paint);
        }
    }
}

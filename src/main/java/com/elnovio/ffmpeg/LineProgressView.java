/*
 * Draws a horizontal bar: black across the whole view, with a part filled from the left in a
 * settable colour (yellow by default) whose width is currentValue / maxValue of the view width.
 */
package com.elnovio.ffmpeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LineProgressView extends View {
    private long currentValue;
    private long maxValue;
    private Paint paint;
    private int color;

    public LineProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        color = Color.YELLOW;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(Color.BLACK);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        if (maxValue > 0) {
            // Multiplying before dividing keeps the long arithmetic exact enough: width 400,
            // current 30, max 120 gives 100 pixels. Nothing is filled while maxValue is 0 or less.
            int currentLength = (int) (width * currentValue / maxValue);
            paint.setColor(color);
            canvas.drawRect(new Rect(0, 0, currentLength, height), paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Only a new current value requests a redraw; setColor and setMaxValue show on the next draw.
     */
    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
        postInvalidate();
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }
}

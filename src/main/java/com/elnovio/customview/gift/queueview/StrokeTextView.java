/*
 * Draws text with an outline by painting it twice in onDraw: first with the stroke color and a 5px
 * FILL_AND_STROKE pen, then with the fill color and zero width on top. Both colors come from
 * styled attributes. Before each pass the color is written into TextView's private mCurTextColor
 * field and into the view's own paint, so the following super.onDraw uses it.
 */
package com.elnovio.customview.gift.queueview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnovio.lover.R;

import java.lang.reflect.Field;

/**
 * 支持描边的TextView
 */

public class StrokeTextView extends TextView {

    int fillColor;
    int strokeColor;
    TextPaint strokePaint;
    private boolean strokeEnabled = true;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the view's own text paint, so width and style changes here affect how
        // super.onDraw draws the text.
        strokePaint = getPaint();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.C1);
        // An unset attribute gives opaque white.
        fillColor = attributes.getColor(R.styleable.C1_D1, 0xffffffff);
        strokeColor = attributes.getColor(R.styleable.C1_E1, 0xffffffff);
        attributes.recycle();
    }

    /**
     * If the field cannot be found or set, the exception is printed and only the paint color
     * changes.
     */
    private void setTextColorUseReflection(int color) {
        Field textColor;
        try {
            textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        strokePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            setTextColorUseReflection(strokeColor);
            strokePaint.setStrokeWidth(5);
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The first pass draws the thicker outline; the second super.onDraw below paints the
            // fill over it.
            super.onDraw(canvas);

            setTextColorUseReflection(fillColor);
            strokePaint.setStrokeWidth(0);
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        }
        super.onDraw(canvas);
    }

}

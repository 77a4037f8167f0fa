/*
 * ImageView that shows one fixed image cut from the top according to a percent. setPercent stores
 * the value and reloads the drawable as a bitmap, and the overridden setImageBitmap derives a cut
 * row from the percent and the bitmap height before passing the cut bitmap to the superclass.
 */
package com.elnovio.customview.intimacy;

import imaging.BitmapUtils;

import logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.elnovio.lover.R;

import util.UiUtils;

public class ShowPartView extends ImageView {
    private int referenceHeight = 686;
    private float topOffsetRatio = 0.099125f;
    private float blackRateFactor = 0.693878f;
    private int top;
    private int referenceWidth = 152;
    private long percent = 0;


    public ShowPartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Row above which the bitmap is cut off; it moves up as the percent grows
    private void calculateTop(int bitmapHeight) {
        // The cut row moves up as percent grows: with a 1000px bitmap, percent 0 gives (0.693878 +
        // 0.099125) * 1000, so top 793, and percent 100 gives top 99.
        float blackRate = blackRateFactor * ((100 - percent) / 100f);
        top = (int) ((blackRate + topOffsetRatio) * bitmapHeight);
        Logger.log("dev....calculateTop  blackRate: " + blackRate +" " +
                " top: " + top);
    }

    public void setPercent(long percent) {
        // Must be stored before setImageBitmap runs, because calculateTop reads it.
        this.percent = percent;

        Drawable drawable = getContext().getDrawable(R.mipmap.t);
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0) {
            calculateTop(bitmap.getHeight());
        }
        // For a null or zero-height bitmap, top keeps its previous value, which is 0 until the
        // first calculation.
        Bitmap cut = UiUtils.cutFromTop(bitmap, top);
        super.setImageBitmap(cut);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}

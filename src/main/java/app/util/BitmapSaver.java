package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnovio.lover.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as PNG files and draws text into a chat-bubble picture.
 */
public class BitmapSaver {

    /** Bubble backgrounds to pick from. */
    public static final int[] bubbleDrawables = {R.drawable.h2, R.drawable.i2, R.drawable.d2};

    public static boolean save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lays the text out at textSizeSp, at most maxWidthDp wide, pads it (dp) and draws it on the
     * background, no smaller than minWidthDp x minHeightDp.
     */
    public static Bitmap createBubble(Context context, CharSequence text, int backgroundRes, int textColor, int textSizeSp,
                                      int maxWidthDp, int minWidthDp, int minHeightDp,
                                      int padLeft, int padTop, int padRight, int padBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSizeSp * context.getResources().getDisplayMetrics().scaledDensity);
        int left = (int) (padLeft * density), top = (int) (padTop * density);
        int right = (int) (padRight * density), bottom = (int) (padBottom * density);
        int maxText = Math.max(1, (int) (maxWidthDp * density) - left - right);
        int textWidth = Math.min(maxText, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        StaticLayout layout = new StaticLayout(text, paint, Math.max(1, textWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int width = Math.max((int) (minWidthDp * density), textWidth + left + right);
        int height = Math.max((int) (minHeightDp * density), layout.getHeight() + top + bottom);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = context.getResources().getDrawable(backgroundRes);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        canvas.translate(left, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }
}

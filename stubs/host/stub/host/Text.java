// Stand-in: the device's text renderer. A paint measures text and gives font metrics with a real font (Java's
// SansSerif, DejaVu here) at its text size, and a canvas that draws on a bitmap puts the words into its pixels
// (the app's pictures of words: a subtitle drawn into a PNG). Drawing is still recorded as Robolectric records it.
package stub.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

final class Text {

    private Text() {
    }

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private static Font font(Paint paint) {
        return new Font(Font.SANS_SERIF, paint.isFakeBoldText() ? Font.BOLD : Font.PLAIN, 1).deriveFont(paint.getTextSize());
    }

    private static float width(Paint paint, String text) {
        return text.isEmpty() ? 0 : (float) font(paint).getStringBounds(text, CONTEXT).getWidth();
    }

    /** The paint: text widths and font metrics of a real font. */
    @Implements(Paint.class)
    public static class Measure extends ShadowPaint {
        @Implementation
        @Override
        protected float measureText(String text) {
            return width(paint(), text);
        }

        @Implementation
        @Override
        protected float measureText(String text, int start, int end) {
            return width(paint(), text.substring(start, end));
        }

        @Implementation
        @Override
        protected float measureText(CharSequence text, int start, int end) {
            return width(paint(), text.subSequence(start, end).toString());
        }

        @Implementation
        @Override
        protected float measureText(char[] text, int index, int count) {
            return width(paint(), new String(text, index, count));
        }

        @Implementation
        protected float getFontMetrics(Paint.FontMetrics metrics) {
            LineMetrics m = font(paint()).getLineMetrics("Hg", CONTEXT);
            if (metrics != null) {
                metrics.top = metrics.ascent = -m.getAscent();
                metrics.bottom = metrics.descent = m.getDescent();
                metrics.leading = m.getLeading();
            }
            return m.getAscent() + m.getDescent() + m.getLeading();
        }

        private Paint paint() {
            return ReflectionHelpers.getField(this, "paint");
        }
    }

    /** The canvas: words drawn on a bitmap go into its pixels. */
    @Implements(Canvas.class)
    public static class Draw extends ShadowLegacyCanvas {
        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            paint(text, x, y, paint);
        }

        @Implementation
        @Override
        protected void drawText(String text, int start, int end, float x, float y, Paint paint) {
            super.drawText(text, start, end, x, y, paint);
            paint(text.substring(start, end), x, y, paint);
        }

        @Implementation
        @Override
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            super.drawText(text, start, end, x, y, paint);
            paint(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Implementation
        @Override
        protected void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            super.drawText(text, index, count, x, y, paint);
            paint(new String(text, index, count), x, y, paint);
        }

        private void paint(String text, float x, float y, Paint paint) {
            Bitmap bitmap = ReflectionHelpers.getField(this, "targetBitmap");
            if (bitmap == null || !bitmap.isMutable() || text.isEmpty()) return;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            java.awt.Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font(paint));
            g.setColor(new java.awt.Color(paint.getColor(), true));
            float width = width(paint, text);
            if (paint.getTextAlign() == Paint.Align.CENTER) x -= width / 2;
            else if (paint.getTextAlign() == Paint.Align.RIGHT) x -= width;
            g.drawString(text, x, y);
            g.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
    }
}

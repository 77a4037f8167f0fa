package app.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable stretch of text (the licence and privacy links): drawn in the link colour without an
 * underline; the subclass says what a tap does.
 */
public abstract class ClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xffff5a7d);
        ds.setUnderlineText(false);
    }
}

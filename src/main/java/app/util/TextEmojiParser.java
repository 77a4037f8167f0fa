package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elnovio.lover.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes in message text ("[e00]" … "[e62]", the order of the emoji panel) become image spans
 * of the 63 emoji icons, which follow R.mipmap.i one after another.
 */
public class TextEmojiParser {

    public static final int EMOJI_COUNT = 63;
    public static final String[] EMOJI_KEYS = new String[EMOJI_COUNT];
    private static final Pattern EMOJI = Pattern.compile("\\[e(\\d\\d)\\]");
    private static final int DEFAULT_SIZE_DP = 20;

    static {
        for (int i = 0; i < EMOJI_COUNT; i++) {
            EMOJI_KEYS[i] = String.format("[e%02d]", i);
        }
    }

    public static Spannable parse(Context context, String text) {
        return parseEmojiWithSize(context, text, DEFAULT_SIZE_DP, DEFAULT_SIZE_DP);
    }

    /** sizeDp 0 or less means the default size. */
    public static Spannable parse(Context context, String text, int sizeDp) {
        int size = sizeDp > 0 ? sizeDp : DEFAULT_SIZE_DP;
        return parseEmojiWithSize(context, text, size, size);
    }

    public static Spannable parseEmoji(Context context, String text) {
        return parse(context, text);
    }

    public static Spannable parseEmojiSized(Context context, String text, int sizeDp) {
        return parse(context, text, sizeDp);
    }

    public static Spannable parseEmojiText(Context context, String text, int sizeDp) {
        return parse(context, text, sizeDp);
    }

    public static Spannable parseEmojiWithSize(Context context, String text, int widthDp, int heightDp) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        float density = context.getResources().getDisplayMetrics().density;
        Matcher m = EMOJI.matcher(span);
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            if (index >= EMOJI_COUNT) {
                continue;
            }
            Drawable d = context.getResources().getDrawable(R.mipmap.i + index);
            d.setBounds(0, 0, (int) (widthDp * density), (int) (heightDp * density));
            span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}

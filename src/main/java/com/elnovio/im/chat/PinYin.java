package com.elnovio.im.chat;

import android.icu.text.Transliterator;

/**
 * Latin spelling of a name (Chinese characters as pinyin), used to sort contacts A-Z.
 */
public final class PinYin {
    private static Transliterator transliterator;

    private PinYin() {
    }

    public static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (text.chars().allMatch(c -> c < 128)) {
            // plain ASCII spells itself; the transliterator is only built for other letters
            return text.toLowerCase().replace(" ", "");
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            return transliterator.transliterate(text).replace(" ", "");
        } catch (Exception e) {
            return text.toLowerCase();
        }
    }
}

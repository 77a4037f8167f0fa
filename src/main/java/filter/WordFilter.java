package filter;

import java.util.Locale;

/**
 * Spots chat lines that talk about money or private contact details, after which the room shows
 * the safety reminder.
 */
public class WordFilter {
    private static final String[] WORDS = {
            "\u8f6c\u8d26", "\u6c47\u6b3e", "\u94f6\u884c\u5361", "\u5bc6\u7801", "\u9a8c\u8bc1\u7801", "\u501f\u94b1",
            "\u5fae\u4fe1", "\u652f\u4ed8\u5b9d", "qq", "wechat", "transfer", "bank", "password", "paypal", "loan"};
    private static WordFilter instance;

    public static synchronized WordFilter getInstance() {
        if (instance == null) {
            instance = new WordFilter();
        }
        return instance;
    }

    public boolean containsBanned(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}

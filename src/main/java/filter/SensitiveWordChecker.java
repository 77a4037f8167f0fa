package filter;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells whether a chat text asks to move money or contact off the app (payment and messenger
 * words, long account or phone numbers); such a message gets the security reminder.
 */
public class SensitiveWordChecker {
    private static final SensitiveWordChecker INSTANCE = new SensitiveWordChecker();
    private static final String[] WORDS = {"转账", "汇款", "银行卡", "支付宝", "微信", "加我", "红包",
            "transfer money", "bank card", "bank account", "alipay", "wechat", "weixin", "paypal", "western union"};
    private static final Pattern LONG_NUMBER = Pattern.compile("\\d[\\d\\s-]{6,}\\d");

    public static SensitiveWordChecker getInstance() {
        return INSTANCE;
    }

    public boolean containsSensitive(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : WORDS) {
            if (lower.contains(w)) {
                return true;
            }
        }
        return LONG_NUMBER.matcher(text).find();
    }
}

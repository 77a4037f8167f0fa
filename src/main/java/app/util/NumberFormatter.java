/*
 * Turns counts into display strings, either fully grouped with commas or shortened with a unit
 * suffix chosen by AppConfig.languageIndex. A value of 1 selects the 千/万/亿 scale and any other
 * value the K/M/B scale. Both scales drop the sign, print values up to 1000 as they are and cap
 * the value at 10^12.
 */
package app.util;

import com.elnovio.basic.AppConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class NumberFormatter {
    public static String formatWithCommas(long v) {
        // Groups digits by the pattern, e.g. 1234567 gives 1,234,567; the separator symbols come
        // from the default locale.
        NumberFormat usFormat = new DecimalFormat("#,###");
        return usFormat.format(v);
    }

    public static String formatCompact(long number) {
        if (AppConfig.languageIndex == 1) {
            NumberFormat numberFormat = new DecimalFormat("###.0");

            // 设置最大值
            long max = 1000L * 1000 * 1000 * 1000;

            if (number < 0) {
                number = Math.abs(number);
            }

            if (number >= 0 && number <= 1000) {  // [0,1000],直接展示内容
                return String.valueOf(number);
            } else if (number > 1000 && number <= 10000) {  // (1千,1万]
                double res = number / 1000.0;
                // With a remainder the value is rounded to one decimal, e.g. 1500 gives 1.5千. An
                // exact multiple goes through double concatenation, so 10000 gives 10.0千.
                if (number % 1000 > 0) {
                    return numberFormat.format(res) + "千";
                } else {
                    res = number / 1000.0;
                    return res + "千";
                }
            } else if (number > 10000 && number < 100000000) {  // (1万,1亿)
                if (number % 10000 > 0) {
                    return numberFormat.format(number / 10000.0) + "万";
                } else {
                    // The cast applies to number before the division and can't overflow, since
                    // number is below 10^8 here.
                    return (int) number / 10000 + "万";
                }
            } else {    // [1亿,max]
                // Values above 10^12 are shown as 10^12, i.e. 10000亿.
                number = Math.min(number, max);
                if (number % 100000000 > 0) {
                    return numberFormat.format(number / 100000000.0) + "亿";
                } else {
                    return number / 100000000 + "亿";
                }
            }
        } else {
            NumberFormat numberFormat = new DecimalFormat("###.0");

            // 设置最大值
            long max = 1000L * 1000 * 1000 * 1000;

            if (number < 0) {
                number = Math.abs(number);
            }

            if (number >= 0 && number <= 1000) {  // [0,1000],直接展示内容
                return String.valueOf(number);
            } else if (number > 1000 && number < 1000000) {  // (1k,1m)
                double res = number / 1000.0;
                // 1234 gives 1.2K; an exact thousand such as 5000 goes through double
                // concatenation and gives 5.0K.
                if (number % 1000 > 0) {
                    return numberFormat.format(res) + "K";
                } else {
                    res = number / 1000.0;
                    return res + "K";
                }
            } else if (number >= 1000000 && number < 1000000000) {  // [1m,1b)
                if (number % 1000000 > 0) {
                    return numberFormat.format(number / 1000000.0) + "M";
                } else {
                    // number is below 10^9 here, so the int cast can't overflow. 3000000 gives 3M
                    // with no decimal, unlike the K branch.
                    return (int) number / 1000000 + "M";
                }
            } else {    // [1b,max]
                // Capped at 10^12, so anything larger prints as 1000B.
                number = Math.min(number, max);
                if (number % 1000000000 > 0) {
                    return numberFormat.format(number / 1000000000.0) + "B";
                } else {
                    return number / 1000000000 + "B";
                }
            }
        }
    }

    /**
     * Widens the int and uses the same language-dependent scale.
     */
    public static String formatCount(int count) {
        return formatCompact(count);
    }
}

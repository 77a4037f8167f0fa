/*
 * Reads the alpha channel, 0 to 255, from a hex colour string. parseAlpha normalizes the input to
 * an upper-case string with a leading '#', then checks it against four exact-length patterns. Only
 * the eight-digit and four-digit forms yield a parsed alpha; every other case, including null,
 * empty or unmatched input, returns fully opaque 255.
 */
package app.util;

import android.util.Log;

/**
 * 颜色透明度解析工具类
 */
public abstract class ColorAlphaParser {

    private static final String TAG = "ColorAlphaParser";

    /**
     * 检测颜色格式是否为指定格式
     */
    private static boolean isShortRgb(String color) {
        // The patterns accept only upper-case digits, so each of these checks relies on
        // normalizeHex having run first.
        return color.matches("^#[0-9A-F]{3}$");
    }

    private static boolean isShortRgba(String color) {
        return color.matches("^#[0-9A-F]{4}$");
    }

    private static boolean isRgb(String color) {
        return color.matches("^#[0-9A-F]{6}$");
    }

    private static boolean isArgb(String color) {
        return color.matches("^#[0-9A-F]{8}$");
    }

    /**
     * 标准化颜色字符串
     */
    private static String normalizeHex(String color) {
        if (color == null) {
            return "#000000";
        }
        String fixedColor = color.trim();
        if (!fixedColor.startsWith("#")) {
            fixedColor = "#" + fixedColor;
        }
        // Upper-casing lets lower-case input match, so ' ff0000' becomes '#FF0000'.
        return fixedColor.toUpperCase();
    }

    /**
     * 解析短格式的alpha值
     */
    private static int parseShortAlpha(String color) {
        // Doubles the first digit after '#': '#8ABC' gives '88', which is 136.
        String alphaStr = color.substring(1, 2);
        return Integer.parseInt(alphaStr + alphaStr, 16);
    }

    /**
     * 解析ARGB格式的alpha值
     */
    private static int parseArgbAlpha(String color) {
        // '#80112233' gives '80', which is 128.
        return Integer.parseInt(color.substring(1, 3), 16);
    }

    /**
     * 解析颜色字符串的透明度值
     */
    public static int parseAlpha(String colorString) {
        if (colorString == null || colorString.isEmpty()) {
            Log.w(TAG, "颜色字符串为空，返回默认透明度255");
            return 255;
        }

        String normalizedColor = normalizeHex(colorString);

        try {
            // 解析透明度
            if (isArgb(normalizedColor)) {
                return parseArgbAlpha(normalizedColor);
            } else if (isRgb(normalizedColor)) {
                return 255; // #RRGGBB 默认不透明
            } else if (isShortRgba(normalizedColor)) {
                return parseShortAlpha(normalizedColor);
            } else if (isShortRgb(normalizedColor)) {
                return 255; // #RGB 默认不透明
            } else {
                // Whitespace-only input ends up here, because it trims to just '#'.
                Log.w(TAG, "不支持的颜色格式: " + colorString);
                return 255; // 默认不透明
            }
        } catch (Exception e) {
            Log.e(TAG, "解析颜色透明度失败: " + colorString, e);
            return 255; // 默认值
        }
    }
}

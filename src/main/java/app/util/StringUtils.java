/*
 * Static string, number and date helpers; most of them turn bad input into a default the caller
 * supplies instead of throwing. The parse helpers check for null or empty first, then try the
 * standard Java parser and log through VideoLog when it fails; the Object variants parse the
 * String.valueOf text of the value. The width helpers count a one-byte UTF-8 character as 1 and a
 * three-byte one as 2, and truncation and length share that rule. The short-named methods near the
 * end forward to the longer-named helpers unchanged. A private StringBuilderPool backs
 * acquireBuilder and builderToString, which callers use as a pair.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class StringUtils {

    /**
     * Backs acquireBuilder and builderToString: builders go out through obtain and come back
     * through toStringAndRecycle.
     */
    private static final StringBuilderPool builderPool = new StringBuilderPool();

    /**
     * Null, empty, or anything Integer.parseInt rejects, such as " 12" with a leading space or
     * "3.5", returns defaultNum with a warning.
     */
    public static int parseIntOrDefault(String str, int defaultNum) {
        if (isEmpty(str)) {
            return defaultNum;
        } else {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                VideoLog.warnWithThrowable(e, "failed to parse int [%s], using default value [%s]", str, defaultNum);
                return defaultNum;
            }
        }
    }

    /**
     * Any object goes through String.valueOf, so a Long 7, an Integer 7 and the String "7" all
     * give 7, while a Double 7.0 gives the default because "7.0" is not a valid long.
     */
    public static long parseLongFromObject(Object o, long defaultNum) {
        if (o == null) {
            return defaultNum;
        } else {
            try {
                return Long.parseLong(String.valueOf(o));
            } catch (Exception e) {
                VideoLog.warn("failed to parse long [%s], using default value [%s]", o, defaultNum);
                return defaultNum;
            }
        }
    }

    public static long parseLongOrDefault(String str, long defaultNum) {
        if (isEmpty(str)) {
            return defaultNum;
        } else {
            try {
                return Long.parseLong(str);
            } catch (Exception e) {
                VideoLog.warnWithThrowable(e, "failed to parse long [%s], using default value [%s]", str, defaultNum);
                return defaultNum;
            }
        }
    }

    /**
     * The text is compared case-insensitively with "null", so a null object and a string spelled
     * "NULL" or "Null" both return defaultString.
     */
    public static String stringOrDefault(Object o, String defaultString) {
        String defaultStr = String.valueOf(o);
        if ("null".equalsIgnoreCase(defaultStr)) {
            return defaultString;
        }
        return defaultStr;
    }

    public static String toStringOrEmpty(Object o) {
        return stringOrDefault(o, "");
    }

    /**
     * Hands the builder to the pool's toStringAndRecycle; use it with a builder obtained from
     * acquireBuilder.
     */
    public static String builderToString(StringBuilder builder) {
        return builderPool.toStringAndRecycle(builder);
    }

    /**
     * Counts non-overlapping matches because the search resumes after the whole match: "aaaa" with
     * "aa" counts 2, not 3.
     */
    public static int countOccurrences(String string, String substring) {
        int count = 0;
        int idx = 0;
        while ((idx = string.indexOf(substring, idx)) >= 0) {
            if (idx >= 0) {
                idx += substring.length();
                count++;
            }
        }

        return count;
    }

    /**
     * 毫秒值转时间(1:02:20.8)
     */
    public static String formatDuration(int duration) {
        return formatDurationWithTenths(duration, true);
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and a tenths digit. Hours appear only when
     * non-zero, minutes only when hours or minutes are non-zero, and seconds always have two
     * digits. Example: 3740800 ms gives tenth 8, 3740 s, hour 1, minute 2, second 20, so
     * "1:02:20.8"; 5300 ms gives "05.3" with no minute part.
     */
    public static String formatDurationWithTenths(int duration, boolean isWithTenths) {
        int toTenth = (duration % 1000) / 100;
        duration = duration / 1000;                             //秒
        int hour = duration / 60 / 60;
        int minute = duration / 60 - hour * 60;
        int second = duration - hour * 3600 - minute * 60;
        String sHour = "";
        if (hour != 0) {
            sHour = hour + ":";
        }
        String sMinute = sHour;
        if (minute != 0 || hour != 0) {
            sMinute = minute <= 9 ? "0" : "";
            sMinute = sHour + sMinute + minute + ":";
        }
        String sSecond = "";
        if (second != 0) {
            sSecond = second > 9 ? "" : "0";
            sSecond = sMinute + sSecond + second + "";
        } else {
            sSecond = sMinute + "00";
        }

        String result = isWithTenths ? (sSecond + "." + toTenth) : (sSecond);
        return result;
    }

    public static String toStringSafe(Object value) {
        // Unlike toStringOrEmpty, a non-null object whose text is "null" is returned as is.
        return value == null ? "" : value.toString();
    }

    public static String utf8String(byte[] bytes, String defaultValue) {
        // A null array returns defaultValue; an exception while decoding is logged and also
        // returns defaultValue.
        try {
            if (bytes == null) {
                return defaultValue;
            }
            // skip a leading UTF-8 byte order mark
            int pos = 0;
            if (bytes.length >= 3) {
                if ((bytes[0] & 0xFF) == 0xEF
                        && (bytes[1] & 0xFF) == 0xBB
                        && (bytes[2] & 0xFF) == 0xBF) {
                    pos = 3;
                }
            }
            // With the mark present, decoding starts at offset 3 and covers length - 3 bytes;
            // otherwise the whole array is decoded.
            return new String(bytes, pos, bytes.length - pos, "UTF-8");
        } catch (Exception e) {
            VideoLog.errorWithThrowable(e, "Failed to get utf8String");
        }

        return defaultValue;
    }

    public static StringBuilder acquireBuilder(int maxCapacity) {
        return builderPool.obtain(maxCapacity);
    }

    public static String removeNonWordChars(String str) {
        // Keeps only CJK ideographs from U+4E00 to U+9FA5, ASCII letters, digits and underscore;
        // spaces, punctuation and everything else are removed. The pattern is compiled on every
        // call, and a null str throws from matcher.
        Pattern pattern = Pattern.compile("[^[\\u4e00-\\u9fa5a-zA-Z0-9_]]");
        return pattern.matcher(str).replaceAll("");
    }

    public static String removeNonAlphanumeric(String str) {
        // Example: "a-b 1!" becomes "ab1".
        Pattern pattern = Pattern.compile("[^[a-zA-Z0-9]]");
        return pattern.matcher(str).replaceAll("");
    }

    /**
     * 日期转换为相应格式字符串
     *
     * @param date   日期
     * @param format 日期格式参数
     * @return 返回相应格式的字符串
     */
    public static String formatDate(Date date, String format) {
        // A null date, or a format that SimpleDateFormat rejects, gives an empty string;
        // formatting uses the device's default locale.
        try {
            if (date == null) {
                return "";
            } else {
                return new SimpleDateFormat(format, Locale.getDefault()).format(date);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null string or an encoding failure gives an empty array rather than null, so callers can
     * read length without a null check.
     */
    public static byte[] getUtf8Bytes(String str) {
        if ((str != null)) {
            try {
                return str.getBytes("UTF-8");
            } catch (Exception ex) {
                VideoLog.warnWithThrowable(ex, "Failed to getBytes: " + str);
            }
        }

        return new byte[0];
    }

    public static String formatCoins(int coinNum) {
        // Treats 100 coins as one yuan, so 250 gives "250金币(2.50元)".
        float money = coinNum / 100.0F;
        StringBuilder dynFeedIntro = new StringBuilder();
        dynFeedIntro.append(String.format("%d金币(%.2f元)", coinNum, money));
        return dynFeedIntro.toString();
    }

    //按照字节宽度截断
    public static String truncateByByteWidth(int maxWidth, String str) {
        // Appends characters while the running width stays within maxWidth and returns the prefix
        // before the first character that would exceed it. Example: maxWidth 3 with "ab中c" counts
        // a=1, b=2, 中=4 > 3, so "ab" is returned.
        int charWidth = 0;
        String workStr = "";
        for (int i = 0; i < str.length(); i++) {
            char next = str.charAt(i);
            String currentStr = String.valueOf(next);
            int currentLen = 0;
            try {
                currentLen = currentStr.getBytes("utf-8").length;

                if (currentLen == 1) {
                    charWidth++;
                } else if (currentLen == 3) {
                    charWidth += 2;
                }

                if (charWidth > maxWidth) {
                    return workStr;
                }

                workStr += currentStr;
            } catch (UnsupportedEncodingException e) {
                return workStr;
            }
        }
        return workStr;
    }

    /**
     * Same width rule as truncateByByteWidth, applied one char at a time: "ab中" measures 4.
     */
    public static int byteWidth(String str) {
        int charWidth = 0;
        for (int i = 0; i < str.length(); i++) {
            char next = str.charAt(i);
            String currentStr = String.valueOf(next);
            int currentLen = 0;
            try {
                currentLen = currentStr.getBytes("utf-8").length;

                if (currentLen == 1) {
                    charWidth++;
                } else if (currentLen == 3) {
                    charWidth += 2;
                }
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
        }

        return charWidth;
    }

    /**
     * Divides by 1024 until fewer than 1024 units remain, counting steps to pick B, KB, MB or GB.
     * The digit after the point is the first digit of the last remainder when that remainder has
     * three digits or more, otherwise 0. Example: 1536 gives remainder 512 and size 1, so "1.5KB";
     * 2048 gives "2.0KB"; 500 stays "500B".
     */
    public static String formatFileSize(int size) {
        long filesize = size;
        StringBuilder strSize = new StringBuilder();
        int index = 0;
        while (true) {
            filesize = size % 1024;
            size = size / 1024;
            if (size > 0) {
                index++;
            }
            if (size / 1024 <= 0) {
                break;
            }
        }
        String strLen = filesize + "";
        String substring = "";

        if (strLen.length() < 3) {
            substring = "0";
        } else {
            substring = strLen.substring(0, 1);
        }

        strSize.append(".");
        strSize.insert(0, size);
        strSize.insert(strSize.lastIndexOf(".") + 1, substring);
        switch (index) {
            case 1:
                strSize.append("KB");
                break;
            case 2:
                strSize.append("MB");
                break;
            case 3:
                strSize.append("GB");
                break;
            case 0:
                strSize.delete(0, strSize.length());
                strSize.append(filesize + "B");
                break;
            default:
                strSize.delete(0, strSize.length());
                strSize.append("unkown");
                break;
        }
        return strSize.toString();
    }

    public static String truncateString(String str, int maxLen) {
        // Cuts to the first maxLen chars only when the string is longer; null and empty come back
        // unchanged. maxLen must not be negative for a non-empty string, or substring throws.
        if (!isEmpty(str) && str.length() > maxLen) {
            return str.substring(0, maxLen);
        }
        return str;
    }

    /**
     * Thresholds are strict and each step divides with integer truncation: 1000 stays "1000", 1001
     * gives "1k", 15000 gives "1w" in ten-thousands, and 2500000 gives "2m".
     */
    public static String formatCountShort(int like_count) {
        String result = null;
        if (like_count > 1000000000) {
            result = like_count / 1000000000 + "g";
        } else if (like_count > 1000000) {
            result = like_count / 1000000 + "m";
        } else if (like_count > 10000) {
            result = like_count / 10000 + "w";
        } else if (like_count > 1000) {
            result = like_count / 1000 + "k";
        } else {
            result = String.valueOf(like_count);
        }

        return result;
    }

    /**
     * Above 10000 it shows whole ten-thousands with 万, truncated: 25999 gives "2万", while exactly
     * 10000 stays "10000".
     */
    public static String formatWan(int iValue) {
        String result = "0";

        if (iValue > 10000) {
            result = String.valueOf(iValue/10000) + "万";
        } else {
            result = String.valueOf(iValue);
        }

        return result;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    public static boolean isNotEmpty(CharSequence charSequence) {
        return charSequence != null && charSequence.length() > 0;
    }

    public static boolean isNotEmptyCollection(Collection collection) {
        return (collection != null && !collection.isEmpty());
    }

    public static boolean hasBytes(byte[] array) {
        return (array != null && array.length > 0);
    }

    /**
     * 判断两个日期是不是同一天
     */
    public static boolean isSameDay(final Date date1, final Date date2) {
        // Null on either side logs and returns false. Both dates are read through calendars in the
        // device's default time zone, so whether two instants share a day depends on that zone.
        if (date1 == null || date2 == null) {
            VideoLog.warn(" date is invalid date1 = %s date2 = %s", date1, date2);
            return false;
        }
        final Calendar millis1 = Calendar.getInstance();
        final Calendar millis2 = Calendar.getInstance();
        millis1.setTime(date1);
        millis2.setTime(date2);
        return millis1.get(Calendar.YEAR) == millis2.get(Calendar.YEAR)
                && millis1.get(Calendar.MONTH) == millis2.get(Calendar.MONTH)
                && millis1.get(Calendar.DATE) == millis2.get(Calendar.DATE);
    }

    public static boolean isSameMonth(final Date date1, final Date date2) {
        // Compares year and month only, with the same null handling as isSameDay.
        if (date1 == null || date2 == null) {
            VideoLog.warn(" date is invalid date1 = %s date2 = %s", date1, date2);
            return false;
        }
        final Calendar millis1 = Calendar.getInstance();
        final Calendar millis2 = Calendar.getInstance();
        millis1.setTime(date1);
        millis2.setTime(date2);
        return millis1.get(Calendar.YEAR) == millis2.get(Calendar.YEAR)
                && millis1.get(Calendar.MONTH) == millis2.get(Calendar.MONTH);
    }

    /**
     * Only a positive Integer or Long, the exact lowercase string "true", or Boolean true count as
     * true; "TRUE", a Short or a Double 1.0 give false.
     */
    public static boolean isTruthy(Object object) {
        if (object instanceof Integer) {
            return ((int) object > 0);
        } else if (object instanceof Long) {
            return ((long) object > 0);
        } else if (object instanceof String) {
            String str = (String) object;

            if (isEmpty(str)) {
                return false;
            }

            return str.equals("true");

        } else if (object instanceof Boolean) {
            return (boolean) object;
        } else {
            return false;
        }
    }

    public static double parseDoubleFromObject(Object o, double defaultNum) {
        // Accepts anything Double.parseDouble reads from the object's text, so an Integer 3 gives
        // 3.0.
        if (o == null) {
            return defaultNum;
        } else {
            try {
                return Double.parseDouble(String.valueOf(o));
            } catch (Exception e) {
                VideoLog.warn("failed to parse double [%s], using default value [%s]", o, defaultNum);
                return defaultNum;
            }
        }
    }

    // format 00:00:00 or 00:00
    public static String formatClock(int timeInSeconds) {
        return formatClockWithOption(timeInSeconds, false);
    }

    // format 00:00:00 or 00:00
    public static String formatClockWithOption(int timeInSeconds, boolean hasHour) {
        // Negative input gives an empty string. Without hasHour, the hour part appears only when
        // hours > 0: 3725 gives "01:02:05" and 125 gives "02:05"; with hasHour, 125 gives
        // "00:02:05".
        if (timeInSeconds < 0) return "";
        String clockString = "";
        int hours = timeInSeconds / 3600;
        int remainder = timeInSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        String displayHours = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
        String displayMinutes = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        String displaySeconds = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        StringBuilder builder = new StringBuilder();

        if (hasHour) {
            builder.append(displayHours).append(":");
            builder.append(displayMinutes).append(":");
            builder.append(displaySeconds);
        } else {

            if (hours > 0) {
                builder.append(displayHours).append(":");
            }
            builder.append(displayMinutes).append(":");
            builder.append(displaySeconds);

        }
        return builder.toString();
    }

    public static float parseFloatOrDefault(String str, float defaultNum) {
        if (isEmpty(str)) {
            return defaultNum;
        } else {
            try {
                return Float.parseFloat(str);
            } catch (Exception e) {
                VideoLog.warnWithThrowable(e, "failed to parse float [%s], using default value [%s]", str, defaultNum);
                return defaultNum;
            }
        }
    }

    public static int parseIntFromObject(Object o, int defaultNum) {
        // A Long 5 gives 5, but text beyond int range or "5.0" gives the default.
        if (o == null) {
            return defaultNum;
        } else {
            try {
                return Integer.parseInt(String.valueOf(o));
            } catch (Exception e) {
                VideoLog.warn("failed to parse int Object [%s], using default value [%s]", o, defaultNum);
                return defaultNum;
            }
        }
    }

    public static int parseIntOrMinusOne(String str) {
        // With -1 as the fallback, a failed parse and a literal "-1" return the same value.
        return parseIntOrDefault(str, -1);
    }

    public static long parseLong(String str, long defaultNum) {
        return parseLongOrDefault(str, defaultNum);
    }

    public static int parseInt(String str, int defaultNum) {
        return parseIntOrDefault(str, defaultNum);
    }

    public static long toLong(Object o, long defaultNum) {
        return parseLongFromObject(o, defaultNum);
    }

    public static float toFloat(String str, float defaultNum) {
        return parseFloatOrDefault(str, defaultNum);
    }

    public static int intOrDefault(Integer value, int defaultNum) {
        // Unboxes, with null giving defaultNum instead of a NullPointerException.
        return value == null ? defaultNum : value;
    }

    public static String asString(Object o) {
        return toStringOrEmpty(o);
    }

    public static boolean hasText(CharSequence charSequence) {
        return isNotEmpty(charSequence);
    }

    public static boolean isNotEmpty(Collection collection) {
        return isNotEmptyCollection(collection);
    }

    public static boolean hasItems(Collection collection) {
        return isNotEmptyCollection(collection);
    }

    /**
     * A server status of 0 means the request succeeded.
     */
    public static boolean isSuccess(int status) {
        return status == 0;
    }

    public static int getDisplayLength(String str) {
        // Uses the byteWidth rule, not String.length: "ab中" has length 3 but a display length of
        // 4.
        return byteWidth(str);
    }

    public static String truncate(int maxWidth, String str) {
        return truncateByByteWidth(maxWidth, str);
    }

    /**
     * Drops line breaks and tabs, which a single-line name or title cannot show.
     */
    public static String clean(String str) {
        // Only carriage returns, newlines and tabs are removed; spaces and other whitespace stay,
        // so "a\r\nb c" becomes "ab c".
        return str == null ? "" : str.replaceAll("[\\r\\n\\t]", "");
    }

    /**
     * Keeps at most maxChars characters and marks a cut with "...".
     */
    public static String ellipsize(String str, int maxChars) {
        // The "..." is added after the cut, so the result can be maxChars + 3 characters long; a
        // null str comes back as null.
        if (str == null || str.length() <= maxChars) {
            return str;
        }
        return str.substring(0, maxChars) + "...";
    }
}

/*
 * Formats and classifies times for display. It reads current date parts from the system clock,
 * formats durations as unit strings or clock-style text, and formats chat timestamps with a
 * pattern chosen by AppConfig.languageIndex and by whether the time falls today or yesterday.
 * todayRange and yesterdayRange build millisecond bounds for the local day, and isToday and
 * isYesterday test against them with exclusive ends. formatTimestamp treats 10-digit values as
 * seconds and converts them with normalizeMillis, and most of the remaining methods delegate to
 * these helpers.
 */
package app.util;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

import range.TimeRange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {

    public static int currentHour() {
        // HH is the 24-hour hour of the default time zone, so a successful parse gives 0 to 23.
        String nowDate = new SimpleDateFormat("HH").format(new java.sql.Timestamp(System.currentTimeMillis()));
        return StringUtils.parseIntOrMinusOne(nowDate);
    }

    public static String formatDuration(long duration) {
        // The value is whole seconds of duration/1000. Above 60 it is divided by 60 and shown with
        // R.string.Qa, and above 3600 it is divided by 3600 with R.string.Pa. Otherwise it is kept
        // with R.string.Ra. For example, 90000 gives 90, then 90/60 = 1 in Qa, while exactly 60
        // stays in Ra.
        int milliseconds = (int) (duration / 1000);
        int time = milliseconds;
        int unit = R.string.Ra;
        if (milliseconds > 60) {
            time = milliseconds / 60;
            unit = R.string.Qa;
            if (milliseconds > 3600) {
                time = milliseconds / 3600;
                unit = R.string.Pa;
            }
        } else if (milliseconds < 0) {
            // A negative duration is shown as 0 in the R.string.Ra unit.
            time = 0;
        }

        String s = "";
        String unitString = LoverApplication.getInstance().getString(unit);
        // For languageIndex 3 an "s" is appended when the count is above 1. For example, 2 becomes
        // "2" + unit + "s", while 1 gets no suffix.
        if (AppConfig.languageIndex == 3 && time > 1) {
            s = "s";
        }
        return time + unitString + s;
    }

    public static String currentMonth() {
        return new SimpleDateFormat("yyyyMM").format(new java.sql.Timestamp(System.currentTimeMillis()));
    }

    public static String formatChatTime(Date date) {
        long time = date.getTime();
        String pattern;
        // Indexes 1 and 2 use the Chinese day-part patterns, and every other index uses the
        // English patterns.
        if (AppConfig.languageIndex == 1 || AppConfig.languageIndex == 2) {
            if (isToday(time)) {
                //当天显示格式
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // The hour buckets are 0–6 凌晨, 7–11 上午, 12–17 下午 and 18–23 晚上. The pattern prints
                // the 12-hour hh, so 15:30 becomes 下午 03:30.
                if (hour > 17) {
                    pattern = "晚上 hh:mm";
                } else if (hour >= 0 && hour <= 6) {
                    pattern = "凌晨 hh:mm";
                } else if (hour > 11 && hour <= 17) {
                    pattern = "下午 hh:mm";
                } else {
                    pattern = "上午 hh:mm";
                }
            } else if (isYesterday(time)) {
                // Yesterday and older dates switch to the 24-hour HH.
                pattern = "昨天 HH:mm";
            } else {
                pattern = "M月d日 HH:mm";
            }
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } else {
            //当天显示格式
            if (isToday(time)) {
                // A time today prints like 03:30 PM, and any other day prints day/month, such as
                // 5/3 14:20.
                pattern = "hh:mm a";
            } else {
                pattern = "d/M HH:mm";
            }
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        }
    }

    public static String currentDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new java.sql.Timestamp(System.currentTimeMillis()));
    }

    public static TimeRange todayRange() {
        // The start and end come from separate Calendar instances in the default time zone. The
        // start is local midnight and the end is 23:59:59.999.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        long startTimestamp = startCalendar.getTime().getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        long endTimestamp = endCalendar.getTime().getTime();

        TimeRange pair = new TimeRange();
        pair.setStart(startTimestamp);
        pair.setEnd(endTimestamp);
        return pair;
    }

    public static TimeRange yesterdayRange() {
        Calendar startCalendar = Calendar.getInstance();
        // A day is subtracted before the time fields are set, so Calendar handles month and year
        // rollover. For example, the 1st gives the last day of the previous month.
        startCalendar.add(Calendar.DAY_OF_MONTH, -1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        long startTimestamp = startCalendar.getTime().getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        long endTimestamp = endCalendar.getTime().getTime();

        TimeRange pair = new TimeRange();
        pair.setStart(startTimestamp);
        pair.setEnd(endTimestamp);
        return pair;
    }

    public static boolean isWithinTwoMinutes(long timestamp1, long timestamp2) {
        long difference = timestamp2 - timestamp1;
        if (difference < 0) {
            difference = -difference;
        }
        // The check works in either order and is strictly under 120000 ms, so a gap of exactly two
        // minutes is not within.
        boolean withinTwoMinutes = difference < 1000 * 60 * 2;
        return withinTwoMinutes;
    }

    public static boolean isToday(long time) {
        TimeRange pair = todayRange();
        // The comparisons are strict, so exactly midnight and 23:59:59.999 both count as not
        // today.
        return time > pair.getStart() && time < pair.getEnd();
    }

    public static boolean isYesterday(long time) {
        TimeRange pair = yesterdayRange();
        return time > pair.getStart() && time < pair.getEnd();
    }

    public static String formatDateTime(long timestamp) {
        String format = "yyyy-MM-dd HH:mm:ss";
        return formatTimestamp(timestamp, format);
    }

    public static String formatTimestamp(long timestamp, String format) {
        int count = String.valueOf(timestamp).length();
        // Only 10-digit values are treated as seconds, so 1000000000 becomes 1000000000000 ms.
        // Values of any other length are used as milliseconds.
        if (count == 10) {
            timestamp = normalizeMillis(timestamp);
        }
        return new SimpleDateFormat(format).format(new java.sql.Timestamp(timestamp));
    }

    public static String formatDateMinute(long timestamp) {
        String format = "yyyy-MM-dd HH:mm";
        return formatTimestamp(timestamp, format);
    }

    public static String formatSeconds(long seconds) {
        String result;
        long minutes = seconds / 60;

        long hours = 0;
        // Hours are split out only when the minutes exceed 60. For example, 3600 seconds gives 60
        // minutes, no hours, and so 60分00秒.
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        long secondsOfMinute = seconds % 60;

        if (hours > 0) {
            if (hours >= 10) {
                result = String.format("%02d小时%02d分", hours, minutes);
            } else {
                result = String.format("%01d小时%02d分", hours, minutes);
            }
        } else if (minutes > 0 ) {
            if (minutes >= 10) {
                result = String.format("%02d分%02d秒", minutes, secondsOfMinute);
            } else {
                result = String.format("%01d分%02d秒", minutes, secondsOfMinute);
            }
        } else {
            // Under a minute the whole seconds value is printed, so 45 gives 45秒.
            if (seconds > 10) {
                result = String.format("%02d秒", seconds);
            } else {
                result = String.format("%01d秒", seconds);
            }
        }

        return result;
    }

    public static String formatMinutesSeconds(int seconds) {
        String hms;
        int minutes = seconds / 60;

        int hours = 0;
        // When there are hours the output is hours:minutes and the seconds are dropped. For
        // example, 3725 gives 62 minutes, so hours 1, minutes 2 and "01:02".
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        int secondsOfMinute = seconds % 60;

        if (hours > 0) {
            hms = String.format("%02d:%02d", hours, minutes);
        } else {
            hms = String.format("%02d:%02d", minutes, secondsOfMinute);
        }

        return hms;
    }

    public static String formatMillis(long millisecondDuration) {
        // The cast binds before the division, so the long is narrowed to int first and then
        // divided by 1000.
        int duration = (int) millisecondDuration / 1000;
        String hms;
        int minutes = duration / 60;

        int hours = 0;
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        int seconds = duration % 60;

        // For example, 3725000 ms gives 3725 s, which prints as 01:02:05.
        if (hours > 0) {
            hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            hms = String.format("%02d:%02d", minutes, seconds);
        }

        return hms;
    }

    public static String formatDurationHms(int duration) {
        String hms;
        int minutes = duration / 60;

        int hours = 0;
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        int seconds = duration % 60;

        if (hours > 0) {
            // Ten or more hours print two digits, and fewer print one, so 3725 gives 1:02:05.
            if (hours >= 10) {
                hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                hms = String.format("%01d:%02d:%02d", hours, minutes, seconds);
            }
        } else {
            hms = String.format("%02d:%02d", minutes, seconds);
        }

        return hms;
    }

    public static long normalizeMillis(long timestamp) {
        try {
            // A value that is non-positive, or not earlier than now, is replaced by the current
            // time.
            if (timestamp <= 0 || timestamp >= System.currentTimeMillis()) {
                return System.currentTimeMillis();
            }

            // 毫秒级时间戳应该是13位数字
            String currentTimeMillisStr = String.valueOf(timestamp);
            // Only a 10-digit value is scaled by 1000. Any other length also returns the current
            // time, so a 13-digit millisecond value passed here is replaced by now.
            if (currentTimeMillisStr == null || currentTimeMillisStr.length() != 10) {
                return System.currentTimeMillis();
            } else {
                timestamp = timestamp * 1000;
                return timestamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /** A call's length in seconds as the chat shows it, e.g. 75 gives "01:15". */
    public static String formatCallDuration(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    public static String formatVideoDuration(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    public static String formatDate(java.util.Date date) {
        return formatDateTime(date.getTime());
    }

    /** Two messages this close (under two minutes) share one time label. */
    public static boolean isWithinInterval(Long time1, Long time2) {
        // A null on either side counts as not within.
        return time1 != null && time2 != null && isWithinTwoMinutes(time1, time2);
    }

    public static boolean isCloseInTime(Long time1, Long time2) {
        return isWithinInterval(time1, time2);
    }
}

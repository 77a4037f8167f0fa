package app.util;

import java.util.Calendar;

/**
 * Time rules for calls by users under age: on Friday, Saturday and Sunday ("alternate" days)
 * calls are allowed from 20:00 to 21:00; on the other days not at all.
 */
public class CallStateChecker {

    public static boolean isAlternateSchedule() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    public static boolean isAllowedOnRegularSchedule() {
        return false;
    }

    public static boolean isAllowedOnAlternateSchedule() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 20;
    }
}

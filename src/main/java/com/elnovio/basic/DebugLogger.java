/*
 * Gates analytics calls on LoverApplication.analyticsEnabled and returns at once when it is false.
 * recordEvent hands an event with no parameters to logEvent, whose body is empty. recordField
 * turns its value into text with String.valueOf before putting it in a one-entry map, so a null
 * value becomes "null".
 */
package com.elnovio.basic;

import java.util.HashMap;

public abstract class DebugLogger {
    public static void logEvent(String eventId) {
    } // logEvent

    public static void recordField(String activityName, String key, Object value) {
        LoverApplication.getInstance();
        if (!LoverApplication.analyticsEnabled) {
            return;
        } // end of if

        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put(key, String.valueOf(value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // end of recordField()

    public static void recordEvent(String eventId, HashMap params) {
        LoverApplication.getInstance();
        if (!LoverApplication.analyticsEnabled) {
            return;
        } // end of if

        try {
            // A null map and an empty map both count as no parameters.
            if ((params == null) || (params.size() <= 0)) {
                logEvent(eventId);
                return;
            } // end of if
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    } // end of recordEvent()
}

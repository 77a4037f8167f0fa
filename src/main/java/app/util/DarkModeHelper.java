/*
 * Converts the dark-mode setting between its stored string and an int code (0 light, 1 dark, 2
 * default), and reads or writes it in PrefsStore under one key through those two converters.
 */
package app.util;

public abstract class DarkModeHelper {

    public static int parseDarkMode(String value) {
        // Any other string, including "default", maps to 2, and a null value throws
        // NullPointerException, as any string switch does.
        switch (value) {
            case "light":
                return 0;
            case "dark":
                return 1;
            case "default":
            default:
                return 2;
        }
    }

    public static String formatDarkMode(int mode) {
        switch (mode) {
            case 0:
                return "light";
            case 1:
                return "dark";
            default:
                return "default";
        }
    }

    public static int getDarkMode() {
        return parseDarkMode(PrefsStore.getString("dark_mode_setting", "default"));
    }

    public static void setDarkMode(int mode) {
        PrefsStore.putString("dark_mode_setting", formatDarkMode(mode));
    }

    public static int getMode() {
        return getDarkMode();
    }
}

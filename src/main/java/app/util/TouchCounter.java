package app.util;

/**
 * The most touch points seen at once on the login screen.
 */
public class TouchCounter {

    public static int maxTouch;

    public static void updateMaxTouch(int count) {
        if (count > maxTouch) {
            maxTouch = count;
        }
    }
}

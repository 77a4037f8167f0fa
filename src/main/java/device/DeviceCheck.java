package device;

import android.content.Context;
import android.provider.Settings;

/**
 * Checks whether this device can keep a screen share going from the background: the share's
 * controls are overlay windows, so that needs the overlay permission.
 */
public class DeviceCheck {

    public static boolean check(Context context) {
        return Settings.canDrawOverlays(context);
    }
}

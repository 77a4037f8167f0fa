package app.util;

import android.content.Intent;

import com.elnovio.basic.LoverApplication;

/**
 * Sends an app-internal broadcast (limited to this package).
 */
public class BroadcastUtils {

    public static void send(Intent intent) {
        intent.setPackage(LoverApplication.getInstance().getPackageName());
        LoverApplication.getInstance().sendBroadcast(intent);
    }
}

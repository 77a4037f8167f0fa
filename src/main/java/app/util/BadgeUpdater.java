package app.util;

import android.content.Context;
import android.content.Intent;

/**
 * The launcher's unread badge: sends the count in the broadcast that badge-aware launchers read.
 */
public class BadgeUpdater {

    public static void update(int count, Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.elnovio.lover.SplashActivity");
        context.sendBroadcast(intent);
    }
}

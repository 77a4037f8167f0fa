/*
 * Checks whether the app may post notifications and, when it may not, shows a dialog that opens
 * the app's notification settings. Notifications count as enabled only when the compat check and a
 * reflective query of the system notification service both say so. The prompt is throttled by a
 * shown-count and a last-shown time kept through ImDbOpera, read before the dialog and written
 * right after it.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.core.app.NotificationManagerCompat;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;

import java.lang.reflect.Method;

public abstract class NotificationHelper {
    public static boolean isNotificationEnabled(Context context) {
        // A false here is final; only a true result is checked a second time.
        boolean result = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (!result) {
            return result;
        }
        //再通过反射向系统通知服务确认
        return areNotificationsEnabledReflect(context);
    }

    /** Asks to turn notifications on when they are off (at most every 10 hours, 10 times). */
    public static void checkPermission(Activity activity) {
        promptNotificationSettings(activity);
    }

    /**
     * Does nothing when notifications are on, when the stored count is above 10, or when less than
     * 10 hours have passed since the last prompt.
     */
    public static void promptNotificationSettings(final Context context) {
        boolean isNotificationEnable = NotificationHelper.isNotificationEnabled(context);
        //没打开通知，才提示
        if (!isNotificationEnable) {
            int times = ImDbOpera.getInstance().getNotificationTimes();
            // The count is checked before it is bumped, so a stored count of 10 still lets one
            // more prompt through.
            if (times <= 10) {
                //必须间隔10小时后才继续引导
                long ss = ImDbOpera.getInstance().getNotificationTime();
                long cc = System.currentTimeMillis() - ss;
                // 10 * 60 * 60 * 1000 is 36,000,000 ms, well inside int range.
                if (cc < 10 * 60 * 60 * 1000) {
                    return;
                }
                DialogHelper.showNeutralDialog(context,
                        context.getString(R.string.notification_prompt_title),
                        context.getString(R.string.notification_prompt_message),
                        context.getString(R.string.notification_prompt_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // startActivity is guarded because a device may have no activity
                                // for this settings action.
                                try {
                                    Intent i = new Intent();
                                    i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                                    context.startActivity(i);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                // Count and time are written as soon as the dialog is shown, whatever the user
                // then taps.
                ImDbOpera.getInstance().updateNotificationTimes(times + 1);
                ImDbOpera.getInstance().updateNotificationTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Calls the hidden getService and areNotificationsEnabledForPackage(pkg, uid) methods. Any
     * failure, including a null result failing to unbox, returns true, so the compat answer that
     * let control reach here stands.
     */
    private static boolean areNotificationsEnabledReflect(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object service = getServiceMethod.invoke(notificationManager);
            Method enabledMethod = service.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            enabledMethod.setAccessible(true);
            return (Boolean) enabledMethod.invoke(service, pkg, uid);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Opens the same settings screen directly, with no enabled check and no throttling.
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent i = new Intent();
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

package common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a screen (or the app) is what the user sees now.
 */
public class ActivityForegroundChecker {

    /**
     * For an activity: it is resumed and has the window focus or is the top task's activity. For
     * another context: the app's process is in the foreground.
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            if (activity.hasWindowFocus()) {
                return true;
            }
            ActivityManager taskAm = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (taskAm == null) {
                return false;
            }
            List<ActivityManager.RunningTaskInfo> tasks = taskAm.getRunningTasks(1);
            return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && tasks.get(0).topActivity.equals(activity.getComponentName());
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}

/*
 * Finds the current process's name by trying four sources in turn and keeping the first non-empty
 * answer in a static field, so later calls return it at once. The sources run from the API 28
 * platform call, through reflection on ActivityThread and reading /proc/self/cmdline, to scanning
 * running processes by pid. An empty or null final result doesn't stop the lookup, so the next
 * call tries again.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class ProcessNameUtils {
    /**
     * Cache filled by getProcessName; it stays empty until some source succeeds.
     */
    private static String processName;

    public static String getProcessName(Context context) {
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }
        // 方案1。优先从Application.getProcessName()api获取。缺点只有从android P才有。
        processName = getProcessNameApi28();
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }

        // 方案2。通过ActivityThread的静态方法currentProcessName()获取. 缺点：Android没有提供接口，需要反射
        processName = getCurrentProcessNameReflect();
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }

        // 方案3。从/proc/self/cmdline读取进程名。
        processName = getProcessNameFromProc();
        if (!StringUtils.isEmpty(processName)) {
            return processName;
        }

        // 方案4。通过进程pid从对所有进程轮询获取。
        processName = getProcessNameFromActivityManager(context);
        // The last source's answer is stored and returned even when it is null.
        return processName;
    }

    /**
     * Returns null for a null context, a missing service or list, or when no entry has this pid.
     */
    public static String getProcessNameFromActivityManager(Context context) {
        if (context == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    public static String getCurrentProcessNameReflect() {
        try {
            // Loads the class without initializing it, through the loader that loaded Application.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread",
                    false, Application.class.getClassLoader());
            Method method = activityThreadClass.getDeclaredMethod("currentProcessName",
                    new Class<?>[0]);
            method.setAccessible(true);
            Object resObj = method.invoke(null, new Object[0]);
            if (resObj instanceof String) {
                return (String) resObj;
            }
        } catch (Throwable th) {
            // Throwable is caught so that any reflection error, not only exceptions, just yields
            // null.
            th.printStackTrace();
        }
        return null;
    }


    public static String getProcessNameApi28() {
        // Application.getProcessName exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getProcessNameFromProc() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Stops at the first zero byte, at end of stream, or after 256 bytes. Because cmdline
            // separates arguments with zero bytes, only the first argument is kept, and a longer
            // name is cut to 256 bytes.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                // Bytes are decoded as UTF-8; an empty read falls through to null.
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}

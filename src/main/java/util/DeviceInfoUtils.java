package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts for call statistics: total memory in whole GiB and the CPU's name.
 */
public final class DeviceInfoUtils {
    /** Total RAM in GiB, rounded up (a 7.6 GiB phone reports 8); 0 when unknown. */
    public static int getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return 0;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long gib = 1024L * 1024 * 1024;
        return (int) ((info.totalMem + gib - 1) / gib);
    }

    /** The "Hardware" (or "model name") line of /proc/cpuinfo, else the board's SoC name. */
    public static String getCpuName() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignored) {
            // fall through to the build facts
        }
        return Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : Build.HARDWARE;
    }
}

package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Screen and device facts read once by init(Context) (sizes in pixels), and the few device actions
 * of the update flow: version checks, the app market, installing a downloaded APK.
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    /** The shorter side of the screen. */
    public static int width;
    /** The longer side of the screen. */
    public static int height;
    /** The longer side, the bound a video is scaled into. */
    public static int screenSize;
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int apiLevel = Build.VERSION.SDK_INT;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        width = Math.min(screenWidth, screenHeight);
        height = Math.max(screenWidth, screenHeight);
        screenSize = height;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /** The part of the screen bottom that the navigation bar covers. */
    public static int getBottomInset(Activity activity) {
        return getNavigationBarHeight(activity);
    }

    public static int getKeyboardHeight(Activity activity) {
        return getNavigationBarHeight(activity);
    }

    /** The store channel from the manifest meta-data "CHANNEL" (e.g. "oppo"), "" without one. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** A server version above the installed one. */
    public static boolean isUpgradeAvailable(Context context, int version) {
        return version > getVersionCode(context);
    }

    /** A version above the one the user chose to skip. */
    public static boolean isNewerVersion(int skippedVersion, int version) {
        return version > skippedVersion;
    }

    /** Opens the app's page in a store app (marketPackage, or any store when null). */
    public static void openAppMarket(Context context, String appPackage, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        if (marketPackage != null) {
            intent.setPackage(marketPackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(appPackage);
        }
    }

    public static void installApk(Activity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderUtils.getUriForFile(activity, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(apk.getName());
        }
    }
}

package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class AppMarketUtils {
    /**
     * Created on the first getInstance call and then returned for every later call.
     */
    private static AppMarketUtils instance;

    /**
     * Compares the brand against uppercase literals, so callers must uppercase it first. Unmatched
     * brands give the empty string, never null. Several brands share a store: HUAWEI and HONOR,
     * OPPO and ONEPLUS, and SONY and GOOGLE each map to the same package. Example: Build.BRAND
     * "Xiaomi", uppercased to "XIAOMI", gives com.xiaomi.market.
     */
    private String marketPackageFor(String brand) {
        String marketPackageName = "";
        if ("HUAWEI".equals(brand)) {
            marketPackageName = "com.huawei.appmarket";
        } else if ("OPPO".equals(brand)) {
            marketPackageName = "com.oppo.market";
        } else if ("VIVO".equals(brand)) {
            marketPackageName = "com.bbk.appstore";
        } else if ("XIAOMI".equals(brand)) {
            marketPackageName = "com.xiaomi.market";
        } else if ("LENOVO".equals(brand)) {
            marketPackageName = "com.lenovo.leos.appstore";
        } else if ("360".equals(brand)) {
            marketPackageName = "com.qihoo.appstore";
        } else if ("MEIZU".equals(brand)) {
            marketPackageName = "com.meizu.mstore";
        } else if ("HONOR".equals(brand)) {
            marketPackageName = "com.huawei.appmarket";
        } else if ("XIAOLAJIAO".equals(brand)) {
            marketPackageName = "com.zhuoyi.market";
        } else if ("ZTE".equals(brand)) {
            marketPackageName = "zte.com.market";
        } else if ("NUBIA".equals(brand)) {
            marketPackageName = "com.nubia.neostore";
        } else if ("ONEPLUS".equals(brand)) {
            marketPackageName = "com.oppo.market";
        } else if ("MEITU".equals(brand)) {
            marketPackageName = "com.android.mobile.appstore";
        } else if ("SONY".equals(brand)) {
            marketPackageName = "com.android.vending";
        }else if("GOOGLE".equals(brand)){
            marketPackageName = "com.android.vending";
        }
        return marketPackageName;
    }

    private String getBrand() {
        return Build.BRAND;
    }

    public static AppMarketUtils getInstance() {
        if (instance == null) {
            instance = new AppMarketUtils();
        }
        return instance;
    }

    private boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(packageName, context);
    }

    /**
     * An empty name returns false without querying the PackageManager. For an absent package
     * getPackageInfo throws NameNotFoundException, which is swallowed, so packageInfo stays null
     * and the result is false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        if ("".equals(packagename) || packagename.length() <= 0) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null != packageInfo;
    }

    private void openMarketDetail(Context context, String packageName, String marketPackage) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setPackage(marketPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    public void openMarket(Context context, String packageName, String marketPackage) {
        try {
            openMarketDetail(context, packageName, marketPackage);
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    /**
     * Returns false only when the brand is empty or an exception reaches the catch blocks below.
     * It returns true in every other case, including when the launch failed inside
     * openMarketDetail, because that failure is logged and swallowed there. Unmapped brands try
     * the two fallback store packages in the order written. The first one installed is used.
     */
    public boolean jumpToAppMarket(Context context, String packageName) {
        try {
            // Uppercasing matches the literals in marketPackageFor, e.g. "Huawei" becomes
            // "HUAWEI".
            String brand = getBrand().toUpperCase();
            if (TextUtils.isEmpty(brand)) {
                Log.e("MarketUtils", "没有读取到手机厂商~~");
                return false;
            }
            String marketPackage = marketPackageFor(brand);
            // marketPackageFor never returns null, so in practice only the empty string leads into
            // the fallback checks.
            if (marketPackage == null || "".equals(marketPackage)) {
                if (isAppInstalled(context, "com.baidu.appsearch")) {
                    openMarket(context, packageName, "com.baidu.appsearch");
                    return true;
                }
                if (isAppInstalled(context, "com.tencent.android.qqdownloader")) {
                    openMarket(context, packageName, "com.tencent.android.qqdownloader");
                    return true;
                }
            }
            // Also reached when no fallback store is installed. In that case marketPackage is
            // still the empty string.
            openMarket(context, packageName, marketPackage);
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
            return false;
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
            return false;
        }
        return true;
    }
}

/*
 * Holds the app's process-wide settings as mutable statics: language choice, location and network
 * labels, paging defaults, and URLs built from the hosts NetworkAccessManager reports. The URL
 * fields are first computed in field order at class load and recomputed together by refreshUrls,
 * so after a host change the new values appear only once refreshUrls has run. Region lookup
 * derives a name from country and province, maps it to an id through a lazily filled table, and
 * caches the last hit. The two notify methods post small JSON messages to the Flutter side on the
 * UI thread.
 */
package com.elnovio.basic;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.ivideo.security.SecurityUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import app.util.VideoLog;
import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;

import app.network.NetworkAccessManager;

public abstract class AppConfig {
    public static String englishCode = "en"; // english
    public static String chineseCode = "zh"; // 中文
    public static String traditionalChineseCode = "zh-rHK"; // 繁体
    public static String japaneseCode = "ja"; // 日本

    // 1 -> zh, 2 -> zh-rHK, 3 -> en, 4 -> ja
    public static int languageIndex = 1;

    public static boolean featureFlag1;
    public static boolean featureFlag2;
    public static boolean featureFlag3;
    public static String appName = "Example-App";

    public static int loginState;

    public static int mode1 = 1;
    public static int mode2 = 1;

    public static int mode3 = 1;
    public static String sessionId = "";
    /**
     * Default location label; getRegionName and parseArea compare against it, and getRegionId maps
     * it to 1.
     */
    public static String country = "中国";
    public static String province = "";
    public static String city = "";
    /**
     * Network label tested by isMobileNetwork; with this default that method returns false.
     */
    public static String networkType = "其他";
    public static int defaultPageSize = 6;
    public static int defaultPage = 1;
    public static int pendingCount;
    public static int retryCount;
    public static boolean offlineMode;
    public static int maxRetry = 6;
    /**
     * Fixed at class load; unlike host it is not recomputed by refreshUrls.
     */
    public static final String baseDomain = SecurityUtils.getBaseDomain();

    /**
     * Read once at class load; refreshUrls replaces it and every URL derived from it, so these
     * first values reflect the hosts known when the class was first used.
     */
    public static String host = NetworkAccessManager.getWww(); //域名
    public static String serverAddress = NetworkAccessManager.getUpload();

    public static String httpBaseUrl = "http://" + host;

    /**
     * Same source as host but a separate field: the licence and privacy pages below are built from
     * webHost, while the app_share pages use host.
     */
    public static String webHost = NetworkAccessManager.getWww();
    public static String httpsBaseUrl = "https://" + host;

    public static String tpLicenceUrl = "http://" + webHost + "/common/tp-licence-mobile";
    public static String functionTpUrl = "http://" + webHost + "/common/function-tp-mobile";
    public static String liveLicenceUrl = "http://" + webHost + "/common/licence-live-mobile"; // 直播协议
    public static String chargeLicenceUrl = "http://" + webHost + "/common/licence-charge-mobile";
    public static String withdrawLicenceUrl = "http://" + webHost + "/common/licence-withdraw-mobile"; // 提现说明
    public static String vipLicenceUrl = "http://" + webHost + "/common/licence-vip-mobile"; // VIP Protocol
    public static String deletionLicenceUrl = "http://" + webHost + "/common/deletion-licence-mobile";
    public static String tpPrivacyUrl = "http://" + webHost + "/common/tp-privacy-mobile";
    public static String synchLicenceUrl = "http://" + webHost + "/common/synch-licence-mobile";

    public static String licenceContentUrl = "http://" + webHost + "/common/licence-content-mobile";
    public static String ystLicenceUrl = "http://" + webHost + "/common/yst-licence-mobile";

    public static String castScreenUrl = "http://" + host + "/app_share/#/cast_screen";
    public static String onScreenTutorialUrl = "http://" + host + "/app_share/#/on_screen_tutorial";
    public static String musicTutorialUrl = "http://" + host + "/app_share/#/music_tutorial";
    public static String baseOneKey = SecurityUtils.getBaseOneKey();
    public static String baseTwoKey = SecurityUtils.getBaseTwoKey();
    /**
     * Regex character class matching any single character outside the listed letters, digits and
     * punctuation, so a find on a string stops at the first disallowed character.
     */
    public static String invalidCharPattern = "[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|\u2018\u2019':,;./\\\\]"; // 无效字符
    public static String notFoundPage = "<html><title>404页面</title><body><div><br><br><br><br><br><br><center><strong><p>找不到网页了.</p><p>检查网络是不是在开小差啦 !</p><br><p>Page not find. </p><p>Please check your network !</p></strong></center></div></body></html>";

    public static String tabConfigJson = "{\"home_tab\":[0,1,2,3,4], \"pp_tab\":[1,2,3,4,5,6,7,8,9,10,11,12]}";

    /**
     * True only when networkType is exactly "移动"; an empty label returns false without the
     * equality check.
     */
    public static boolean isMobileNetwork() {
        return (StringUtils.isNotEmpty(networkType) && networkType.equals("移动"));
    }

    public static int mainTabIndex = 4;
    public static int defaultTab = 0;

    public static int getTabIndex() {
        return mainTabIndex;
    }

    public static String getApiUrl() {
        return "http://api.example-app.example/app";
    }

    public static String synchTag = "SynchFun";

    public static boolean debugMode;
    /** Clears cached media at the update check. */
    public static boolean storageCleanEnabled;
    /** What Preloader warms up at start: web pages of the app's own host. */
    public static String[] preloadConfig = {"/common/tp-licence-mobile", "/common/tp-privacy-mobile"};

    /** A call's area text: 0 at home (empty, "CN" or the home country), 1 abroad. */
    public static int parseArea(String area) {
        // Examples: null, "" or "cn" give 0, since the CN test ignores case; with country at its
        // default "中国", "中国" gives 0 and "US" gives 1.
        return area == null || area.isEmpty() || "CN".equalsIgnoreCase(area) || country.equals(area) ? 0 : 1;
    }

    /**
     * Only the last value read; isLocalAppLoginEnabled overwrites it from preferences on every
     * call.
     */
    private static boolean localAppLoginEnabled = true;

    public static boolean isLocalAppLoginEnabled() {
        // The default "1" means a missing preference counts as enabled; any other stored value,
        // such as "0", disables it.
        if ("1".equals(PrefsStore.getString("login_with_local_app_id", "1"))) {
            localAppLoginEnabled = true;
        } else {
            localAppLoginEnabled = false;
        }

        return localAppLoginEnabled;
    }

    /**
     * Parsed form of httpBaseUrl, set by the static block below and again by refreshUrls; it is
     * null when the string does not parse, so readers must handle null.
     */
    public static URL defaultUrl;

    static {
        // Static initializers run in source order, so httpBaseUrl is already built when this block
        // runs.
        try {
            defaultUrl = new URL(httpBaseUrl);
        } catch (MalformedURLException e) {
            defaultUrl = null;
            VideoLog.error("parse Default URL error %s", e);
        }
    }

    /**
     * Maps languageIndex to a locale code, for example 3 gives "en"; any value outside 1 to 4
     * falls back to "zh".
     */
    public static String getLanguageCode() {
        switch (languageIndex) {
            case 1:
                return chineseCode;
            case 2:
                return traditionalChineseCode;
            case 3:
                return englishCode;
            case 4:
                return japaneseCode;
            default:
                return chineseCode;
        }
    }

    @SuppressWarnings("unchecked")
    private static Hashtable getRegionMap() {
        // Filled on first use: a null or an empty table both trigger the fill, and the field
        // starts as an empty table.
        if (regionCodeMap == null || regionCodeMap.isEmpty()) {
            regionCodeMap = new Hashtable();
            // Keys match what getRegionName returns; 中国 is 1, the three provinces it may pass
            // through are 2 to 4, and the rest run on to 40 without gaps.
            regionCodeMap.put("中国", 1);

            regionCodeMap.put("香港", 2);
            regionCodeMap.put("澳门", 3);
            regionCodeMap.put("台湾", 4);

            regionCodeMap.put("新加坡", 5);
            regionCodeMap.put("马来西亚", 6);
            regionCodeMap.put("印度尼西亚", 7);
            regionCodeMap.put("菲律宾", 8);
            regionCodeMap.put("泰国", 9);
            regionCodeMap.put("越南", 10);
            regionCodeMap.put("老挝", 11);
            regionCodeMap.put("日本", 12);
            regionCodeMap.put("韩国", 13);

            regionCodeMap.put("亚太地区", 14);
            regionCodeMap.put("美国", 15);
            regionCodeMap.put("加拿大", 16);
            regionCodeMap.put("印度", 17);
            regionCodeMap.put("南非", 18);
            regionCodeMap.put("阿根廷", 19);
            regionCodeMap.put("土耳其", 20);
            regionCodeMap.put("澳大利亚", 21);
            regionCodeMap.put("法国", 22);
            regionCodeMap.put("德国", 23);
            regionCodeMap.put("英国", 24);
            regionCodeMap.put("波兰", 25);
            regionCodeMap.put("巴西", 26);

            regionCodeMap.put("俄罗斯", 27);
            regionCodeMap.put("墨西哥", 28);

            regionCodeMap.put("芬兰", 29);
            regionCodeMap.put("葡萄牙", 30);

            regionCodeMap.put("西班牙", 31);
            regionCodeMap.put("瑞典", 32);

            regionCodeMap.put("瑞士", 33);
            regionCodeMap.put("希腊", 34);
            regionCodeMap.put("乌克兰", 35);
            regionCodeMap.put("匈牙利", 36);
            regionCodeMap.put("意大利", 37);
            regionCodeMap.put("沙特阿拉伯", 38);
            regionCodeMap.put("以色列", 39);
            regionCodeMap.put("埃及", 40);
        }

        return regionCodeMap;
    }

    /**
     * Last successful lookup; -1 means none yet, and misses are never cached.
     */
    private static int cachedRegionId = -1;
    private static String cachedRegionName;

    @SuppressWarnings("unchecked")
    private static Hashtable regionCodeMap = new Hashtable();

    public static int getRegionId() {
        // The cache is used only while the derived region name is still the one it was stored for,
        // so changing country or province forces a new lookup.
        if (cachedRegionId != -1 && getRegionName().equals(cachedRegionName))
            return cachedRegionId;

        try {
            Hashtable rm = getRegionMap();
            String code = getRegionName();
            // Example: country "中国" with province "香港" gives the name "香港" and id 2, which is then
            // cached; a name absent from the table falls through to 1000.
            if (rm.containsKey(code)) {
                // The cast holds because every value put in getRegionMap is an autoboxed Integer.
                cachedRegionId = (Integer) rm.get(code);
                cachedRegionName = code;
                return cachedRegionId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Marks a region with no entry in the table, or a lookup that threw.
        return 1000;
    }

    /**
     * An empty country counts as 中国; for 中国, a province of 香港, 澳门 or 台湾 replaces it and any other
     * province is ignored, so the result is still 中国.
     */
    static public String getRegionName() {
        if (StringUtils.isNotEmpty(country)) {
            if (country.equals("中国")) {
                if (StringUtils.isNotEmpty(province)) {
                    if (province.equals("香港") || province.equals("澳门") || province.equals("台湾"))
                        return province;
                }
            }
            return country;
        } else {
            return "中国";
        }
    }

    public static boolean isMainTabIndex() {
        return getTabIndex() == mainTabIndex;
    }

    /**
     * Exact comparison with 中国, so null or an empty string count as not China.
     */
    static public boolean isNotChina(String country) {
        return !"中国".equals(country);
    }

    //更新域名
    public static synchronized void refreshUrls() {
        host = NetworkAccessManager.getWww();

        httpBaseUrl = "http://" + host;

        try {
            // Re-parsed after httpBaseUrl changes; a failure leaves defaultUrl null rather than
            // the previous value.
            defaultUrl = new URL(httpBaseUrl);
        } catch (MalformedURLException e) {
            defaultUrl = null;
            VideoLog.error("parse Default URL error %s", e);
        }

        serverAddress = NetworkAccessManager.getUpload();
        webHost = NetworkAccessManager.getWww();
        httpsBaseUrl = "https://" + host;

        tpLicenceUrl = "http://" + webHost + "/common/tp-licence-mobile";
        functionTpUrl = "http://" + webHost + "/common/function-tp-mobile";
        liveLicenceUrl = "http://" + webHost + "/common/licence-live-mobile"; // 直播协议
        chargeLicenceUrl = "http://" + webHost + "/common/licence-charge-mobile";
        withdrawLicenceUrl = "http://" + webHost + "/common/licence-withdraw-mobile"; // 提现说明
        vipLicenceUrl = "http://" + webHost + "/common/licence-vip-mobile"; // VIP Protocol
        deletionLicenceUrl = "http://" + webHost + "/common/deletion-licence-mobile";
        tpPrivacyUrl = "http://" + webHost + "/common/tp-privacy-mobile";
        synchLicenceUrl = "http://" + webHost + "/common/synch-licence-mobile";
        licenceContentUrl = "http://" + webHost + "/common/licence-content-mobile";
        ystLicenceUrl = "http://" + webHost + "/common/yst-licence-mobile";

        castScreenUrl = "http://" + host + "/app_share/#/cast_screen";
        onScreenTutorialUrl = "http://" + host + "/app_share/#/on_screen_tutorial";
        musicTutorialUrl = "http://" + host + "/app_share/#/music_tutorial";
    } // end of refreshUrls()

    /**
     * Posts {"key":"onBuyVipAlert","value":currentVip} to the Flutter bridge on the UI thread, so
     * currentVip 2 sends value 2; any exception while building or sending is printed and not
     * passed on.
     */
    public static void notifyBuyVipAlert(final int currentVip) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", "onBuyVipAlert");
                    jsonObject.put("value", Integer.valueOf(currentVip));
                    FlutterBasicManager.getManager().sendMsg(jsonObject, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        UiUtils.runOnUiThread(r);
    }

    /**
     * Same as notifyBuyVipAlert, but the message key is "buyVipResult".
     */
    public static void notifyBuyVipResult(final int buyVip) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", "buyVipResult");
                    jsonObject.put("value", Integer.valueOf(buyVip));
                    FlutterBasicManager.getManager().sendMsg(jsonObject, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        UiUtils.runOnUiThread(r);
    }
}

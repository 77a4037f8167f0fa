/*
 * Decides from the app's distribution channel and the current hour whether to set up ads. It then
 * configures the shared TogetherAd instance once: provider weights, a Glide image loader, log
 * output, a 4000 ms fetch delay, random provider dispatch, and a listener that records request,
 * failure and load events per provider. The static adInitialized flag is the state that blocks a
 * second setup, so initAdSwitch can be called repeatedly and only the first complete pass through
 * initAdConfig takes effect. Each loaded ad also stores the current time in preferences through
 * saveLastAdTime.
 */
package adconfig;

import channel.ChannelHelper;

import logging.Logger;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.ifmvo.togetherad.core.DispatchType;
import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.core.custom.native_.imageloader.AdImageLoader;
import com.ifmvo.togetherad.core.listener.AllAdListener;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;
import app.util.TimeUtils;

/**
 * Holds only static state and methods. The public fields can be overwritten before initAdConfig
 * runs; splashAdId and rewardAdId, for instance, are read when the placement ids are built.
 */
public abstract class AdConfig {
    /**
     * Set on each initAdSwitch pass: false when the channel is the first of the two channels
     * checked there, and true for every other channel, including the fallback.
     */
    private static boolean adConfigEnabled = true;
    public static int adFlagIndex = 0;
    public static int adRatioLimit = 50;
    /**
     * Becomes true only as the last step of initAdConfig, so if any earlier step throws, the flag
     * stays false and the next call repeats the whole setup.
     */
    public static boolean adInitialized = false;
    public static int adRetryCount = 5;
    public static String baiduAppId = "YOUR_BAIDU_APP_ID";
    public static String splashAdId = "YOUR_SPLASH_AD_ID";
    public static String gdtAppId = "YOUR_GDT_APP_ID";
    public static String rewardAdId = "YOUR_REWARD_AD_ID";
    public static int adMinIntervalHours = 3;
    /**
     * 3600000 ms is one hour (60 × 60 × 1000).
     */
    public static int adIntervalMs = 3600000;
    public static int adRequestCount = 0;
    /** Provider weights of the rewarded video. */
    public static int baiduWeight = 0;
    public static int csjWeight = 50;
    /** At most this many rewarded videos a day, at least this far apart. */
    public static int rewardDailyLimit = 5;
    /**
     * 60000 ms is one minute.
     */
    public static long rewardIntervalMillis = 60000L;

    public static boolean isAdDisabled() {
        return false;
    }

    /**
     * If the channel lookup throws, the fixed fallback channel is used, and it goes straight to
     * initAdConfig. Any exception raised while deciding or during setup is printed and swallowed,
     * so callers never see a failure.
     */
    public static void initAdSwitch(Context context) {
        String channel;
        try {
            channel = ChannelHelper.getChannel(context, AppConfig.synchTag);
        } catch (Exception e) {
            e.printStackTrace();
            channel = "SynchFun";
        }
        Logger.log("koala........初始化广告配置: " + channel);
        try {
            adConfigEnabled = !"oppo".equals(channel);
            if ("oppo".equals(channel) || "yingyongbao".equals(channel)) {
                // These channels only get ads early in the morning or late at night
                int h = TimeUtils.currentHour();
                // Hour 2 or 22 passes and sets up ads. Hour 3 or 21 returns without setup and
                // leaves adInitialized false, so a later call inside the window can still set up.
                if (h < 3 || h >= 22) {
                    initAdConfig(context);
                    return;
                }
                return;
            }
            initAdConfig(context);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void initAdConfig(Context context) {
        if (adInitialized) {
            Logger.log("koala->ad, ad start initAdConfig, but ad is inited...........");
            return;
        }
        Logger.log("koala->ad, ad start initAdConfig...........");
        initAdPlacementIds();
        // A LinkedHashMap keeps the providers in insertion order when the map is handed to
        // TogetherAd.
        LinkedHashMap<String, Integer> adWeight = new LinkedHashMap<>();
        adWeight.put("baidu", 0);
        adWeight.put("gdt", 0);
        adWeight.put("csj", 50);
        TogetherAd.INSTANCE.setPublicProviderRatio(adWeight);
        TogetherAd.INSTANCE.setCustomImageLoader(new AdImageLoader() {
            @Override
            public void loadImage(Context context2, ImageView imageView, String url) {
                Glide.with(context2).load(url).into(imageView);
            }
        });
        TogetherAd.INSTANCE.setPrintLogEnable(AppConfig.debugMode);
        TogetherAd.INSTANCE.setMaxFetchDelay(4000L);
        // Each callback picks the provider from the suffix of adId. An id that is empty, or that
        // ends with none of the three suffixes, logs no event.
        TogetherAd.INSTANCE.setAllAdListener(new AllAdListener() {
            @Override
            public void onAdStartRequest(String adId, String tag) {
                if (StringUtils.isNotEmpty(adId)) {
                    if (adId.endsWith("baidu")) {
                        DebugLogger.logEvent("ad_get_from_baidu");
                    } else if (adId.endsWith("csj")) {
                        DebugLogger.logEvent("ad_get_from_csj");
                    } else if (adId.endsWith("gdt")) {
                        DebugLogger.logEvent("ad_get_from_gdt");
                    }
                }
            }

            @Override
            public void onAdFailed(String adId, String tag, String msg) {
                if (StringUtils.isNotEmpty(adId)) {
                    if (adId.endsWith("baidu")) {
                        DebugLogger.logEvent("ad_get_from_baidu_fail");
                    } else if (adId.endsWith("csj")) {
                        DebugLogger.logEvent("ad_get_from_csj_fail");
                    } else if (adId.endsWith("gdt")) {
                        DebugLogger.logEvent("ad_get_from_gdt_fail");
                    }
                }
            }

            @Override
            public void onAdLoaded(String adId, String tag) {
                if (StringUtils.isNotEmpty(adId)) {
                    if (adId.endsWith("baidu")) {
                        DebugLogger.logEvent("ad_get_from_baidu_succeed");
                    } else if (adId.endsWith("csj")) {
                        DebugLogger.logEvent("ad_get_from_csj_succeed");
                    } else if (adId.endsWith("gdt")) {
                        DebugLogger.logEvent("ad_get_from_gdt_succeed");
                    }
                }
                // Runs for every loaded ad whatever its provider, so the stored time follows the
                // latest successful load. It is posted through UiUtils rather than run inline.
                UiUtils.post(AdConfig::saveLastAdTime);
            }
        });
        TogetherAd.INSTANCE.setDispatchType(DispatchType.Random);
        adInitialized = true;
    }

    /**
     * Builds pairs of placement name and slot id, and several names share one id string. The
     * native simple, native list and splash-and-native placements, for example, all use the same
     * slot.
     */
    public static void initAdPlacementIds() {
        AbstractMap<String, String> placementIds = new LinkedHashMap<>();
        placementIds.put("ad_splash", splashAdId);
        placementIds.put("ad_reward", rewardAdId);
        placementIds.put("ad_native_express_simple", "YOUR_AD_SLOT_ID_1");
        placementIds.put("ad_native_express_recyclerview", "YOUR_AD_SLOT_ID_2");
        placementIds.put("ad_native_simple", "YOUR_AD_SLOT_ID_3");
        placementIds.put("ad_native_recyclerview", "YOUR_AD_SLOT_ID_3");
        placementIds.put("ad_banner", "YOUR_AD_SLOT_ID_4");
        placementIds.put("ad_inter", "YOUR_AD_SLOT_ID_5");
        placementIds.put("ad_full_video", "YOUR_AD_SLOT_ID_6");
        placementIds.put("ad_splash_and_native", "YOUR_AD_SLOT_ID_3");
        placementIds.put("ad_hybrid_express", "YOUR_AD_SLOT_ID_1");
        placementIds.put("ad_hybrid_vertical_premovie", "YOUR_AD_SLOT_ID_6");
    }

    /**
     * Saves System.currentTimeMillis as a decimal string, with string concatenation doing the
     * conversion. Each call overwrites the previous value under the same key.
     */
    public static void saveLastAdTime() {
        PrefsStore.putString("last_ad_time_prefix", "" + System.currentTimeMillis());
    }
}

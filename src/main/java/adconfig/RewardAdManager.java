/*
 * Decides when reward-style ads may be shown and runs each request through one static
 * AdHelperReward. State lives both in static fields and in PrefsStore strings. showRewardVideo is
 * the coin flow: a daily count and minimum gap from AdConfig gate it, and its result goes to
 * Flutter. loadMovieAd and loadSynchAd are gated by hour intervals and report to a Java callback.
 * loadRewardVideo has no gate and reports rewardVerified. Every flow builds the same weighted
 * provider map, creates a helper, calls load, and calls show from onAdLoaded. A newer call
 * reassigns adHelper, which every listener's onAdLoaded reads.
 */
package adconfig;

import logging.Logger;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LoverApplication;
import com.elnovio.webview.ApiRequest;
import com.ifmvo.togetherad.core.helper.AdHelperReward;
import com.ifmvo.togetherad.core.listener.RewardListener;

import java.util.LinkedHashMap;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * 激励广告管理器，以及激励广告引起的相关逻辑，比如金币等。
 */

public abstract class RewardAdManager {

    /**
     * Epoch milliseconds of the last counted movie ad. A value of 0 means it has not been read
     * yet, so isMovieAdDue loads it from PrefsStore and caches it here. onAdClose and
     * onAdRewardVerify in loadMovieAd update it.
     */
    public static long lastMovieAdTime;
    /**
     * Zero or less makes isMovieAdDue return false. loadMovieAd then reports true to its callback
     * without loading anything.
     */
    public static int movieIntervalHours = 12;//默认12小时
    /**
     * loadMovieAd resets this to 0, and onAdLoaded or onAdExpose sets it. onAdClose counts the ad
     * only when this is nonzero and more than 30 seconds old.
     */
    public static long movieAdLoadedTime;//激励视频广告加载时刻

    /**
     * Epoch milliseconds of the last counted sync ad. It is cached lazily from PrefsStore by
     * isSynchAdDue, the same way as lastMovieAdTime.
     */
    public static long lastSynchAdTime;
    /**
     * Zero or less makes isSynchAdDue return false, so loadSynchAd reports true without loading.
     */
    public static int synchIntervalHours = 4;//默认4小时
    /**
     * loadSynchAd resets this to 0, and onAdLoaded or onAdExpose sets it. It feeds the 30-second
     * check in that flow's onAdClose.
     */
    public static long synchAdLoadedTime;//同步广告加载时刻


    /**
     * 最后一次激励广告的结果，广告关闭或全部失败后通知Flutter：>0表示奖励，0未知，-1失败。
     */
    static int rewardResult;

    /**
     * One helper is shared by all four load methods, and each call replaces it. Listeners read
     * this field rather than the helper they were created with.
     */
    private static AdHelperReward adHelper;

    /**
     * 记录激励广告被展示的时间，上次时间和当天次数。
     */
    public static void recordRewardAdShown() {
        // The stored count carries over only when the stored timestamp falls today. Otherwise
        // times stays 0 and the count restarts at 1. Example: last ad yesterday with a stored
        // count of 5, so 1 is written.
        String lastAdtime = PrefsStore.getString("last_reward_ad_time_prefix", "");
        int times = 0;
        if (StringUtils.isNotEmpty(lastAdtime)) {
            // An unparsable stored time becomes 0 through the parse fallback.
            long lastTime = StringUtils.parseLongOrDefault(lastAdtime, 0L);
            if (TimeUtils.isToday(lastTime)) {
                String timesStr = PrefsStore.getString("today_reward_ad_times", "");
                if (StringUtils.isNotEmpty(timesStr))
                    times = StringUtils.parseIntOrDefault(timesStr, 0);
            }
        }

        // Both values are stored as decimal strings and written on every call. The timestamp is
        // always replaced with the current time.
        PrefsStore.putString("last_reward_ad_time_prefix", "" + System.currentTimeMillis());
        times++;
        PrefsStore.putString("today_reward_ad_times", "" + times);
    }

    /**
     * Answers whether a coin reward ad may be shown now. The daily limit must be positive. If an
     * ad was recorded today, fewer than the limit must have been shown and more than
     * rewardIntervalMillis must have passed. If the last ad was before today, only the gap is
     * checked. No stored time means available.
     */
    public static boolean isRewardAdAvailable() {
        // A limit of zero or less turns the coin ad off; getRewardCooldownLeft returns -1 in the
        // same case.
        if (AdConfig.rewardDailyLimit <= 0)
            return false;

        String lastAdtime = PrefsStore.getString("last_reward_ad_time_prefix", "");
        if (StringUtils.isNotEmpty(lastAdtime)) {
            long lastTime = StringUtils.parseLongOrDefault(lastAdtime, 0L);
            if (TimeUtils.isToday(lastTime))
            {
                String timesStr = PrefsStore.getString("today_reward_ad_times", "");
                // A timestamp from today with no count string blocks the ad here, while
                // getRewardCooldownLeft returns 0 for the same state.
                if (!StringUtils.isNotEmpty(timesStr))
                    return false;

                int times = StringUtils.parseIntOrDefault(timesStr, 0);
                // Example: limit 5, interval 60000 ms, count 3, last ad 90 s ago. Then 3 < 5 and
                // 90000 > 60000, so true. At 40 s ago it is false, and at a count of 5 it is false
                // at any gap.
                return times < AdConfig.rewardDailyLimit && System.currentTimeMillis() - lastTime > AdConfig.rewardIntervalMillis;
            } else//今天以前
            {
                // The gap still applies across midnight. An ad at 23:59:50 with a 60 s interval
                // blocks one at 00:00:10, although the day count has restarted.
                if (System.currentTimeMillis() - lastTime < AdConfig.rewardIntervalMillis)
                    return false;
            }
        }
        return true;
    }

    /**
     * 返回激励广告还需要休息的时间。
     *
     * @return -1表示未开启或今天次数已满，0表示当前可以请求，>0还需要多少毫秒之后。
     */
    public static int getRewardCooldownLeft() {
        // Zero or less means the coin ad is off, reported as -1 before any stored value is read.
        if (AdConfig.rewardDailyLimit <= 0)
            return -1;

        try {
            // Reads the same stored time and count as isRewardAdAvailable, but turns the outcome
            // into a wait in milliseconds.
            String lastAdtime = PrefsStore.getString("last_reward_ad_time_prefix", "");
            if (StringUtils.isNotEmpty(lastAdtime)) {
                long lastTime = StringUtils.parseLongOrDefault(lastAdtime, 0L);
                if (TimeUtils.isToday(lastTime))
                {
                    String timesStr = PrefsStore.getString("today_reward_ad_times", "");
                    // A missing count for today is treated as no ads yet, so a request is allowed
                    // at once.
                    if (!StringUtils.isNotEmpty(timesStr))
                        return 0;

                    int times = StringUtils.parseIntOrDefault(timesStr, 0);
                    // A full day count returns -1 before the gap is checked, even if the interval
                    // has long passed.
                    if (times >= AdConfig.rewardDailyLimit)
                        return -1;

                    if (System.currentTimeMillis() - lastTime < AdConfig.rewardIntervalMillis)
                        return (int) (AdConfig.rewardIntervalMillis - (System.currentTimeMillis() - lastTime));

                    if (times < AdConfig.rewardDailyLimit && System.currentTimeMillis() - lastTime < AdConfig.rewardIntervalMillis)
                        return 0;

                    return 0;
                } else//今天以前
                {
                    if (System.currentTimeMillis() - lastTime < AdConfig.rewardIntervalMillis)
                    {
                        // Same calculation for a last ad before today, so a wait can carry over
                        // midnight.
                        return (int) (AdConfig.rewardIntervalMillis - (System.currentTimeMillis() - lastTime));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from reading or parsing is only printed, and the method falls through
            // to 0.
            e.printStackTrace();
        }

        return 0;//默认可以请求
    }

    /**
     * 从后台请求激励视频广告奖励金币。
     */
    private static void requestRewardCoins() {
        // The reward-video task request is built on the UI thread with a CoinRequestCallback
        // attached. Through that callback, the server's coin count or -1 reaches rewardResult, and
        // the ad is recorded with recordRewardAdShown.
        UiUtils.runOnUiThread(() -> {
            new ApiRequest("api/synch/reward_video_task")
                    .setCallback(new CoinRequestCallback())
                    .setRequestType(1);
        });
    }


    /**
     * 激励视频只要满足间隔即可。
     *
     * @return true表示到了请求时间，反之表示还没到。
     */
    public static boolean isMovieAdDue() {
        // An interval of zero or less turns the movie ad off entirely.
        if (movieIntervalHours <= 0)
            return false;

        long lastTime;
        // A positive cached value is used directly. Otherwise the stored string is parsed and
        // cached, and an empty string leaves lastTime 0, so the ad is due.
        if (lastMovieAdTime > 0) {
            lastTime = lastMovieAdTime;
        } else {
            //读取最后展示时间，并记录在内存变量中，方便再读取。
            String adtime = PrefsStore.getString("last_movie_ad_time_prefix", "");
            if (StringUtils.isNotEmpty(adtime)) {
                lastTime = StringUtils.parseLongOrDefault(adtime, 0L);
                lastMovieAdTime = lastTime;
            } else {
                lastTime = 0;
            }
        }
        // 12 hours is 12 * 1000 * 3600 = 43,200,000 ms, computed in int, which holds intervals up
        // to 596 hours. Example: last ad at 10:00:00, so it is due from just after 22:00:00.
        if (System.currentTimeMillis() - lastTime > movieIntervalHours * 1000 * 3600)
        {
            return true;
        }

        return false;
    }

    /**
     * 同步广告，只要满足间隔即可展示。
     *
     * @return true表示到了请求时间，反之表示还没到。
     */
    public static boolean isSynchAdDue() {
        // An interval of zero or less turns the sync ad off.
        if (synchIntervalHours <= 0)
            return false;

        long lastTime;
        // Lazy cache of the stored time, as in isMovieAdDue; an empty string means due now.
        if (lastSynchAdTime > 0) {
            lastTime = lastSynchAdTime;
        } else {
            String adtime = PrefsStore.getString("last_synch_ad_time_prefix", "");
            if (StringUtils.isNotEmpty(adtime)) {
                lastTime = StringUtils.parseLongOrDefault(adtime, 0L);
                lastSynchAdTime = lastTime;
            } else {
                lastTime = 0;
            }
        }
        // 4 hours is 4 * 3600 * 1000 = 14,400,000 ms. Example: last ad at 08:00:00, due again just
        // after 12:00:00.
        if (System.currentTimeMillis() - lastTime > synchIntervalHours * 3600 * 1000)
        {
            return true;
        }

        return false;
    }

    /**
     * 通知Flutter激励视频的结果。
     *
     * @param reward 激励结果。
     */
    private static void notifyRewardVideoAd(int reward) {
        // reward is captured by the lambda, so the message carries the value passed in, not
        // whatever rewardResult holds when the UI thread runs it.
        try {
            UiUtils.runOnUiThread(() -> {
                JSONObject json = new JSONObject();
                json.put("key", "notifyRewardVideoAd");
                json.put("value", reward);// >0表示奖励，0未知，-1失败。
                FlutterBasicManager.getManager().sendMsg(json, null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载激励视频。
     *
     * @param callback 广告关闭时回调是否验证了奖励，全部失败时回调false。
     */
    public static void loadRewardVideo(Activity context, RewardResultCallback callback) {
        // AdConfig is initialised with the application on first use, before its weights are read
        // below.
        if (!AdConfig.adInitialized) {
            AdConfig.initAdConfig(LoverApplication.getInstance());
        }

        // Insertion order is baidu, csj, gdt. gdt is given a weight of 0, while the other two take
        // their weights from AdConfig.
        LinkedHashMap<String, Integer> baseMap = new LinkedHashMap<>();
        baseMap.put("baidu", AdConfig.baiduWeight);//百度渠道，权值。
        baseMap.put("csj", AdConfig.csjWeight);//穿山甲渠道，权值。
        baseMap.put("gdt", 0);//广点通渠道，权值。

        // Cleared before loading so that onAdClose reports only a verification from this run. The
        // field is static and shared by overlapping calls.
        rewardVerified = false;

        //加载激励视频：
        adHelper = new AdHelperReward(context,
                "ad_reward", baseMap,
                new RewardListener() {
                    @Override
                    public void onAdClicked(String providerType) {
                        Logger.log("otter->ad->reward,  点击广告的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdClose(String providerType) {
                        Logger.log("otter->ad->reward,  广告被关闭的回调... providerType: %s", providerType);
                        // Reports rewardVerified as it stands at close, which is true only if
                        // onAdRewardVerify ran first in this run.
                        if (callback != null)
                            callback.onResult(rewardVerified);
                    }

                    @Override
                    public void onAdExpose(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示曝光的回调... providerType: %s", providerType);

                        // providerType is matched by suffix, so a type ending in baidu, csj or gdt
                        // logs that provider's event and any other type logs nothing.
                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }
                    }

                    @Override
                    public void onAdFailed(String providerType, String failedMsg) {
                        Logger.log("otter->ad->reward, 请求失败的回调，失败切换的情况会回调多次... providerType: %s  failedMsg: %s",
                                providerType, failedMsg);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_fail");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_fail");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_fail");
                            }
                        }
                    }

                    @Override
                    public void onAdFailedAll(String providerType) {
                        Logger.log("otter->ad->reward, 所有配置的广告商都请求失败了，只有在全部失败之后会回调一次... providerType: %s", providerType);

                        // No ad was shown, so the caller hears false here rather than from
                        // onAdClose.
                        rewardVerified = false;

                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onAdLoaded(String providerType) {
                        Logger.log("otter->ad->reward,  广告请求成功的回调，每次请求只回调一次... providerType: %s", providerType);

                        // Shows the ad as soon as a provider loads; this is the only place show is
                        // called in this flow.
                        if (adHelper != null) {
                            adHelper.show();
                        }
                    }

                    @Override
                    public void onAdRewardVerify(String providerType) {
                        Logger.log("otter->ad->reward,  激励结果验证成功的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_verify_game_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }

                        // Set after the analytics event; onAdClose passes it on to the caller.
                        rewardVerified = true;
                    }

                    @Override
                    public void onAdShow(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示展示的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdStartRequest(String providerType) {
                        Logger.log("otter->ad->reward, onAdStartRequest 开始请求: providerType: %s", providerType);
                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoCached(String providerType) {
                        Logger.log("otter->ad->reward,  视频缓存完成的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdVideoComplete(String providerType) {
                        Logger.log("otter->ad->reward,  视频播放完成的回调... providerType: %s", providerType);
                    }
                });

        adHelper.load();
    }

    /**
     * 记录最后展示的时刻，避免重复请求。
     *
     * @param callback 回调有几种情况：1. 不满足展示时间，直接回调true；2. 失败回调false；3.视频关闭，回调true。
     */
    public static void loadMovieAd(Activity context, RewardResultCallback callback) {
        // When the interval has not passed, nothing is loaded and the callback gets true at once,
        // the same value it gets after a close.
        if (!isMovieAdDue()) {
            if (callback != null) {
                callback.onResult(true);//直接播放或恢复
            }
            return;
        }

        if (!AdConfig.adInitialized) {
            AdConfig.initAdConfig(LoverApplication.getInstance());
        }

        // Reset so that onAdClose cannot use a show time left over from an earlier run.
        movieAdLoadedTime = 0;

        LinkedHashMap<String, Integer> baseMap = new LinkedHashMap<>();
        baseMap.put("baidu", AdConfig.baiduWeight);//百度渠道，权值。
        baseMap.put("csj", AdConfig.csjWeight);//穿山甲渠道，权值。
        baseMap.put("gdt", 0);//广点通渠道，权值。

        //加载激励视频：
        adHelper = new AdHelperReward(context,
                "ad_reward", baseMap,
                new RewardListener() {
                    @Override
                    public void onAdClicked(String providerType) {
                        Logger.log("otter->ad->reward,  点击广告的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdClose(String providerType) {
                        Logger.log("otter->ad->reward,  广告被关闭的回调... providerType: %s", providerType);

                        if (callback != null) {
                            // The caller gets true on every close, verified or not; only the time
                            // bookkeeping below depends on how the ad went.
                            callback.onResult(true);
                        }

                        //展示超过30秒后关闭，才算展示过。
                        long gap = System.currentTimeMillis() - lastMovieAdTime;
                        if (gap > movieIntervalHours * 3600 * 1000//到广告请求时间(防止重复开启)
                                && movieAdLoadedTime > 0) {//必须展示过广告
                            // Example: shown at 10:00:00 and closed at 10:00:45 with no
                            // verification, so 45 s > 30 s and the time is stored. Closed at
                            // 10:00:20, nothing is stored and the ad stays due.
                            if (System.currentTimeMillis() - movieAdLoadedTime > 30 * 1000) {//展示超过30秒
                                lastMovieAdTime = System.currentTimeMillis();
                                PrefsStore.putString("last_movie_ad_time_prefix", "" + lastMovieAdTime);
                            }
                        }
                    }

                    @Override
                    public void onAdExpose(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示曝光的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }

                        // onAdLoaded also sets this stamp, and whichever of the two runs later
                        // decides where the 30 seconds start.
                        movieAdLoadedTime = System.currentTimeMillis();//记录最后一次展示时刻
                    }

                    @Override
                    public void onAdFailed(String providerType, String failedMsg) {
                        Logger.log("otter->ad->reward, 请求失败的回调，失败切换的情况会回调多次... providerType: %s  failedMsg: %s",
                                providerType, failedMsg);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_fail");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_fail");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_fail");
                            }
                        }
                    }

                    @Override
                    public void onAdFailedAll(String providerType) {
                        Logger.log("otter->ad->reward, 所有配置的广告商都请求失败了，只有在全部失败之后会回调一次... providerType: %s", providerType);

                        if (callback != null) {
                            // No ad was shown, so the caller hears false here and onAdClose does
                            // not run the time bookkeeping.
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onAdLoaded(String providerType) {
                        Logger.log("otter->ad->reward,  广告请求成功的回调，每次请求只回调一次... providerType: %s", providerType);

                        if (adHelper != null) {
                            adHelper.show();
                        }

                        // Stamped after show is called, so a close without a later exposure
                        // measures 30 seconds from here.
                        movieAdLoadedTime = System.currentTimeMillis();//记录加载完成并展示的时刻
                    }

                    @Override
                    public void onAdRewardVerify(String providerType) {
                        Logger.log("otter->ad->reward,  激励结果验证成功的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("movie_ad_verify_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }

                        // Verification stores the time at once, without the 30-second rule that
                        // onAdClose applies.
                        lastMovieAdTime = System.currentTimeMillis();//验证成功即记为展示过。
                        PrefsStore.putString("last_movie_ad_time_prefix", "" + lastMovieAdTime);
                    }

                    @Override
                    public void onAdShow(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示展示的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdStartRequest(String providerType) {
                        Logger.log("otter->ad->reward, onAdStartRequest 开始请求: providerType: %s", providerType);
                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoCached(String providerType) {
                        Logger.log("otter->ad->reward,  视频缓存完成的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdVideoComplete(String providerType) {
                        Logger.log("otter->ad->reward,  视频播放完成的回调... providerType: %s", providerType);
                    }
                });

        adHelper.load();
    }

    /**
     * 加载视频广告，关闭或全部失败后把结果通知Flutter。
     *
     * @param verifyAd 是否检查领取次数，并在验证成功后向后台领取金币。
     */
    public static void showRewardVideo(Activity context, boolean verifyAd) {
        // With verifyAd, the daily limit and interval are checked first, and verification triggers
        // the coin request. Flutter learns the result from onAdClose through rewardResult, or
        // from onAdFailedAll when no ad loads.
        if (verifyAd)
        {
            //防止次数已满或间隔不够时还展示广告。
            if (!isRewardAdAvailable()) {
                // When verifyAd blocks the ad, only this toast appears; Flutter receives no
                // notifyRewardVideoAd for the call.
                ToastUtils.showToast("没有找到有奖励的视频~");
                return;
            }
        }

        // AdConfig is initialised with the application on first use, before its weights are read
        // below.
        if (!AdConfig.adInitialized)
        {
            AdConfig.initAdConfig(LoverApplication.getInstance());
        }

        LinkedHashMap<String, Integer> baseMap = new LinkedHashMap<>();
        baseMap.put("baidu", AdConfig.baiduWeight);//百度渠道，权值。
        baseMap.put("csj", AdConfig.csjWeight);//穿山甲渠道，权值。
        baseMap.put("gdt", 0);//广点通渠道，权值。

        // Reset to 0, meaning unknown, so a close without verification reports 0 and not a
        // previous run's value.
        rewardResult = 0;

        //加载激励视频：
        adHelper = new AdHelperReward(context,
                "ad_reward", baseMap,
                new RewardListener() {
                    @Override
                    public void onAdClicked(String providerType) {
                        Logger.log("otter->ad->reward,  点击广告的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdClose(String providerType) {
                        Logger.log("otter->ad->reward,  广告被关闭的回调... providerType: %s", providerType);

                        // Sends rewardResult as it stands at close. That is 1 after a verified run
                        // without verifyAd, the coin count or -1 once CoinRequestCallback has run,
                        // and otherwise 0.
                        notifyRewardVideoAd(rewardResult);
                    }

                    @Override
                    public void onAdExpose(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示曝光的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }
                    }

                    @Override
                    public void onAdFailed(String providerType, String failedMsg) {
                        Logger.log("otter->ad->reward, 请求失败的回调，失败切换的情况会回调多次... providerType: %s  failedMsg: %s",
                                providerType, failedMsg);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_fail");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_fail");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_fail");
                            }
                        }
                    }

                    @Override
                    public void onAdFailedAll(String providerType) {
                        Logger.log("otter->ad->reward, 所有配置的广告商都请求失败了，只有在全部失败之后会回调一次... providerType: %s", providerType);
                        // No ad was shown, so onAdClose will not run: Flutter hears of the failure
                        // here.
                        rewardResult = -1;
                        notifyRewardVideoAd(rewardResult);
                    }

                    @Override
                    public void onAdLoaded(String providerType) {
                        Logger.log("otter->ad->reward,  广告请求成功的回调，每次请求只回调一次... providerType: %s", providerType);

                        // Shows the ad as soon as a provider loads; adHelper is read from the
                        // shared static field.
                        if (adHelper != null) {
                            adHelper.show();
                        }
                    }

                    @Override
                    public void onAdRewardVerify(String providerType) {
                        Logger.log("otter->ad->reward,  激励结果验证成功的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_verify_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_verify_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_verify_from_gdt_succeed");
                            }
                        }

                        //需要领取奖励时，向后台领取金币，结果由后台返回。
                        if (verifyAd) {
                            // With verifyAd the server decides the coins. CoinRequestCallback then
                            // writes rewardResult and calls recordRewardAdShown, which is how the
                            // daily count and gap advance.
                            requestRewardCoins();
                        } else {
                            // Without verifyAd the result is fixed at 1 and recordRewardAdShown is
                            // not called, so these views do not count toward the daily limit.
                            rewardResult = 1;
                        }
                    }

                    @Override
                    public void onAdShow(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示展示的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdStartRequest(String providerType) {
                        Logger.log("otter->ad->reward, onAdStartRequest 开始请求: providerType: %s", providerType);
                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoCached(String providerType) {
                        Logger.log("otter->ad->reward,  视频缓存完成的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdVideoComplete(String providerType) {
                        Logger.log("otter->ad->reward,  视频播放完成的回调... providerType: %s", providerType);
                    }
                });

        adHelper.load();
    }

    /**
     * 加载同步广告，满足间隔才请求。
     *
     * @param callback 不满足展示时间或视频关闭时回调true，全部失败回调false。
     */
    public static void loadSynchAd(Activity context, SynchResultCallback callback) {
        // When the interval has not passed, nothing is loaded and the callback gets true at once.
        if (!isSynchAdDue()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // AdConfig is initialised with the application on first use, before its weights are read
        // below.
        if (!AdConfig.adInitialized) {
            AdConfig.initAdConfig(LoverApplication.getInstance());
        }

        LinkedHashMap<String, Integer> baseMap = new LinkedHashMap<>();
        baseMap.put("baidu", AdConfig.baiduWeight);//百度渠道，权值。
        baseMap.put("csj", AdConfig.csjWeight);//穿山甲渠道，权值。
        baseMap.put("gdt", 0);//广点通渠道，权值。

        // Reset so that the 30-second check in onAdClose only sees a show time from this run.
        synchAdLoadedTime = 0;

        //加载激励视频：
        adHelper = new AdHelperReward(context,
                "ad_reward", baseMap,
                new RewardListener() {
                    @Override
                    public void onAdClicked(String providerType) {
                        Logger.log("otter->ad->reward,  点击广告的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdClose(String providerType) {
                        Logger.log("otter->ad->reward,  广告被关闭的回调... providerType: %s", providerType);

                        if (callback != null) {
                            // The caller gets true on every close; the time is stored only if the
                            // conditions below hold.
                            callback.onResult(true);
                        }

                        //到请求时间、展示过广告并且展示超过30秒，才算展示过。
                        if (System.currentTimeMillis() - lastSynchAdTime > synchIntervalHours * 3600000 && synchAdLoadedTime > 0
                                && System.currentTimeMillis() - synchAdLoadedTime > 30000L) {
                            lastSynchAdTime = System.currentTimeMillis();
                            PrefsStore.putString("last_synch_ad_time_prefix", "" + lastSynchAdTime);
                        }
                    }

                    @Override
                    public void onAdExpose(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示曝光的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }

                        // Overwrites the stamp from onAdLoaded when exposure comes later, moving
                        // the start of the 30 seconds.
                        synchAdLoadedTime = System.currentTimeMillis();//记录最后一次展示时刻
                    }

                    @Override
                    public void onAdFailed(String providerType, String failedMsg) {
                        Logger.log("otter->ad->reward, 请求失败的回调，失败切换的情况会回调多次... providerType: %s  failedMsg: %s",
                                providerType, failedMsg);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_fail");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj_fail");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_fail");
                            }
                        }
                    }

                    @Override
                    public void onAdFailedAll(String providerType) {
                        Logger.log("otter->ad->reward, 所有配置的广告商都请求失败了，只有在全部失败之后会回调一次... providerType: %s", providerType);

                        if (callback != null) {
                            // No ad was shown, so the caller hears false and lastSynchAdTime stays
                            // as it was.
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onAdLoaded(String providerType) {
                        Logger.log("otter->ad->reward,  广告请求成功的回调，每次请求只回调一次... providerType: %s", providerType);

                        if (adHelper != null) {
                            adHelper.show();
                        }

                        // Stamped after show is called, as the fallback start for the 30-second
                        // check.
                        synchAdLoadedTime = System.currentTimeMillis();//记录加载完成并展示的时刻
                    }

                    @Override
                    public void onAdRewardVerify(String providerType) {
                        Logger.log("otter->ad->reward,  激励结果验证成功的回调... providerType: %s", providerType);

                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu_succeed");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("synch_ad_verify_from_csj_succeed");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt_succeed");
                            }
                        }

                        // Verification stores the time at once, without the 30-second rule that
                        // onAdClose applies.
                        lastSynchAdTime = System.currentTimeMillis();//验证成功即记为展示过。
                        PrefsStore.putString("last_synch_ad_time_prefix", "" + lastSynchAdTime);
                    }

                    @Override
                    public void onAdShow(String providerType) {
                        Logger.log("otter->ad->reward,  广告展示展示的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdStartRequest(String providerType) {
                        Logger.log("otter->ad->reward, onAdStartRequest 开始请求: providerType: %s", providerType);
                        if (StringUtils.isNotEmpty(providerType)) {
                            if (providerType.endsWith("baidu")) {
                                DebugLogger.logEvent("reward_ad_get_from_baidu");
                            } else if (providerType.endsWith("csj")) {
                                DebugLogger.logEvent("reward_ad_get_from_csj");
                            } else if (providerType.endsWith("gdt")) {
                                DebugLogger.logEvent("reward_ad_get_from_gdt");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoCached(String providerType) {
                        Logger.log("otter->ad->reward,  视频缓存完成的回调... providerType: %s", providerType);
                    }

                    @Override
                    public void onAdVideoComplete(String providerType) {
                        Logger.log("otter->ad->reward,  视频播放完成的回调... providerType: %s", providerType);
                    }
                });

        adHelper.load();
    }

    /**
     * Written by loadRewardVideo's listener. It is false at the start of each run and after total
     * failure, and true after verification. Other flows do not touch it.
     */
    public static boolean rewardVerified;

    /**
     * Used by loadRewardVideo to report verification, and by loadMovieAd, where true covers both
     * "not due" and any close.
     */
    public interface RewardResultCallback {
        void onResult(boolean verified);
    }

    /**
     * Used by loadSynchAd: true when the ad is not due or has closed, false when every provider
     * failed.
     */
    public interface SynchResultCallback {
        void onResult(boolean success);
    }

}

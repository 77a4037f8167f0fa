/*
 * Tracks how many free coin messages the user has used and decides whether more are allowed. A
 * single shared CoinMessageInfoModel in cachedCoinInfo holds the day, that day's count and a
 * running total. It is filled from memory first, then from JSON stored under a local database
 * setting, then from a server request, and it is written back to that setting after an increment
 * or a server fetch. Work runs on the caller's thread, the database thread pool and the UI thread;
 * class-level locking guards the increment, the limit check and the server swap. freeCoinStrategy
 * picks the rule: 1 limits uses per day, and any other value limits the running total.
 */
package app.util;

import util.UiUtils;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.CoinMessageInfoModel;
import com.elnovio.webview.ApiRequest;

public abstract class FreeCoinManager {

    public static long halfDayMillis = 1000 * 60 * 60 * 12;

    public static int coinGrantCount = 0;

    public static int maxPendingNum = 20;

    /**
     * Shared in-memory record that stays null until it is loaded, created or fetched. It is read
     * and replaced from the caller's thread, the database pool and the UI thread.
     */
    private static CoinMessageInfoModel cachedCoinInfo;

    public static int maxCacheSize = 50;

    /**
     * Daily cap on num, checked only when freeCoinStrategy is 1; once num reaches 6,
     * hasValidFreeNum returns false.
     */
    public static int dailyLimit = 6;

    /**
     * Strategy 1 checks num against dailyLimit and ignores stored records older than 24 hours. Any
     * other value checks total_num against totalLimit and accepts a stored record of any age.
     */
    public static int freeCoinStrategy = 2;

    /**
     * Cap on total_num for every strategy except 1; a day change here resets only num, never
     * total_num.
     */
    public static int totalLimit = 10;

    public static int freeMsgEndedState = -1;      // -1: not initialized,  0: not ended.  1: ended

    /**
     * Runs on the database pool, so the count changes after this method returns. Both num and
     * total_num go up by one and the whole record is saved as JSON; if no record is cached yet,
     * nothing is counted.
     */
    public static void incrementCoinNum() {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (FreeCoinManager.class) {
                    if (cachedCoinInfo != null) {
                        cachedCoinInfo.setNum(cachedCoinInfo.getNum() + 1);
                        cachedCoinInfo.setTotal_num(cachedCoinInfo.getTotal_num() + 1);
                        ImDbOpera.getInstance().updateStringSetting(
                                "coin_msg_info_v1", JSON.toJSONString(cachedCoinInfo));
                    }
                }
            }
        });
    }

    /**
     * Returns a record for today, trying memory first, then the stored JSON, then a fresh zeroed
     * record. A record from an earlier day gets the new day and num reset to 0, while total_num is
     * kept.
     */
    private static CoinMessageInfoModel loadCoinInfo() {
        int curDate = StringUtils.parseIntOrMinusOne(TimeUtils.currentDate());
        if (cachedCoinInfo != null) {
            if (curDate != cachedCoinInfo.getDay()) {
                cachedCoinInfo.setDay(curDate);
                cachedCoinInfo.setNum(0);
            }
            return cachedCoinInfo;
        }

        try {
            String coinInfo = ImDbOpera.getInstance().getStringSetting(
                    "coin_msg_info_v1", "");
            if (StringUtils.isNotEmpty(coinInfo)) {
                CoinMessageInfoModel cachedInfo = JSON.parseObject(coinInfo, CoinMessageInfoModel.class);
                if (cachedInfo != null) {
                    // Outside strategy 1, the stored record is used whatever its age.
                    if (freeCoinStrategy != 1) {
                        cachedCoinInfo = cachedInfo;
                        if (curDate != cachedCoinInfo.getDay()) {
                            cachedCoinInfo.setDay(curDate);
                            cachedCoinInfo.setNum(0);
                        }
                        return cachedCoinInfo;
                    } else {
                        // Under strategy 1, the stored record counts only if it was stamped less
                        // than 24 hours (86,400,000 ms) ago; an older record falls through to the
                        // server fetch.
                        long validInterval = System.currentTimeMillis() - cachedInfo.getValidTime();
                        if (validInterval < 1000 * 60 * 60 * 24) {
                            cachedCoinInfo = cachedInfo;
                            if (curDate != cachedCoinInfo.getDay()) {
                                cachedCoinInfo.setDay(curDate);
                                cachedCoinInfo.setNum(0);
                            }
                            return cachedCoinInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLogger.logEvent("im_chat_coin_1");
            e.printStackTrace();
        }

        try {
            // The response is handled later on the UI thread, so the fresh record below is
            // returned now and replaced once the result arrives. That fresh record is not saved to
            // the database.
            fetchCoinInfoFromServer();
        } catch (Exception e) {
            DebugLogger.logEvent("im_chat_coin_2");
            e.printStackTrace();
        }

        return createCoinInfo();
    }

    private static CoinMessageInfoModel createCoinInfo() {
        // Replaces the shared cache with a zeroed record for today, stamped with the current time
        // and the session's user id.
        cachedCoinInfo = new CoinMessageInfoModel();
        cachedCoinInfo.setDay(StringUtils.parseIntOrMinusOne(TimeUtils.currentDate()));
        cachedCoinInfo.setNum(0);
        cachedCoinInfo.setTotal_num(0);
        cachedCoinInfo.setValidTime(System.currentTimeMillis());
        cachedCoinInfo.setUserId(SessionManager.getInstance().getUserId());
        return cachedCoinInfo;
    }

    /**
     * freeMsgEndedState caches the answer, so the stored mark is read only while the state is -1.
     * After a first read that finds no mark, the state is 0 and later calls return false without
     * reading again, until markFreeMsgEnded runs.
     */
    public static boolean isFreeMsgEnded() {
        if (freeCoinStrategy == 1) {
            if (freeMsgEndedState == 1) {
                return true;
            } else if (freeMsgEndedState == -1) {
                String tmpDate = ImDbOpera.getInstance().getStringSetting("free_coin_msg_end_rmd", "");
                freeMsgEndedState = 0;
                if (StringUtils.isNotEmpty(tmpDate)) {
                    // Under strategy 1, the stored mark counts only if it holds today's date; a
                    // mark from an earlier day leaves the state at 0.
                    if (StringUtils.parseIntOrMinusOne(tmpDate) == StringUtils.parseIntOrMinusOne(TimeUtils.currentDate())) {
                        freeMsgEndedState = 1;
                        return true;
                    }
                }
            }
        } else {
            if (freeMsgEndedState == 1) {
                return true;
            } else if (freeMsgEndedState == -1) {
                String tmpDate = ImDbOpera.getInstance().getStringSetting("free_coin_msg_end_rmd", "");
                freeMsgEndedState = 0;
                if (StringUtils.isNotEmpty(tmpDate)) {
                    // Under any other strategy, any non-empty stored mark ends the free messages,
                    // whatever its date.
                    freeMsgEndedState = 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the class lock, the same monitor used by the increment and the server swap. Returns
     * true unless the active limit is reached: under strategy 1 with dailyLimit 6, num 5 gives
     * true and num 6 gives false.
     */
    public static synchronized boolean hasValidFreeNum() {
        cachedCoinInfo = loadCoinInfo();
        Logger.log("sloth-coin  hasValidFreeNum FC_STG: " + freeCoinStrategy);
        if (cachedCoinInfo != null) {
            Logger.log("sloth-coin  hasValidFreeNum date: " + cachedCoinInfo.getDay()
                    + " num: " + cachedCoinInfo.getNum() + " total_num: " + cachedCoinInfo.getTotal_num());
            if (freeCoinStrategy == 1) {
                if (cachedCoinInfo.getNum() >= dailyLimit) {
                    Logger.log("sloth-coin  hasValidFreeNum1 : false ");
                    return false;
                }
            } else {
                if (cachedCoinInfo.getTotal_num() >= totalLimit) {
                    Logger.log("sloth-coin  hasValidFreeNum2 : false ");
                    return false;
                }
            }
        }
        Logger.log("sloth-coin  hasValidFreeNum3 : true ");
        return true;
    }

    /**
     * Set on the first initCache call, so later calls do nothing even if the background load
     * fails.
     */
    private static boolean cacheInitialized = false;

    public static synchronized void initCache() {
        Logger.log("sloth-coin  initCache isInited :  " + cacheInitialized);
        if (!cacheInitialized) {
            cacheInitialized = true;
            // init cache from local DB
            int curDate = StringUtils.parseIntOrMinusOne(TimeUtils.currentDate());
            if (cachedCoinInfo != null) {
                if (curDate != cachedCoinInfo.getDay()) {
                    cachedCoinInfo.setDay(curDate);
                    cachedCoinInfo.setNum(0);
                }
                Logger.log("sloth-coin  initCache 内存缓存数据 day: " + cachedCoinInfo.getDay()
                        + " num: " + cachedCoinInfo.getNum() + " total_num: " + cachedCoinInfo.getTotal_num());
                return;
            }
            try {
                // Loading runs on the database pool, so initCache returns before cachedCoinInfo is
                // filled.
                SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                    try {
                        String coinInfo = ImDbOpera.getInstance().getStringSetting("coin_msg_info_v1", "");
                        if (StringUtils.isNotEmpty(coinInfo)) {
                            CoinMessageInfoModel cachedInfo = JSON.parseObject(coinInfo, CoinMessageInfoModel.class);
                            if (cachedInfo != null) {
                                Logger.log("sloth-coin  initCache 本地数据库缓存数据 date: " + cachedInfo.getDay()
                                        + " num: " + cachedInfo.getNum() + " total_num: " + cachedInfo.getTotal_num());

                                // Same age rule as loadCoinInfo: under strategy 1, a record older
                                // than 24 hours is ignored and the cache stays null.
                                if (freeCoinStrategy == 1) {
                                    long validInterval = System.currentTimeMillis() - cachedInfo.getValidTime();
                                    if (validInterval < 1000 * 60 * 60 * 24) {
                                        cachedCoinInfo = cachedInfo;
                                        if (curDate != cachedCoinInfo.getDay()) {
                                            cachedCoinInfo.setDay(curDate);
                                            cachedCoinInfo.setNum(0);
                                        }
                                    }
                                } else {
                                    cachedCoinInfo = cachedInfo;
                                    if (curDate != cachedCoinInfo.getDay()) {
                                        cachedCoinInfo.setDay(curDate);
                                        cachedCoinInfo.setNum(0);
                                    }
                                }
                            }
                        } else {
                            // When no record is stored, the server is asked from the UI thread and
                            // the freshness check below is skipped.
                            UiUtils.runOnUiThread(() -> {
                                try {
                                    fetchCoinInfoFromServer();
                                } catch (Exception e) {
                                    DebugLogger.logEvent("im_chat_coin_2");
                                    e.printStackTrace();
                                }
                            });
                            return;
                        }
                        // Fetches again when nothing usable was loaded or the record was stamped
                        // more than 30 minutes (1,800,000 ms) ago.
                        if (cachedCoinInfo == null || System.currentTimeMillis() - cachedCoinInfo.getValidTime() > 1000 * 60 * 30) {
                            UiUtils.runOnUiThread(() -> {
                                try {
                                    Logger.log("sloth-coin  缓存过期了，则从后台拉取....");
                                    fetchCoinInfoFromServer();
                                } catch (Exception e) {
                                    DebugLogger.logEvent("im_chat_coin_2");
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e) {
                        DebugLogger.logEvent("im_chat_coin_1");
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                DebugLogger.logEvent("im_chat_coin_1");
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the user's coin record from the server. On success it stamps the result with the
     * current time, so the 30-minute and 24-hour windows count from this fetch. It then swaps the
     * result into the cache under the class lock and saves it as JSON on the database pool. A
     * failed request leaves everything unchanged.
     */
    private static void fetchCoinInfoFromServer() {
        final ApiRequest userRequest = new ApiRequest("api/room/get_free_coin_code");
        userRequest.setResultClass(CoinMessageInfoModel.class);
        userRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(final ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CoinMessageInfoModel resultModel = (CoinMessageInfoModel) apiRequest.getResult(AppConfig.baseOneKey);
                            if (resultModel != null) {
                                resultModel.setValidTime(System.currentTimeMillis());
                                synchronized (FreeCoinManager.class) {
                                    cachedCoinInfo = resultModel;
                                }

                                Logger.log("sloth-coin  refreshCoinMsgNum date: " + cachedCoinInfo.getDay()
                                        + " num: " + cachedCoinInfo.getNum() + " total_num: " + cachedCoinInfo.getTotal_num());

                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImDbOpera.getInstance().updateStringSetting(
                                                "coin_msg_info_v1", JSON.toJSONString(resultModel));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest apiRequest, int errorType, String errorMsg) {

                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).execute();
    }

    /**
     * Sets the in-memory state first so isFreeMsgEnded answers true at once. Today's date is saved
     * on the database pool, to be read on a later run where the state starts at -1.
     */
    public static void markFreeMsgEnded() {
        freeMsgEndedState = 1;
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().updateStringSetting(
                        "free_coin_msg_end_rmd", TimeUtils.currentDate());
            }
        });
    }
}

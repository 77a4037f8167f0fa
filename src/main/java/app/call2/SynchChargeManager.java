/*
 * Keeps billing and reporting state for one synch session in a process-wide singleton, sending
 * JSON chat messages and HTTP requests. startCall or resumeWall marks a call started; onWallActive
 * then arms reporting; onElapsedTick, fed elapsed seconds, handles renewals, balance checks and
 * running out of paid time. Three java.util.Timer jobs share these fields: the wall timer sends
 * duration or wall-status reports every 30 seconds, the sale timer reports at the configured wall
 * time, and the status timer sends status 1 every 30 seconds. stopCall sends the final report and
 * a popup, and reset clears state for the next call.
 */
package app.call2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.SSComplaintActivity;
import com.elnovio.synchwall.SSPreviewActivity;
import com.elnovio.synchwall.model.SSUnfinishedModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import manager.AppManager;
import popup.ComplaintPopup;
import popup.PreviewPopup;
import popup.RenewPopup;

import app.util.AccountStore;
import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

public class SynchChargeManager {

    /**
     * Global switch read by onElapsedTick; while false, non-anchors skip the balance check.
     */
    public static boolean sCharging = true;

    /**
     * Created lazily by getInstance; every caller shares this one instance and its fields.
     */
    private static SynchChargeManager instance;
    // 每30秒上报一次
    private static final int POST_INTERVAL = 30;


    /**
     * Set by onWallActive only for a started call, and cleared by reset. While false,
     * onElapsedTick ignores ticks and the wall timer sends wall status instead of duration.
     */
    private boolean synchReady;


    /**
     * Package-private so ReuseWallSuccessTask can set it. reset sets it to an empty string, not
     * null.
     */
    String historyId;

    /**
     * Business type stamped into most outgoing messages; sendStatusReport uses 13 instead.
     */
    private int bType = 14;
    private Timer wallTimer; // 上报拍卖墙状态 和上报拍卖墙心跳
    private TimerTask wallTimerTask;

    /**
     * Sale-report period in seconds, read from config in startReportSaleTimer; twice this period
     * is also the staleness limit for wall reports.
     */
    private int wallTime;
    private Timer reportTimer;// 定时上报拍卖墙
    private TimerTask reportTimerTask;


    private Timer statusTimer;// 上报拍卖墙状态
    private TimerTask statusTimerTask;

    /**
     * Value that waitTime takes after each sendWallStatus.
     */
    private final int maxWait = 30;
    /**
     * Time of the last status-1 wall report. The sale timer stops both timers when this is older
     * than two sale periods.
     */
    private long lastReportTime;
    /**
     * Time of the last duration report. It stays 0 until the first one, which maybeStartWallUpdate
     * treats as never reported.
     */
    private long lastCallMillis = 0L;
    // 计费段数
    private int section = 1;
    /**
     * Sent as wait_time: 0 right after stopWallTimer, and maxWait after any wall-status report.
     */
    private int waitTime = 0;

    /**
     * True from startCall or resumeWall until reset. It blocks a second startCall unless the call
     * is multi-player on the same history id, and stopCall does nothing while it is false.
     */
    private boolean isStarted;
    private boolean isAnchor;
    private int elapsedSeconds;
    private int prevElapsed;
    /**
     * Set by resumeWall so getElapsedTime adds prevElapsed, the seconds already played before the
     * resume.
     */
    private boolean resumed;
    /**
     * Set when remove_from_wall succeeds or through setNeedRemove; reset then calls
     * reuseWall(false) once and clears it.
     */
    private boolean needRemove;// 是否需要重新上墙
    /**
     * Static copy of startCall's callCharged argument, cleared by reset.
     */
    public static boolean isCallCharged = false;


    // 同步上报间隔（秒）
    private int synchInterval;

    /**
     * Decides whether onWallActive takes the user off the wall, and whether a multi-player anchor
     * sends only wall status.
     */
    private boolean multiPlayer;

    /**
     * Only getInstance creates the instance.
     */
    private SynchChargeManager() {
    }

    /**
     * Receives each room message passed to onRoomMessage before the manager acts on it.
     */
    public interface RoomMessageListener {
        void onMsgReceived(int seq, int msg_type, RoomMemberModel senderInfo, JSONObject dataObj);
    }

    private RoomMessageListener listener;

    public void setListener(RoomMessageListener listener) {
        this.listener = listener;
    }

    public String getHistoryId() {
        return historyId;
    }

    private SSWallRuleModel ruleModel;

    public SSWallRuleModel getRuleModel() {
        return ruleModel;
    }

    /**
     * Takes the call's elapsed seconds and ignores 0 or less, or any tick before onWallActive.
     * Each multiple of 30 may restart the wall timer and, for a charging non-anchor, check the
     * balance. Once synchInterval is set by onWallActive, it drives the type 2 reports. For
     * non-anchors on rule types 1 and 2 it compares elapsed time with paid time.
     */
    public void onElapsedTick(int seconds) {
        if (seconds <= 0 || !synchReady) {
            return;
        }
        // Stored for getElapsedTime and so also for the timer's duration reports.
        this.elapsedSeconds = seconds;
        if (seconds % POST_INTERVAL == 0) {
            maybeStartWallUpdate(seconds);
            if (sCharging && !isAnchor) {
                try {
                    checkRenewPrice(seconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With synchInterval 0 this never fires. After each report the interval is read again 3
        // seconds later, so it drops to 0 once type 2 reports are no longer allowed.
        if (synchInterval > 0 && seconds % synchInterval == 0) {
            AppManager.getInstance().report(2, new SessionHelper.ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {

                }
            });

            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchInterval = AppManager.getInstance().canReport(2) ? AppManager.getInstance().getConfig().getSynch_time() : 0;
                }
            }, 3000);
        }
        // Example: 300-second sections, section 2, resumed with prevElapsed 200 and elapsed 340
        // give 600 - 540 = 60.
        int remainingTime = getTotalTime() - getElapsedTime();
        VideoLog.info("SSChargeManager 当前时间:" + getElapsedTime() + " 总时间:" + getTotalTime());
        if (!isAnchor && ruleModel != null && (ruleModel.getType() == 1 || ruleModel.getType() == 2)) {
            // The renew popup appears only at exactly 60 seconds left, for rule type 1 with a
            // renew price. Its countdown is 60000 ms and a click sends sendRenewRequest. Because
            // the test is equality, a skipped second misses the popup.
            if (ruleModel.getRenewPrice() > 0 && ruleModel.getType() == 1 && remainingTime == 60) {
                RenewPopup body = new RenewPopup(LoverApplication.getInstance(), ruleModel.getRenewPrice(), remainingTime * 1000, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRenewRequest();
                    }
                });
                ScreenShareController.getInstance().getFloatViewManager().addAlertContainer(body);
            }
            // Running out of paid time ends the call normally (exception 0) and hangs up the
            // screen share.
            if (remainingTime <= 0) {
                stopCall(0);
                ScreenShareController.getInstance().hangUp();
            }
        }
    }


    /**
     * Passes isNewPlay as startCall's isAnchor, with no user and callCharged false.
     */
    public void startCallWithoutUser(String historyId, SSWallRuleModel ruleModel, boolean isNewPlay, boolean multiPlayer) {
        startCall(historyId, ruleModel, isNewPlay, multiPlayer, null, false);
    }

    /**
     * Only records session state; reporting starts later in onWallActive.
     */
    public void startCall(String historyId, SSWallRuleModel ruleModel, boolean isAnchor, boolean multiPlayer, SimpleUser normalUser, boolean callCharged) {
        // A repeat start is let through only when the current and the new session are both
        // multi-player on the same history id; the fields are then overwritten. historyId must not
        // be null.
        boolean multi = this.multiPlayer && multiPlayer && historyId.equals(this.historyId);
        if (isStarted && !multi) {
            VideoLog.error("SSChargeManager startCall 重复");
            return;
        }

        VideoLog.info("SSChargeManager startCall isAnchor:" + isAnchor + " multi:" + multiPlayer + " historyId:" + historyId + " ruleModel:" + JSON.toJSONString(ruleModel));
        isStarted = true;
        isCallCharged = callCharged;

        this.isAnchor = isAnchor;
        this.historyId = historyId;
        this.ruleModel = ruleModel;

        this.multiPlayer = multiPlayer;
    }

    /**
     * Continues an earlier session. duration becomes prevElapsed, and quitTime becomes section
     * with a minimum of 1 (0 gives 1, 3 gives 3). isAnchor and multiPlayer keep their current
     * values.
     */
    public void resumeWall(int duration, int quitTime, String historyId, SSWallRuleModel ruleModel) {
        isStarted = true;
        resumed = true;
        prevElapsed = duration;
        section = Math.max(quitTime, 1);
        this.historyId = historyId;
        this.ruleModel = ruleModel;
    }

    public SSUnfinishedModel getUnfinishedModel() {
        return unfinishedModel;
    }

    private SSUnfinishedModel unfinishedModel;


    /**
     * Success marks the user for re-listing on the next reset and stops the sale timer; failure
     * changes nothing.
     */
    private void removeFromWall() {
        ApiRequest apiRequest = new ApiRequest("api/synch/remove_from_wall").setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int id, String error) {

            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                needRemove = true;
                stopReportSaleTimer();
            }

        });
        apiRequest.startWithMode(1);
    }


    /**
     * Re-lists the user on the wall. ReuseWallCallback handles the reply, and isAnchor picks the
     * timers that restart on success.
     */
    public void reuseWall(boolean isAnchor) {
        ApiRequest apiRequest = new ApiRequest("api/synch/reuse_wall").setCallback(new ReuseWallCallback(this, isAnchor));
        apiRequest.startWithMode(1);
    }

    /**
     * Paid seconds so far, for example 300 * 2 = 600. Without a rule model it is 0.
     */
    private int getTotalTime() {
        if (ruleModel == null) return 0;
        // 乘以几个section
        return ruleModel.getTpDuration() * section;
    }

    /**
     * Only a resumed session adds the seconds played before the resume; for example, 200 + 340 =
     * 540.
     */
    private int getElapsedTime() {
        if (resumed) {
            return prevElapsed + elapsedSeconds;
        }
        return elapsedSeconds;
    }

    /**
     * Sends status 1 at once and then every 30000 ms. The previous task is cancelled first, but
     * the Timer and its thread are reused.
     */
    public void startStatusTimer() {
        stopStatusTimer();
        if (statusTimer == null) {
            statusTimer = new Timer();
        }
        if (statusTimerTask != null) statusTimerTask.cancel();
        statusTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendStatusReport(1);
            }
        };
        statusTimer.schedule(statusTimerTask, 0, 30000); // 每30秒
    }

    /**
     * Cancels only the task; the Timer stays for the next startStatusTimer.
     */
    public void stopStatusTimer() {
        if (statusTimerTask != null) {
            statusTimerTask.cancel();
            statusTimerTask = null;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SynchChargeManager getInstance() {
        if (instance == null) {
            instance = new SynchChargeManager();
        }
        return instance;
    }

    /**
     * Timers and the re-listing happen even when no call was started. The popup that stopCall has
     * just shown (complaint or preview) stays for the user: the share's reset follows every stop.
     * The state clear only happens for a started call. The status timer is not stopped here.
     */
    public void reset() {
        stopWallTimer();
        stopReportSaleTimer();
        // Re-listing happens before the early return, so a removal still gets undone when no call
        // was started.
        if (needRemove) {
            reuseWall(false);
            needRemove = false;
        }
        if (!isStarted) {
            return;
        }

        isStarted = false;
        synchReady = false;
        isAnchor = false;
        resumed = false;
        elapsedSeconds = 0;
        prevElapsed = 0;
        ruleModel = null;
        unfinishedModel = null;
        // An empty id makes maybeStartWallUpdate skip restarts until a new id is set.
        historyId = "";
        multiPlayer = false;
        section = 1;
        isCallCharged = false;
    }

    /**
     * Static, so the loads in init run once per process after login; if init is called while
     * logged out, a later call tries again.
     */
    private static boolean initialized;

    public void init() {
        if (!initialized && SessionManager.getInstance().isLoggedIn()) {
            loadWallDetail();
            loadUnfinished();
            initialized = true;
        }
    }

    /**
     * The listener sees each message first. 6032 with seq 1017 stops wall and sale reporting. 6022
     * and 6023 with seq 0 each add a section, and 6023 also shows the new total in whole minutes:
     * 600-second sections at section 2 show 600/60*2 = 20.
     */
    public void onRoomMessage(int seq, int msg_type, RoomMemberModel senderInfo, JSONObject dataObj) {
        if (listener != null) listener.onMsgReceived(seq, msg_type, senderInfo, dataObj);
        if (msg_type == 6032 && seq == 1017) {
            stopWallTimer();
            stopReportSaleTimer();
        }
        if (msg_type == 6022 && seq == 0) {
            section++;
            UiUtils.showToast(R.string.je);
        }
        if (msg_type == 6023 && seq == 0) {
            section++;
            UiUtils.showTextToast(String.format(LoverApplication.getInstance().getString(R.string.ke),
                    ruleModel.getTpDuration() / 60 * section), Toast.LENGTH_LONG);
        }
    }

    /**
     * Applies the same rule as startCall's guard, so a true result means startCall will proceed.
     * historyId must not be null.
     */
    public boolean canStartCall(String historyId, boolean multi) {
        boolean sameWall = this.multiPlayer && multi && historyId.equals(this.historyId);
        return !isStarted || sameWall;
    }


    /**
     * Reports whether a call is started, whether or not it is billed.
     */
    public boolean isCharging() {
        return isStarted;
    }

    public void setNeedRemove(boolean needRemove) {
        this.needRemove = needRemove;
    }

    public void setUnfinishedModel(SSUnfinishedModel model) {
        unfinishedModel = model;
    }

    /**
     * Sets lastCallMillis at once, even when the anchor's send is delayed. role is 0 for the
     * anchor and 1 otherwise. The anchor's message goes out 2 seconds later with duration plus 2
     * (120 becomes 122). Others send at least 1, so 0 becomes 1.
     */
    private void sendDurationReport(int duration) {
        lastCallMillis = System.currentTimeMillis();
        final JSONObject json = new JSONObject();
        json.put("type", 6041);
        json.put("b_type", bType);
        json.put("multi_player", multiPlayer ? 1 : 0);
        json.put("history_id", historyId);
        json.put("role", isAnchor ? 0 : 1);
        if (isAnchor) {
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    json.put("duration", duration + 2);
                    sendMsg(json.toJSONString());
                }
            }, 2000);
        } else {
            json.put("duration", Math.max(duration, 1));
            sendMsg(json.toJSONString());
        }

    }

    /**
     * Status message with the fixed b_type 13 and no history id; the status timer always passes 1.
     */
    private void sendStatusReport(int quit) {
        final JSONObject json = new JSONObject();
        json.put("type", 6031);
        json.put("b_type", 13);
        json.put("status", quit);
        sendMsg(json.toJSONString());
    }

    // 上报拍卖墙状态
    private void sendWallStatus(int status) {
        // Only status 1 counts as a live report in the sale timer's staleness check.
        if (status == 1) {
            lastReportTime = System.currentTimeMillis();
        }
        JSONObject json = new JSONObject();
        json.put("type", 6031);
        json.put("b_type", bType);
        json.put("status", status);
        json.put("wait_time", waitTime);
        json.put("history_id", historyId);
        sendMsg(json.toJSONString());
        // So the first wall-status report after stopWallTimer carries wait_time 0, and later ones
        // carry 30.
        waitTime = maxWait;
    }


    /**
     * Cost is the per-minute renew price times (seconds + 60) / 60, truncated; price 10 at 120 s
     * gives 30. A balance at or below the cost hangs up at once if the balance is under 20 seconds
     * old. An older balance is fetched again with the flag false, and the call hangs up only if
     * that fresh balance is still short.
     */
    private void checkRenewPrice(final int seconds) {
        // 检查余额是否足够支付到下一分钟，不足时提示
        if (ruleModel != null && ruleModel.getRenewPrice() > 0) {
            UiUtils.runOnUiThread(() -> {
                AccountStore.fetchCharge(true, (success, valueModel) -> {
                    if (success && valueModel != null) {
                        try {
                            int vcoinCost = (int) (ruleModel.getRenewPrice() * (seconds + 60) / 60f);
                            // 余额不足
                            if (valueModel.getCharge() <= vcoinCost) {
                                UiUtils.runOnUiThread(() -> {
                                    // The absolute value treats a timestamp in the future as aged
                                    // as well.
                                    if (Math.abs(System.currentTimeMillis() - valueModel.getValueTime()) >=
                                            20 * 1000) {// 余额数据超过20秒则重新请求
                                        AccountStore.fetchCharge(false, (success1, freshValueModel) -> {
                                            if (success1) {
                                                int vcoinCost2 = (int) (ruleModel.getRenewPrice()
                                                        * (seconds + 60) / 60f);
                                                if (freshValueModel.getCharge() <= vcoinCost2) {
                                                    UiUtils.runOnUiThread(() -> {
                                                        // 真没钱
                                                        ScreenShareController.getInstance().hangUp();
                                                        UiUtils.showToast(R.string.ii);
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        // 真没钱
                                        ScreenShareController.getInstance().hangUp();
                                        UiUtils.showToast(R.string.ii);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            });
        }
    }

    /**
     * Uses the wall and history ids passed in, not the manager's own historyId.
     */
    public void sendWallStop(String wallId, String historyId) {
        JSONObject json = new JSONObject();
        json.put("type", 6071);
        json.put("b_type", bType);
        json.put("wall_id", wallId);
        json.put("history_id", historyId);
        sendMsg(json.toJSONString());
    }


    /**
     * Returns before 45 seconds, within 60 s of the last duration report, or without a history id.
     * Otherwise only a rule with a renew price restarts the wall timer, whose first run reports at
     * once.
     */
    private void maybeStartWallUpdate(int seconds) {
        // 超过一分钟未上报时长则重新启动墙定时器
        if (seconds < 45 || (lastCallMillis > 0 && (System.currentTimeMillis() - lastCallMillis <= 60 * 1000)) || !StringUtils.isNotEmpty(historyId)) {
            return;
        }
        if (ruleModel != null && ruleModel.getRenewPrice() > 0) {
            startWallTimer();
        }
    }

    /**
     * Every id in the message comes from the arguments, not from the session fields.
     */
    public void sendVcoinCost(int vcoinCost, String wallId, String historyId, long roomId) {
        JSONObject json = new JSONObject();
        json.put("type", 6001);
        json.put("b_type", bType);
        json.put("history_id", historyId);
        json.put("wall_id", wallId);
        json.put("vcoin", vcoinCost);
        json.put("room_id", roomId);
        sendMsg(json.toJSONString());
    }

    /**
     * Replaces any running wall timer with a new Timer that runs at once and then every 30 s.
     * Before onWallActive it sends wall status 1. After that, a multi-player anchor still sends
     * only wall status, while everyone else sends the elapsed duration; a non-anchor with a rule
     * also updates post-paid data with the renew price.
     */
    public void startWallTimer() {
        if (wallTimer != null || wallTimerTask != null) {
            stopWallTimer();
        }
        wallTimer = new Timer();
        wallTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 视频通话
                if (synchReady) {
                    // 多人模式主播只上报墙状态
                    if (multiPlayer && isAnchor) {
                        // 拍卖墙状态
                        sendWallStatus(1);
                    } else {
                        int duration = getElapsedTime();
                        if (!isAnchor && ruleModel != null) {
                            VideoCallManager.updatePostPaidData(3, ruleModel.getRenewPrice(), duration);
                        }
                        sendDurationReport(duration);
                    }
                } else {
                    // 拍卖墙状态
                    sendWallStatus(1);
                }
            }
        };
        // 30秒上报一次
        wallTimer.schedule(wallTimerTask, 0, POST_INTERVAL * 1000);
    }


    /**
     * Also called by ReuseWallCallback on error 1114. Status 1 in the reply stores the returned
     * history id and starts the wall and sale timers on the UI thread; failure or any other status
     * changes nothing.
     */
    final void loadWallDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("v", 3);

        final ApiRequest request = new ApiRequest("api/synch/wall_detail", params).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int id, String error) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject dataObj = request.getDataObject();
                        if (dataObj != null) {
                            int status = dataObj.getIntValue("status");
                            if (status == 1) {
                                historyId = dataObj.getString("history_id");
                                startWallTimer();
                                startReportSaleTimer();
                            }
                        }
                    }
                });
            }
        });
        request.start();
    }

    /**
     * Failure clears unfinishedModel, and success does not store the model. For a non-anchor
     * session whose rule type is not 4, success opens the preview screen on the current top
     * activity.
     */
    private void loadUnfinished() {
        ApiRequest apiRequest = new ApiRequest("api/synch/unfinished_synch").setModelClass(SSUnfinishedModel.class).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int id, String error) {
                unfinishedModel = null;
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                SSUnfinishedModel ssUnfinishedModel = (SSUnfinishedModel) apiRequest.getModel();
                if (ssUnfinishedModel != null && ssUnfinishedModel.getIsAnchor() == 0// 0为普通用户
                        && ssUnfinishedModel.getRule().getType() != 4
                ) {
                    // An id saved under last_ignore_history_id suppresses the prompt for that one
                    // session.
                    String lastIgnore = PrefsStore.getString("last_ignore_history_id");
                    if (StringUtils.isNotEmpty(lastIgnore) && lastIgnore.equals(ssUnfinishedModel.getHistoryId())) {
                        return;
                    }
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Activity topActivity = SessionManager.getInstance().getCurrentActivity();
                            // With no current activity the prompt is dropped, not retried.
                            if (topActivity != null) {
                                Intent intent = new Intent(topActivity, SSPreviewActivity.class);
                                intent.putExtra("model", ssUnfinishedModel);
                                intent.putExtra("show_ignore", true);
                                intent.putExtra("unfinished", true);
                                topActivity.startActivity(intent);
                            }
                        }
                    });

                }
            }
        });

        apiRequest.start();
    }

    /**
     * Each outgoing JSON message goes through here and is logged before it is sent.
     */
    private void sendMsg(String msg) {
        VideoLog.info("SSChargeManager sendMsg:" + msg);
        SlothChatManager.getInstance().sendJsonMsg(msg);
    }


    /**
     * Needs report type 4 to be allowed and a positive wall_time; otherwise it only logs. The
     * first run comes after one period and later ones every period (60 gives 60000 ms). A run
     * stops both timers when the last status-1 wall report is older than two periods. Otherwise it
     * reports type 4 and, 3 s later, stops itself if type 4 is no longer allowed.
     */
    public void startReportSaleTimer() {
        if (!AppManager.getInstance().canReport(4)) {
            VideoLog.error("canReport(4) false");
            return;
        }
        wallTime = AppManager.getInstance().getConfig().getWall_time();
        if (wallTime <= 0) {
            VideoLog.error("reportSaleInterval <= 0");
            return;
        }
        VideoLog.info("startReportSaleTimer " + wallTime);
        // The Timer is created once and reused; only the task is replaced.
        if (reportTimer == null) {
            reportTimer = new Timer();
        }
        if (reportTimerTask != null) {
            reportTimerTask.cancel();
        }
        reportTimerTask = new TimerTask() {
            @Override
            public void run() {
                VideoLog.info("ReportSaleTimer report");
                long now = System.currentTimeMillis();
                if (now - lastReportTime > wallTime * 2 * 1000) {
                    stopWallTimer();
                    stopReportSaleTimer();
                    return;
                }
                AppManager.getInstance().report(4, new SessionHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {

                    }
                });

                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppManager.getInstance().canReport(4)) {
                            stopReportSaleTimer();
                        }
                    }
                }, 3000);
            }
        };
        reportTimer.schedule(reportTimerTask, wallTime * 1000, wallTime * 1000);
    }


    /**
     * Cancels only the task, leaving reportTimer for reuse.
     */
    public void stopReportSaleTimer() {
        if (reportTimerTask != null) {
            VideoLog.info("stopReportSaleTimer ");
            reportTimerTask.cancel();
            reportTimerTask = null;
        }
    }

    /**
     * A single-player session is taken off the wall first, even when no call is started. For a
     * started call it then marks synch ready, reads the sync interval (0 when type 2 is not
     * allowed), starts the wall timer and sends one duration report.
     */
    public void onWallActive() {
        if (!multiPlayer) {
            try {
                removeFromWall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isStarted) {
            return;
        }
        synchReady = true;
        try {
            synchInterval = AppManager.getInstance().canReport(2) ? AppManager.getInstance().getConfig().getSynch_time() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        startWallTimer();

        int duration = getElapsedTime();
        sendDurationReport(duration);
    }

    /**
     * Resets waitTime to 0 and cancels both the task and the Timer, so the next startWallTimer
     * builds a new Timer. With nothing running, it only resets waitTime.
     */
    public void stopWallTimer() {
        VideoLog.info("stopUpdateWallStateTimer ");
        waitTime = 0;
        try {
            if (wallTimerTask != null) {
                wallTimerTask.cancel();
                wallTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (wallTimer != null) {
                wallTimer.cancel();
                wallTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless a call is started. It sends a last duration report if time has passed,
     * then the end message: 6051 with duration when exception is 0, else 6061 with the code. The
     * local role is 1 for the anchor, so role ^ 1 sends 0 for the anchor, matching
     * sendDurationReport. It then shows a popup; state stays until reset.
     */
    public void stopCall(int exception) {
        if (!isStarted) {
            return;
        }
        VideoLog.info("SSChargeManager stopTP exception:" + exception);
        final int role = isAnchor ? 1 : 0;
        // Captured so popup clicks still open the right session after reset empties historyId.
        final String currentHistoryId = historyId;

        int duration = getElapsedTime();
        if (duration > 0) {
            sendDurationReport(duration);
        }

        final JSONObject json = new JSONObject();
        json.put("b_type", bType);
        json.put("history_id", historyId);
        json.put("role", role ^ 1);
        json.put("multi_player", multiPlayer ? 1 : 0);

        if (exception > 0) {
            json.put("exception", exception);
            json.put("type", 6061);
        } else {
            json.put("duration", getElapsedTime());
            json.put("type", 6051);
        }
        sendMsg(json.toJSONString());
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Context context = LoverApplication.getInstance();
                if (exception == 0) {
                    ComplaintPopup body = new ComplaintPopup(context, isAnchor, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SSComplaintActivity.class);
                            intent.putExtra("isAnchor", role == 1);
                            intent.putExtra("history_id", currentHistoryId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    ScreenShareController.getInstance().getFloatViewManager().addAlertContainer(body);
                } else {
                    // Exception code 4 sets the popup's third flag.
                    PreviewPopup body = new PreviewPopup(context, role == 1, exception == 4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SSPreviewActivity.class);
                            intent.putExtra("unfinished", true);
                            intent.putExtra("history_id", currentHistoryId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    ScreenShareController.getInstance().getFloatViewManager().addAlertContainer(body);
                }
            }
        });


    }

    /**
     * Asks for section + 1 at the rule's renew price; section itself only rises when 6022 or 6023
     * arrives. Needs a rule model.
     */
    public void sendRenewRequest() {
        final JSONObject json = new JSONObject();
        json.put("type", 6021);
        json.put("b_type", bType);
        json.put("history_id", historyId);
        json.put("section", section + 1);
        json.put("vcoin", ruleModel.getRenewPrice());
        sendMsg(json.toJSONString());
    }

    /**
     * Unlike removeFromWall, success only stops the status timer on the UI thread and leaves
     * needRemove and the sale timer unchanged.
     */
    public void removeFromWallAndStopStatus() {
        ApiRequest apiRequest = new ApiRequest("api/synch/remove_from_wall").setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int id, String error) {

            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopStatusTimer();
                    }
                });
            }

        });
        apiRequest.startWithMode(1);
    }
}

package manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.saleacty.model.ActModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * The app's tasks and campaigns: the report settings (which usage reports the server wants and
 * how often), the campaign running now, task events (a newbie task done: profile filled, friend
 * added, first charge, content published …) and the rewards they leave to collect. The settings
 * load on first use.
 */
public class AppManager {

    /** How often the call screens report (seconds); 0 = never. */
    public static class ReportConfig {
        private int synch_time;
        private int wall_time;
        private JSONArray report_types;

        public int getSynch_time() { return synch_time; }
        public void setSynch_time(int synch_time) { this.synch_time = synch_time; }
        public int getWall_time() { return wall_time; }
        public void setWall_time(int wall_time) { this.wall_time = wall_time; }
        public JSONArray getReport_types() { return report_types; }
        public void setReport_types(JSONArray report_types) { this.report_types = report_types; }
    }

    private static AppManager instance;

    private volatile ReportConfig config = new ReportConfig();
    private volatile ActModel currentAct;
    private volatile boolean loading;
    /** Tasks done whose reward has not been collected. */
    private final Set<Integer> pendingRewards = ConcurrentHashMap.newKeySet();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
            instance.start();
        }
        return instance;
    }

    /** Loads the report settings and the campaign running now. */
    public void start() {
        if (loading) {
            return;
        }
        loading = true;
        new ApiRequest("api/act/get_app_config").setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                JSONObject result = r.getResponseJson();
                if (result != null) {
                    ReportConfig c = result.toJavaObject(ReportConfig.class);
                    if (c != null) {
                        config = c;
                    }
                    JSONObject act = result.getJSONObject("act");
                    currentAct = act == null ? null : act.toJavaObject(ActModel.class);
                }
                loading = false;
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                loading = false;
            }
        }).send(0);
    }

    public ReportConfig getConfig() {
        return config;
    }

    /** The server wants reports of this type (2 call duration, 4 wall sales). */
    public boolean canReport(int type) {
        JSONArray types = config.getReport_types();
        return types != null && types.contains(type);
    }

    public void report(int type, final SessionHelper.ResultCallback callback) {
        post("api/act/report_stat", "type", type, callback);
    }

    // ---- the campaign ----

    public ActModel getCurrentAct() {
        return currentAct;
    }

    public ActModel getActivityModel() { return getCurrentAct(); }

    public boolean isActEnabled(int type) {
        ActModel act = currentAct;
        return act != null && act.getType() == type && act.isRunning(System.currentTimeMillis());
    }

    public boolean isActivityAvailable(int type) { return isActEnabled(type); }

    /** Reports the campaign goal reached; the result is the golds won. */
    public void reportAct(int type, SessionHelper.ResultCallback callback) {
        post("api/act/report_act", "type", type, callback);
    }

    public void reportActivity(int type, SessionHelper.ResultCallback callback) { reportAct(type, callback); }

    // ---- tasks ----

    /** A task event happened; a task with a reward leaves it to collect. */
    public void completeTask(final int taskId) {
        post("api/task/complete_task", "task_id", taskId, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success && result instanceof JSONObject && ((JSONObject) result).getIntValue("reward") > 0) {
                    pendingRewards.add(taskId);
                }
            }
        });
    }

    public void notifyEvent(int taskId) { completeTask(taskId); }
    public void sendEvent(int taskId) { completeTask(taskId); }
    public void dispatch(int taskId) { completeTask(taskId); }
    public void postEvent(int taskId) { completeTask(taskId); }
    public void setStatus(int taskId) { completeTask(taskId); }
    public void updateState(int taskId) { completeTask(taskId); }
    public void reportStatus(int taskId) { completeTask(taskId); }

    /** A reward of this task waits to be collected. */
    public boolean hasItem(int taskId) {
        return pendingRewards.contains(taskId);
    }

    /** Collects the reward of a task. */
    public void fetchItem(final int taskId, final SessionHelper.ResultCallback callback) {
        post("api/task/get_task_reward", "task_id", taskId, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    pendingRewards.remove(taskId);
                }
                if (callback != null) {
                    callback.onResult(success, result);
                }
            }
        });
    }

    private static void post(final String path, String key, int value, final SessionHelper.ResultCallback callback) {
        ApiRequest request = new ApiRequest(path);
        request.addParam(key, value);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                if (callback != null) {
                    callback.onResult(true, r.getResult());
                }
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                Logger.info("app manager: %s failed %d %s", path, code, msg);
                if (callback != null) {
                    callback.onResult(false, msg);
                }
            }
        });
        request.send(1);
    }
}

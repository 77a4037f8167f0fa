/*
 * Serves anchor profile models from three layers: a static in-memory table, a JSON copy in the IM
 * settings store under "anchor_info_" plus the user id, and the anchor_info API. Each read path
 * checks memory first, then the stored copy, which counts as fresh for one hour after its
 * validTime stamp, and only then sends a request. Successful responses are stamped with the
 * current time and written back to both layers on the UI thread, so later calls hit the cache. The
 * signed-in user's own id is routed to getMyAnchorInfo, which also hands results to SessionManager
 * and throttles its requests with the two static counters at the end of the class.
 */
package app.util;

import util.UiUtils;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 锚点用户信息缓存类
 */
public abstract class AnchorInfoCache {
    
    /**
     * Shared with AnchorInfoSuccessTask, which writes network results into it. Entries are keyed
     * by user id, and memory hits are returned without checking validTime, so a loaded model is
     * reused for as long as it stays in the table.
     */
    public static Hashtable<Long, SSAnchorInfoModel> anchorCache = new Hashtable();
    
    /**
     * 加载锚点信息，同步方式
     */
    public static SSAnchorInfoModel loadAnchorInfo(final long anchorId) {
        // Returns the memory entry if there is one, else the stored copy if it is under an hour
        // old. Otherwise it starts a background refresh and returns without waiting for it.
        if (anchorCache != null && !anchorCache.isEmpty() && anchorCache.containsKey(anchorId)) {
            return anchorCache.get(anchorId);
        }
    
        SSAnchorInfoModel model = null;
        // Stays false when nothing is stored, when parsing yields null, or when the copy is an
        // hour or more old.
        boolean timeValid = false;
        
            
        try {
            String tmp = ImDbOpera.getInstance().getStringSetting(
                    "anchor_info_" + anchorId, "");
            if (StringUtils.isNotEmpty(tmp)) {
                model = JSON.parseObject(tmp, SSAnchorInfoModel.class);
                if (model != null) {
                    // Fresh means strictly under 3,600,000 ms since validTime. A copy stamped 59
                    // minutes ago is used; one stamped exactly 60 minutes ago falls through to the
                    // request.
                    timeValid = System.currentTimeMillis() - model.getValidTime() < 60 * 60 * 1000;
                }
            }

            if (timeValid) {
                if (anchorCache != null) {
                    anchorCache.put(anchorId, model);
                }

                return model;
            }
        } catch (Exception e) {
            // A corrupt stored string or a store error is only logged, and the method goes on to
            // the network request.
            e.printStackTrace();
        }
    
        HashMap<String, Object> params = new HashMap();
        params.put("anchor_uid", Long.valueOf(anchorId));
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionId());
        params.put("os", SessionManager.getInstance().getReservedValue());
        ApiRequest apiRequest = new ApiRequest("api/synchos/anchor_info", params);
        apiRequest.setResultClass(SSAnchorInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            // Failures are ignored here: cache and store keep what they held, and the caller is
            // never told.
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
            }

            public void requestFinished(final ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            SSAnchorInfoModel model = (SSAnchorInfoModel) apiRequest.getResult();
                            if (model != null) {
                                // Stamping validTime before saving starts the one-hour freshness
                                // window that the stored-copy check reads back.
                                model.setValidTime(System.currentTimeMillis());
                                if (anchorCache != null) {
                                    anchorCache.put(anchorId, model);
                                }

                                ImDbOpera.getInstance().updateStringSetting(
                                        "anchor_info_" + anchorId,
                                        JSON.toJSONString(model));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        apiRequest.send();

        // The value is null when nothing usable was stored, or the expired model when one parsed
        // but was over an hour old. The refreshed model only reaches memory and the store, so
        // callers see it on a later call.
        return model;
    }

    /**
     * 获取 AnchorInfo 信息
     *
     * @param anchorId   查询的 UserID
     * @param allowLocal 是否允许本地数据影响查询
     * @param listener   回调
     */
    public static boolean fetchAnchorInfo(long anchorId, boolean allowLocal, AnchorInfoListener listener) {

        // For the user's own id this defers to getMyAnchorInfo and reports synchronously. With a
        // null listener, that branch returns false without looking anything up.
        long myUserId = SessionManager.getInstance().getUserId();

        // 查询自己
        if (anchorId == myUserId) {
            if (listener != null) {
                // 获取自己信息
                SSAnchorInfoModel model = getMyAnchorInfo();
                if (model != null) {
                    listener.onResult(true, model);
                    return true;
                } else {
                    listener.onResult(false, null);
                    return false;
                }
            }
            return false;
        }

        // A memory hit is reported at once and ends the call with no request, whatever allowLocal
        // says.
        if (anchorCache != null && !anchorCache.isEmpty() && anchorCache.containsKey(anchorId)) {
            if (listener != null) {
                // 内存缓存
                Logger.log("sloth,  getAnchorInfo 内存缓存数据:    model: " + anchorCache.get(anchorId));
                listener.onResult(true, anchorCache.get(anchorId));
            }
            return true;
        }

        SSAnchorInfoModel model = null;

        // 本地缓存
        boolean isNeedLocal = false;    // 本地缓存是否需要请求
        try {
            String local = ImDbOpera.getInstance().getStringSetting("anchor_info_" + anchorId, "");
            if (StringUtils.isNotEmpty(local)) {
                model = JSON.parseObject(local, SSAnchorInfoModel.class);

                // 本地有缓存,并且没有过期
                if (model != null && System.currentTimeMillis() - model.getValidTime() < 60 * 60 * 1000) {
                    if (anchorCache != null) {
                        anchorCache.put(anchorId, model);
                    }

                    // 回调本地缓存数据
                    if (listener != null) {
                        Logger.log("sloth,  getAnchorInfo 本地数据库缓存数据:    model: " + model);
                        listener.onResult(true, model);
                    }

                    return true;
                } else {
                    // 本地缓存过期, 是否更新取决于允许本地
                    if (model != null && System.currentTimeMillis() - model.getValidTime() > 60 * 60 * 1000) {
                        isNeedLocal = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果仅需要本地缓存,并且缓存已过期,返回本地缓存数据
        if (allowLocal && isNeedLocal) {
            if (anchorCache != null && model != null) {
                anchorCache.put(anchorId, model);
            }

            if (listener != null) {
                Logger.log("sloth,  getAnchorInfo 本地数据库缓存数据:    model: " + model);
                listener.onResult(true, model);
            }
        }

        // 本地缓存回调后, 发起网络请求刷新数据
        HashMap<String, Object> params = new HashMap();
        params.put("anchor_uid", anchorId);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionId());
        params.put("os", SessionManager.getInstance().getReservedValue());
        ApiRequest apiRequest = new ApiRequest("api/synchos/anchor_info", params);
        apiRequest.setResultClass(SSAnchorInfoModel.class);
        apiRequest.setCallback(new AnchorInfoRequestCallback(anchorId, listener, allowLocal, isNeedLocal));
        apiRequest.send();

        return true;
    }


    /**
     * 获取自己的 AnchorInfo 信息
     */
    public static SSAnchorInfoModel getMyAnchorInfo() {
        // A non-positive id is treated as no signed-in user, and every layer is skipped.
        long myUserId = SessionManager.getInstance().getUserId();
        if (myUserId <= 0) return null;

        // 内存数据
        if (anchorCache != null && !anchorCache.isEmpty() && anchorCache.containsKey(myUserId)) {
            Logger.log("sloth,  getAnchorInfo 内存缓存数据:    model: " + anchorCache.get(myUserId));
            return anchorCache.get(myUserId);
        }

        // 本地缓存
        try {
            // Unlike the other readers, this one uses the stored copy without checking validTime,
            // so an own profile of any age is returned and no refresh starts.
            String local = ImDbOpera.getInstance().getStringSetting("anchor_info_" + myUserId, "");
            if (StringUtils.isNotEmpty(local)) {
                SSAnchorInfoModel model = JSON.parseObject(local, SSAnchorInfoModel.class);
                if (model != null) {
                    if (anchorCache != null) {
                        anchorCache.put(myUserId, model);
                    }
                    Logger.log("sloth,  getAnchorInfo 本地数据库缓存数据:    model: " + model);
                    return model;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 请求节流
        if (System.currentTimeMillis() - lastRequestTime <= 60 * 1000 || requestCount > 3) {
            return null;
        }
        // Both counters change before sending, so a failed request still uses up a slot.
        lastRequestTime = System.currentTimeMillis();
        ++requestCount;

        // 网络请求查询
        HashMap<String, Object> params = new HashMap();
        params.put("anchor_uid", myUserId);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionId());
        params.put("os", SessionManager.getInstance().getReservedValue());
        ApiRequest apiRequest = new ApiRequest("api/synchos/anchor_info", params);
        apiRequest.setResultClass(SSAnchorInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
            }

            public void requestFinished(final ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            SSAnchorInfoModel model = (SSAnchorInfoModel)apiRequest.getResult();
                            if (model != null) {
                                model.setValidTime(System.currentTimeMillis());
                                if (anchorCache != null) {
                                    anchorCache.put(myUserId, model);
                                }

                                ImDbOpera.getInstance().updateStringSetting(
                                        "anchor_info_" + myUserId,
                                        JSON.toJSONString(model));
                                SessionManager.setAnchorInfo(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        apiRequest.send();
        // The network path always returns null, which fetchAnchorInfo and requestAnchorInfo report
        // as failure. The fetched model is seen only on a later call.
        return null;
    }
    
    
    /**
     * @param anchorId 锚点 user_id
     * @param listener 请求回调
     */
    public static boolean requestAnchorInfo(long anchorId, AnchorInfoListener listener) {

        // For other users this always asks the network, skipping both cache layers, and still
        // writes the answer back into them. The own-user branch matches fetchAnchorInfo's.
        long myUserId = SessionManager.getInstance().getUserId();

        // 查询自己
        if (anchorId == myUserId) {
            if (listener != null) {
                // 获取自己信息
                SSAnchorInfoModel model = getMyAnchorInfo();
                if (model != null) {
                    listener.onResult(true, model);
                    return true;
                } else {
                    listener.onResult(false, null);
                    return false;
                }
            }
            return false;
        }
        
        HashMap<String, Object> params = new HashMap();
        params.put("anchor_uid", anchorId);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionId());
        params.put("os", SessionManager.getInstance().getReservedValue());
        ApiRequest apiRequest = new ApiRequest("api/synchos/anchor_info", params);
        apiRequest.setResultClass(SSAnchorInfoModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            // Unlike the other request sites in this class, failures here reach the listener, as
            // false on the UI thread.
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                UiUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onResult(false, null);
                        }
                    }
                });
            }

            public void requestFinished(final ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            SSAnchorInfoModel model = (SSAnchorInfoModel)apiRequest.getResult();
                            if (model != null) {
                                model.setValidTime(System.currentTimeMillis());
                                if (anchorCache != null) {
                                    anchorCache.put(anchorId, model);
                                }

                                ImDbOpera.getInstance().updateStringSetting(
                                        "anchor_info_" + anchorId,
                                        JSON.toJSONString(model));
                                
                                if (listener != null) {
                                    Logger.log("sloth,  getAnchorInfo 获取网络数据:    anchorInfoModel: " + model);
                                    listener.onResult(true, model);
                                }
                                // The early return keeps the failure report below from also firing
                                // after a success.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
    
                        if (listener != null) {
                            listener.onResult(false, null);
                        }
                    }
                });
            }
        });
        apiRequest.send();
        
        return true;
    }

    /**
     * 解析并缓存用户信息
     */
    public static void updateMyAnchorInfo(String response) {
        // Stores a raw JSON response like a network result. It is keyed by the userId inside the
        // model, so it can update any user's entry. Empty input is ignored, and a parse error is
        // only logged.
        try {
            if (StringUtils.isNotEmpty(response)) {
                SSAnchorInfoModel model = JSON.parseObject(response, SSAnchorInfoModel.class);
                if (model != null) {
                    model.setValidTime(System.currentTimeMillis());
                    if (anchorCache != null) {
                        anchorCache.put(model.getUserId(), model);
                    }
    
                    Logger.logFormat("sloth,  updateMyAnchorInfo 缓存数据到本地数据库:    model: %s", response);
                    ImDbOpera.getInstance().updateStringSetting("anchor_info_" + model.getUserId(), JSON.toJSONString(model));
                    
                    // The own id goes to SessionManager. Any other id has its contact avatar and
                    // name refreshed on the UI thread.
                    if (SessionManager.getInstance().getUserId() == model.getUserId()) {
                        SessionManager.setAnchorInfo(model);
                    } else {
                        // 更新头像
                        UiUtils.runOnUiThread(() -> ImUtils.updateContactAvatar(model.getUserId(), model.getPortrait(), model.getUserName()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Throttle state used only by getMyAnchorInfo. Nothing in this class resets it, so the
     * four-request cap lasts for the life of the process.
     */
    private static long lastRequestTime = 0;
    private static long requestCount = 0;
    
    public interface AnchorInfoListener {
        /**
         * Cache hits call this synchronously on the caller's thread; network outcomes call it on
         * the UI thread. A false result always comes with a null model.
         */
        void onResult(boolean success, SSAnchorInfoModel infoModel);
    }
}

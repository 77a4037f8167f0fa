/*
 * Holds static settings that decide whether a call needs security checks, and sends the related
 * server requests. The three check methods read the current user's anchor type from SessionManager
 * and, in mode 2, the callee's cached anchor info. uploadBitmapForCheck uploads a frame on the UI
 * thread, and BitmapUploadCallback then calls sendSecurityAudit and answers through
 * CheckResultListener. handleUserCutCall reports a cut call and logs the user out when the reply
 * carries ban type 0 or 1.
 */
package com.elnovio.im.videocall;

import crypto.AesCrypto;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.webview.ApiRequest;

import java.net.URLEncoder;

import logging.Logger;
import app.util.AnchorInfoCache;
import app.util.ImageUploader;
import app.util.ToastUtils;
import util.UiUtils;

public abstract class CallSecurityUtil {
    public static int lastCheckTime;
    public static int audioMode = 1;
    public static int videoMode = 1;
    public static int screenMode = 1;
    /**
     * Millisecond settings are written as seconds times 1000, so this default is 180000 ms, or 180
     * seconds.
     */
    public static int callTimeoutMillis = 180 * 1000;
    public static int callRetryMode;
    // 0 仅主播检查 1必须检查 2主播或缓存检查
    public static int securityMode;
    public static int uploadCheckMode;
    public static int anchorCheckMode;

    public static int cacheExpireMillis = 300 * 1000;
    public static int maxSecurityRetry = 3;
    public static int minFrameRate = 15;
    public static int securityCheckCount = 0;

    public static int uploadTimeout = 120 * 1000;
    public static int readTimeout = 120 * 1000;
    public static int retryCount = 1;
    public static int maxRetryTimes = 2;
    public static int checkIntervalMillis = 60 * 1000;
    public static int refreshIntervalMillis = 60 * 1000;
    public static int debugMode;
    public static int reportMode = 1;

    // 策略：当前主播优先，其次受话主播的缓存
    public static boolean isSecurityCheckRequired(long toId) {
        // Any securityMode other than 0, 1 or 2 falls through to false. Example: mode 2, current
        // user with anchor type 0, toId 42 with no cache entry gives false.
        switch (securityMode){
            case 1:
                return true;
            case 0:
                return SessionManager.getInstance().getAnchorType() > 0;
            case 2:
                // 1. 当前主播直接检查
                if (SessionManager.getInstance().getAnchorType() > 0) {
                    return true;
                }
                // 2. 受话主播查缓存（仅当非当前主播时生效）
                if (toId > 0) {
                    // The cache is consulted only for a positive callee id; toId 0 or below means
                    // no check in mode 2.
                    SSAnchorInfoModel cached = AnchorInfoCache.loadAnchorInfo(toId);
                    return cached != null && cached.getAnchorType() > 0;
                }
                return false;
        }
        return false;
    }

    public static boolean isPushCheckRequired(long toId) {
        // Same three-mode rule as isSecurityCheckRequired but keyed on anchorCheckMode; any
        // exception from the session or cache lookup is printed and read as no check required.
        try{
            if(anchorCheckMode == 1){
                return true;
            }else if(anchorCheckMode == 0){
                return SessionManager.getInstance().getAnchorType() > 0;
            }else if(anchorCheckMode == 2){
                // 1. 当前主播直接检查
                if (SessionManager.getInstance().getAnchorType() > 0) {
                    return true;
                }
                // 2. 受话主播查缓存（仅当非当前主播时生效）
                if (toId > 0) {
                    SSAnchorInfoModel cached = AnchorInfoCache.loadAnchorInfo(toId);
                    return cached != null && cached.getAnchorType() > 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isUploadCheckRequired(long toId) {
        // Same rule again, keyed on uploadCheckMode, with exceptions likewise turning into false.
        try{
            if(uploadCheckMode == 1){
                return true;
            }else if(uploadCheckMode == 0){
                return SessionManager.getInstance().getAnchorType() > 0;
            }else if(uploadCheckMode == 2){
                // 1. 当前主播直接检查
                if (SessionManager.getInstance().getAnchorType() > 0) {
                    return true;
                }
                // 2. 受话主播查缓存（仅当非当前主播时生效）
                if (toId > 0) {
                    SSAnchorInfoModel cached = AnchorInfoCache.loadAnchorInfo(toId);
                    return cached != null && cached.getAnchorType() > 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    static void sendSecurityAudit(String url, long uid, long tolid, int type, ApiRequest.RequestCallback callback) {
        // The payload is a JSON object with url, user_id, to_id and type, encrypted with AesCrypto
        // under AppConfig.baseOneKey and URL-encoded into the single "param" field.
        JSONObject codeObj = new JSONObject();
        codeObj.put("url", url);
        codeObj.put("user_id", uid);
        codeObj.put("to_id", tolid);
        codeObj.put("type", type);
        Logger.log("sloth...securityCheck uid: " + uid + "  toid: " + tolid + " type: " + type + "  url: " + url);
        ApiRequest request = new ApiRequest("api/file/audit_security");
        try {
            request.addParam("param", URLEncoder.encode(AesCrypto.encrypt(codeObj, AppConfig.baseOneKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's callback gets requestFailed or requestFinished, which is how
        // BitmapUploadCallback learns the audit verdict.
        request.setCallback(callback).send(1);
    }

    public static void handleUserCutCall(int type) {
        Logger.log("sloth...securityCutCall uid: " +" type: " + type);
        ApiRequest request = new ApiRequest("api/diy/user_cut_call");
        request.addParam("type", type);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String msg) {

            }
            @Override
            public void requestFinished(ApiRequest request4) {
                int ban_type = request4.getData().getIntValue("ban_type");
                int ban_hours = request4.getData().getIntValue("ban_hours");

                // Only ban_type 0 or 1 acts: 0 picks one message, 1 a message that includes
                // ban_hours; other values do nothing.
                if(ban_type == 0 || ban_type == 1){
                    UiUtils.runOnUiThread(()->{
                        ToastUtils.show(ban_type == 0 ? "\u5f53\u524d\u8d26\u6237\u5df2\u88ab\u6c38\u4e45\u5c01\u7981" : "\u5f53\u524d\u8d26\u6237\u88ab\u5c01\u7981"+ ban_hours + "\u5c0f\u65f6");
                        // Toast, logout and clearing of login state run together on the UI thread,
                        // in that order.
                        SessionManager.getInstance().logout(null);
                        SessionManager.getInstance().clearLoginState();
                    });
                }
            }
        }).send(1);
    }

    public static void uploadBitmapForCheck(Bitmap bitmap, long uid, long tolid, int type, CallSecurityUtil.CheckResultListener listener) {
        // The upload file name is the anchor id, an underscore, the current time in milliseconds
        // and ".jpg", so anchor 12 produces names starting with "12_".
        UiUtils.runOnUiThread(() -> ImageUploader.uploadBitmapWithName(
                bitmap,
                SessionManager.getInstance().getAnchorId() + "_" + System.currentTimeMillis() + ".jpg",
                0,
                new BitmapUploadCallback(uid, tolid, type, listener)
        ));
    }

    /**
     * Receives true when the audit request finishes and false when it fails with code 3000, always
     * on the UI thread.
     */
    public interface CheckResultListener {
        void onCheckResult(boolean passed);
    }
}

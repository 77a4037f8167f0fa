package app.messaging;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.SynchInfo;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.util.HashMap;

import logging.Logger;
import util.UiUtils;

/**
 * Reports about this device to the server: its id, call statistics (SynchInfo), call records,
 * app events (appendLog), and the security parameters of a verification photo.
 */
public class DeviceSecurity {
    private static final DeviceSecurity instance = new DeviceSecurity();

    public static DeviceSecurity getInstance() {
        return instance;
    }

    /** The Android id of this device. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(UiUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static void post(String path, HashMap<String, Object> params) {
        new ApiRequest(path, params).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
            }

            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                Logger.log("DeviceSecurity " + path + " failed " + errcode + " " + errmsg);
            }
        }).send(1);
    }

    /** One call's statistics. */
    public void uploadSynchInfo(SynchInfo info) {
        if (info == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", getDeviceId());
        params.put("info", JSON.toJSONString(info));
        post("api/device/upload_synch_info", params);
    }

    /** A call or screen share that ended: seconds, peer or room, role (1 sharer, 2 viewer), event, multi-user. */
    public void uploadCallRecord(int seconds, long peerId, int role, int event, boolean multi) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("duration", seconds);
        params.put("target_id", peerId);
        params.put("role", role);
        params.put("event", event);
        params.put("multi", multi ? 1 : 0);
        post("api/device/call_record", params);
    }

    /** An app event (1 start, 2 destroy, 3 foreground, 4 background, ...) with its kind. */
    public void appendLog(int event, int kind) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("kind", kind);
        params.put("device_id", getDeviceId());
        params.put("time", System.currentTimeMillis());
        post("api/device/append_log", params);
    }

    /** Where and how to place the mark on a verification photo: the answer's JSON text. */
    public void requestSecurityInfo(final SessionHelper.ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", getDeviceId());
        new ApiRequest("api/device/security_info", params).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject data = request.getResponseData();
                callback.onResult(data != null, data == null ? null : data.toJSONString());
            }

            @Override
            public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                callback.onResult(false, errmsg);
            }
        }).send(1);
    }
}

/*
 * Runs on the UI thread once the reuse-wall request succeeds. It shows a toast, restarts reporting
 * through the manager that the callback holds, and then sends the onPushWall message to Flutter.
 */
package app.call2;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.util.ToastUtils;

class ReuseWallSuccessTask implements Runnable {
    final ReuseWallCallback callback;
    final ApiRequest request;

    ReuseWallSuccessTask(ReuseWallCallback callback, ApiRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.ji);
        try {
            if (callback.isAnchor) {
                callback.manager.startStatusTimer();
            } else {
                final JSONObject dataObj = request.getDataObject();
                callback.manager.historyId = dataObj.getString("history_id");
                callback.manager.startWallTimer();
                callback.manager.startReportSaleTimer();
            }
            FlutterBasicManager.getManager().sendMsg("onPushWall",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

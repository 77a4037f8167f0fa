/*
 * Runs on the UI thread after a fetchAnchorInfo request returns. A non-null result is stamped, put
 * in AnchorInfoCache's memory table, saved to the settings store and then reported. Reports are
 * suppressed when allowStale and isStale are both true, because the listener already received the
 * expired stored copy. A null result or an exception reports false under the same rule.
 */
package app.util;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.webview.ApiRequest;

/**
 * AnchorInfo 请求成功的异步回调
 */
class AnchorInfoSuccessTask implements Runnable {

    private final AnchorInfoRequestCallback outer;
    private final ApiRequest request;

    AnchorInfoSuccessTask(AnchorInfoRequestCallback outer, ApiRequest request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            SSAnchorInfoModel model = (SSAnchorInfoModel)request.getResult();
            if (model != null) {
                model.setValidTime(System.currentTimeMillis());
                if (AnchorInfoCache.anchorCache != null) {
                    AnchorInfoCache.anchorCache.put(outer.anchorId, model);
                }

                ImDbOpera.getInstance().updateStringSetting(
                          "anchor_info_" + outer.anchorId,
                          JSON.toJSONString(model));

                    if (outer.listener != null) {
                        // With allowLocal true and a two-hour-old copy, both flags are true and
                        // there is no call. With allowLocal false, or with no expired copy, the
                        // listener is called.
                        if (!outer.allowStale || !outer.isStale) {
                            Logger.log("sloth,  getAnchorInfo 获取网络数据:    anchorInfoModel: " + model);
                            outer.listener.onResult(true, model);
                        }
                    }
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (outer.listener != null) {
            if (!outer.allowStale || !outer.isStale) {
                outer.listener.onResult(false, null);
            }
        }
    }
}

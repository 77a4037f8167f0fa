/*
 * Handles the response to one strategy request sent to an entry of localHosts, and either
 * completes the load or advances to the next local host. Each unusable outcome increments the
 * shared localIndex in a posted runnable and calls loadFromLocal again. Once the index reaches the
 * list size, that method switches to HTTPDNS, which is why the Context is carried along. A usable
 * strategy is cached and delivered through onResult(true, ...).
 */
package app.network;

import crypto.AesCrypto;

import logging.Logger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.utils.network.model.DynamicNetStrategy;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

import app.util.CacheStore;
import app.util.StringUtils;
import util.UiUtils;

class LocalAddressCallback implements ApiRequest.RequestCallback {
    final DynamicStrategyManager manager;

    final DynamicStrategyManager.StrategyCallback callback;

    final Context context;

    final HashMap params;

    LocalAddressCallback(DynamicStrategyManager dynamicStrategyManager, DynamicStrategyManager.StrategyCallback strategyCallback, Context context, HashMap hashMap) {
        this.manager = dynamicStrategyManager;
        this.callback = strategyCallback;
        this.context = context;
        this.params = hashMap;
    }

    /**
     * The status code and message are ignored, so a transport failure is handled exactly like an
     * unusable response.
     */
    @Override
    public void requestFailed(ApiRequest apiRequest, int i, String str) {
        UiUtils.post(new Runnable() {
            public final void run() {
                DynamicStrategyManager.localIndex++;
                manager.loadFromLocal(context, params, callback);
            }
        });
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        // A missing result field becomes the non-empty text "null" and is sent on to decryption,
        // so it is handled by the failure paths inside the try block.
        String valueOf = String.valueOf((apiRequest.getResponse().get("result")));
        Logger.log("sloth, NetworkAccess " + "通过本地地址准备从网络重新加载动态策略数据  requestFinished...urls: " + valueOf);
        if (StringUtils.isNotEmpty(valueOf)) {
            try {
                DynamicNetStrategy dynamicNetStrategy = JSON.parseObject(AesCrypto.decrypt(valueOf, AppConfig.baseOneKey), DynamicNetStrategy.class);
                // A null strategy or one with no models is rejected, matching the check applied to
                // cached data.
                if (dynamicNetStrategy == null || dynamicNetStrategy.getModels() == null || dynamicNetStrategy.getModels().isEmpty()) {
                    UiUtils.post(new Runnable() {
                        public final void run() {
                            DynamicStrategyManager.localIndex++;
                            LocalAddressCallback.this.manager.loadFromLocal(LocalAddressCallback.this.context, LocalAddressCallback.this.params, LocalAddressCallback.this.callback);
                        }
                    });
                    return;
                }
                StringBuilder sb = new StringBuilder("sloth, NetworkAccess ");
                sb.append("通过本地地址从网络获取到缓存动态策略数据 条数: ").append(dynamicNetStrategy.getModels().size()).append(" 缓存有效时间: ").append((dynamicNetStrategy.getTime() - System.currentTimeMillis()) / 1000).append(" s");
                Logger.log(sb.toString());
                // The strategy is stored before the success callback is posted, so a later
                // loadDynamicStrategy finds it in the cache until getTime passes.
                CacheStore.put("network_dynamic_prefix_v2", JSON.toJSONString(dynamicNetStrategy));
                UiUtils.post(new Runnable() {
                    public final void run() {
                        if (callback != null) {
                            callback.onResult(true, dynamicNetStrategy);
                        }
                    }
                });
            } catch (Exception e) {
                // A decrypt, parse or cache failure advances localIndex just like an empty result,
                // so one bad host cannot stop the walk through the list.
                e.printStackTrace();

                UiUtils.post(new Runnable() {
                    public final void run() {
                        DynamicStrategyManager.localIndex++;
                        manager.loadFromLocal(context, params, callback);
                    }
                });
            }
        } else {

            // An empty result string also advances localIndex; after the last host this leads to
            // the HTTPDNS fallback instead of a failure report.
            UiUtils.post(new Runnable() {
                public final void run() {
                    DynamicStrategyManager.localIndex++;
                    manager.loadFromLocal(context, params, callback);
                }
            });
        }
    }
}

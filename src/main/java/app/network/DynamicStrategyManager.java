/*
 * Loads a DynamicNetStrategy for a caller. It first tries the JSON cached under
 * network_dynamic_prefix_v2, and uses it only if it has models and its time lies in the future.
 * Otherwise it sends an AES-encrypted request carrying a version number and the user id to each
 * entry of localHosts in turn. Each request's callback object advances localIndex and re-enters
 * loadFromLocal. When the local list runs out, it resolves the strategy domains through Alibaba
 * HTTPDNS and walks the resolved IPs the same way with httpDnsIndex. The host lists and both
 * indexes are static, so every load shares the same counters.
 */
package app.network;

import crypto.AesCrypto;

import logging.Logger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.data.CacheValue;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.network.model.DynamicNetStrategy;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.CacheStore;
import app.util.StringUtils;
import util.UiUtils;

public class DynamicStrategyManager {
    private DynamicStrategyManager() {

    }

    /**
     * Hosts are added only when the instance is first created, so the list gets three entries in
     * this order (two domains, then one IP), and loadFromLocal tries them in that order.
     */
    public static synchronized DynamicStrategyManager getInstance() {
        if (instance == null) {
            instance = new DynamicStrategyManager();
            localHosts.add(SecurityUtils.getStrategyDomain1()); //注册好域名
            localHosts.add(SecurityUtils.getStrategyDomain2());
            localHosts.add(SecurityUtils.getStrategyIp1());//注册好的IP
        }
        return instance;
    }

    private static DynamicStrategyManager instance;
    // 本地地址分支：依次从三个本地地址加载动态策略
    private static ArrayList localHosts = new ArrayList();
    /**
     * Position in localHosts of the host being tried. loadDynamicStrategy resets it to 0, and
     * LocalAddressCallback increments it after each failed or unusable response.
     */
    static int localIndex = 0;

    // 阿里HTTPDNS分支
    private static ArrayList httpDnsIps = new ArrayList();
    /**
     * Position in httpDnsIps of the IP being tried; it is reset to 0 only when HTTPDNS produced at
     * least one IP.
     */
    static int httpDnsIndex = 0;

    /**
     * A valid cache answers synchronously on the calling thread, while network results arrive
     * later through runnables posted with UiUtils.post. A parse error in the cached value is
     * printed and treated like a missing cache.
     */
    public void loadDynamicStrategy(final Context context, final StrategyCallback callback) {
        CacheValue cacheValue = (CacheStore.get("network_dynamic_prefix_v2"));
        if (cacheValue != null) {
            try {
                DynamicNetStrategy netStrategy = JSON.parseObject(cacheValue.value, DynamicNetStrategy.class);
                if (netStrategy != null && netStrategy.getModels() != null && !netStrategy.getModels().isEmpty()) {
                    Logger.log("sloth, NetworkAccess " + "获取到缓存动态策略数据 条数: " + netStrategy.getModels().size() + " 缓存有效时间: " + (netStrategy.getTime() - System.currentTimeMillis()) / 1000 + " s");
                    // getTime is an absolute epoch-millisecond expiry. For example, time = now +
                    // 60000 logs 60 s and is used, while time <= now falls through to a network
                    // reload whose success overwrites the cache.
                    if (netStrategy.getTime() > System.currentTimeMillis()) {
                        if (callback != null) {
                            callback.onResult(true, netStrategy);
                        }
                        Logger.log("sloth, NetworkAccess " + "获取缓存的动态网络策略成功!!!!");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.log("sloth, NetworkAccess " + "准备从网络重新加载动态策略数据...");
        String base64 = null;
        try {
            JSONObject item = new JSONObject();
            item.put("version", 1);
            item.put("user_id", (SessionManager.getInstance().getUserId()));
            String paramString = JSON.toJSONString(item);
            base64 = AesCrypto.encrypt(paramString, AppConfig.baseOneKey);
            base64 = URLEncoder.encode(base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same map is handed to every retry on both the local and the HTTPDNS branches, so
        // each host receives the identical param.
        final HashMap params = new HashMap();

        // If building or encrypting the payload throws, base64 stays null and the request goes out
        // without a param entry.
        if (StringUtils.isNotEmpty(base64)) {
            params.put("param", base64);
        }

        //从本地直接加载动态策略
        localIndex = 0;

        loadFromLocal(context, params, callback);
    }

    //本地域名获取分支
    final void loadFromLocal(final Context context, final HashMap params, final StrategyCallback callback) {
        try {
            if (localHosts != null && localHosts.size() > localIndex) {
//            通过参数的方式传递
                String url = buildStrategyUrl((String) localHosts.get(localIndex));
                Logger.log("sloth, NetworkAccess " + "准备通过本地地址从网络重新加载动态策略数据...当前次数 dynamicItem: " + localIndex + " url: " + url);
                ApiRequest apiRequest = new ApiRequest(url, params, true);
                // The callback keeps context and params so it can call back into this method with
                // the next index, and context is still there if the fallback needs it.
                apiRequest.setCallback(new LocalAddressCallback(this, callback, context, params)).start(0);
            } else if (localHosts != null && localHosts.size() == localIndex) {
                //本地地址已全部加载失败
                Logger.log("sloth, NetworkAccess " + "通过本地地址从网络重新加载动态策略数据失效...当前次数 dynamicItem: " + localIndex);
                Logger.log("sloth, NetworkAccess " + "通过本地地址从网络重新加载动态策略数据失效...降级从HTTPDNS获取最新IP地址...");
                //去加载ali的IP地址数据
                resolveByHttpDns(context, params, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //阿里HTTPDns分支获取分支
    private void resolveByHttpDns(final Context context, final HashMap params, final StrategyCallback callback) {
        // Domains 3 and 4 are resolved here even though they are not in localHosts, so this branch
        // can reach hosts the local list does not cover.
        final HttpDnsService httpdns = HttpDns.getService(context, SecurityUtils.getAliAccountKey());
        HttpDnsLog.enable(false);

        // 设置预解析域名
        ArrayList<String> preResolveHosts = new ArrayList<>();
        preResolveHosts.add(SecurityUtils.getStrategyDomain1()); //注册好域名
        preResolveHosts.add(SecurityUtils.getStrategyDomain2()); //注册好域名
        preResolveHosts.add(SecurityUtils.getStrategyDomain3()); //注册好域名
        preResolveHosts.add(SecurityUtils.getStrategyDomain4()); //注册好域名
        httpdns.setPreResolveHosts(preResolveHosts);

        // The 3000 ms delay gives the pre-resolution started above time to finish, because
        // getIpByHostAsync returns only an address already resolved and does not wait for one.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                String ip = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain1());
                // Only non-empty results are appended, in domain order 1 to 4, which becomes the
                // order loadFromHttpDns tries them.
                if (StringUtils.isNotEmpty(ip) && httpDnsIps != null) {
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析到IP....alpha ip: " + ip);
                    httpDnsIps.add(ip);
                }

                ip = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain2());
                if (StringUtils.isNotEmpty(ip) && httpDnsIps != null) {
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析到IP....bravo ip: " + ip);
                    httpDnsIps.add(ip);
                }

                ip = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain3());
                if (StringUtils.isNotEmpty(ip) && httpDnsIps != null) {
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析到IP....charlie ip: " + ip);
                    httpDnsIps.add(ip);
                }

                ip = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain4());
                if (StringUtils.isNotEmpty(ip) && httpDnsIps != null) {
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析到IP....delta ip: " + ip);
                    httpDnsIps.add(ip);
                }

                //进行判定HTTPDNS是否成功
                if(httpDnsIps != null && !httpDnsIps.isEmpty()) {
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析IP成功...getDynamicAddressFromHttpDns..." + "size: " + httpDnsIps.size());
                    httpDnsIndex = 0;
                    loadFromHttpDns(params, callback);
                } else {
                    // On this path only a log line and a DebugLogger event are produced.
                    Logger.log("sloth, NetworkAccess " + "通过HttpDns 解析IP失败...getDynamicAddressFromHttpDns..." );
                    DebugLogger.logEvent("dynamic_net_ali_get_error");
                }
            }
        }, 3000);
    }

    //阿里HTTPDns分支加载动态策略
    final void loadFromHttpDns(final HashMap params, final StrategyCallback callback) {
        try {
            if (httpDnsIps != null && httpDnsIps.size() > httpDnsIndex) {
                //从列表中依次取出HTTPDNS加载地址
                String url = buildStrategyUrl((String) httpDnsIps.get(httpDnsIndex));
                Logger.log("sloth, NetworkAccess " + "准备通过HttpDns地址从网络重新加载动态策略数据...当前次数 dynamicItem: " + httpDnsIndex + " url: " + url);
                ApiRequest apiRequest = new ApiRequest(url, params, true);
                apiRequest.setCallback(new HttpDnsAddressCallback(this, callback, params)).start(0);
                return;
            }
            Logger.log("sloth, NetworkAccess " + "从HttpDns地址重新加载动态策略数据, 查询结束，加载失败，没有获取到有效的动态网络策略！！！！");
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向接入方返回数据加载结果
     */
    public interface StrategyCallback {
        /**
         * success is true with a strategy that has models, or false with null once every HTTPDNS
         * IP has been tried.
         */
        void onResult(boolean success, DynamicNetStrategy netStrategy);
    }

    //拼接动态策略请求地址
    private String buildStrategyUrl(String host) {
        return "http://" + host + "/api/strategy/get_st_lover";
    }

}

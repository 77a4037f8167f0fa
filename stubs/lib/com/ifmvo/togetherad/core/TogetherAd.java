// Stand-in for the TogetherAd aggregator: keeps its settings; there are no ad providers, so every load fails.
package com.ifmvo.togetherad.core;

import com.ifmvo.togetherad.core.custom.native_.imageloader.AdImageLoader;
import com.ifmvo.togetherad.core.listener.AllAdListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TogetherAd {
    public static final TogetherAd INSTANCE = new TogetherAd();

    private final Map<String, Integer> publicProviderRatio = new LinkedHashMap<>();
    private AdImageLoader imageLoader;
    private AllAdListener allAdListener;
    private boolean printLog;
    private long maxFetchDelay;
    private DispatchType dispatchType = DispatchType.Priority;

    public void setPublicProviderRatio(Map<String, Integer> ratio) {
        publicProviderRatio.clear();
        publicProviderRatio.putAll(ratio);
    }

    public Map<String, Integer> getPublicProviderRatio() {
        return publicProviderRatio;
    }

    public void setCustomImageLoader(AdImageLoader loader) {
        imageLoader = loader;
    }

    public void setPrintLogEnable(boolean enable) {
        printLog = enable;
    }

    public void setMaxFetchDelay(long delayMillis) {
        maxFetchDelay = delayMillis;
    }

    public void setAllAdListener(AllAdListener listener) {
        allAdListener = listener;
    }

    public AllAdListener getAllAdListener() {
        return allAdListener;
    }

    public void setDispatchType(DispatchType type) {
        dispatchType = type;
    }

    public DispatchType getDispatchType() {
        return dispatchType;
    }
}

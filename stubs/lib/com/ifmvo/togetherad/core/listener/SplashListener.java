// Stand-in for TogetherAd's splash listener.
package com.ifmvo.togetherad.core.listener;

public interface SplashListener {
    void onAdStartRequest(String providerType);

    void onAdFailed(String providerType, String failedMsg);

    void onAdFailedAll(String providerType);

    void onAdLoaded(String providerType);

    void onAdClicked(String providerType);

    void onAdExposure(String providerType);

    void onAdDismissed(String providerType);
}

// Stand-in for TogetherAd's rewarded-video listener.
package com.ifmvo.togetherad.core.listener;

public interface RewardListener {
    void onAdStartRequest(String providerType);

    void onAdFailed(String providerType, String failedMsg);

    void onAdFailedAll(String providerType);

    void onAdLoaded(String providerType);

    void onAdClicked(String providerType);

    void onAdShow(String providerType);

    void onAdExpose(String providerType);

    void onAdVideoCached(String providerType);

    void onAdVideoComplete(String providerType);

    void onAdRewardVerify(String providerType);

    void onAdClose(String providerType);
}

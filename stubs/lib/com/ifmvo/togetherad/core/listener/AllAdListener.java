// Stand-in for TogetherAd's listener of every ad request.
package com.ifmvo.togetherad.core.listener;

public interface AllAdListener {
    void onAdStartRequest(String adId, String tag);

    void onAdFailed(String adId, String tag, String msg);

    void onAdLoaded(String adId, String tag);
}

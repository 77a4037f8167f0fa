// Stand-in for TogetherAd's rewarded-video helper: with no providers a load goes down the failed path (start, failed, failed-all).
package com.ifmvo.togetherad.core.helper;

import android.app.Activity;

import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.core.listener.RewardListener;

import java.util.Map;

public class AdHelperReward {
    private final String alias;
    private final Map<String, Integer> ratio;
    private final RewardListener listener;

    public AdHelperReward(Activity activity, String alias, Map<String, Integer> ratio, RewardListener listener) {
        this.alias = alias;
        this.ratio = ratio;
        this.listener = listener;
    }

    public void load() {
        for (String provider : ratio.keySet()) {
            if (ratio.get(provider) == null || ratio.get(provider) <= 0) {
                continue;
            }
            listener.onAdStartRequest(provider);
            if (TogetherAd.INSTANCE.getAllAdListener() != null) {
                TogetherAd.INSTANCE.getAllAdListener().onAdStartRequest(alias + "_" + provider, alias);
                TogetherAd.INSTANCE.getAllAdListener().onAdFailed(alias + "_" + provider, alias, "no ad provider");
            }
            listener.onAdFailed(provider, "no ad provider");
        }
        listener.onAdFailedAll("");
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
    }
}

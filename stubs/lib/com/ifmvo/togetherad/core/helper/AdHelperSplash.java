// Stand-in for TogetherAd's splash helper: with no providers the splash goes down the failed path.
package com.ifmvo.togetherad.core.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.ifmvo.togetherad.core.listener.SplashListener;

import java.util.Map;

public final class AdHelperSplash {
    public static final AdHelperSplash INSTANCE = new AdHelperSplash();

    public void show(Activity activity, String alias, Map<String, Integer> ratio, ViewGroup container, SplashListener listener) {
        for (String provider : ratio.keySet()) {
            listener.onAdStartRequest(provider);
            listener.onAdFailed(provider, "no ad provider");
        }
        listener.onAdFailedAll("");
    }
}

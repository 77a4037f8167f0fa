/*
 * Receives the splash ad callbacks for SplashAdDialog and turns them into the dialog's adStatus,
 * which its timer uses to decide how long to wait. Load and exposure set 1, failure of all
 * providers sets 2, and dismissal of the ad closes the dialog; the remaining callbacks only log.
 */
package app.dialog;

import logging.Logger;

import com.ifmvo.togetherad.core.listener.SplashListener;

import org.jetbrains.annotations.NotNull;

import util.UiUtils;

class SplashAdListener implements SplashListener {
    SplashAdListener(SplashAdDialog dialog) {
        this.dialog = dialog;
    }

    final SplashAdDialog dialog;

    @Override
    public void onAdClicked(@NotNull String providerType) {
        Logger.debug("devuser->ad,  点击广告的回调... providerType: %s", providerType);
    }

    @Override
    public void onAdDismissed(@NotNull String providerType) {
        Logger.debug("devuser->ad,  开屏广告消失了，点了跳过按钮或者倒计时结束之后会回调一次... providerType: %s", providerType);
        UiUtils.runOnUiThread(() -> {
            dialog.applyWindowFlags();
            UiUtils.postDelayed(() -> {
                dialog.dismiss();
            }, 300l);
        });
    }

    @Override
    public void onAdExposure(@NotNull String providerType) {
        Logger.debug("devuser->ad,  广告展示曝光的回调... providerType: %s", providerType);
        dialog.adStatus = 1;
    }

    @Override
    public void onAdFailed(@NotNull String providerType, @NotNull String failedMsg) {
        Logger.debug("devuser->ad, 请求失败的回调，失败切换的情况会回调多次... providerType: %s  failedMsg: %s", providerType, failedMsg);
    }

    @Override
    public void onAdFailedAll(@NotNull String providerType) {
        Logger.debug("devuser->ad, 所有配置的广告商都请求失败了，只有在全部失败之后会回调一次... providerType: %s", providerType);
        dialog.adStatus = 2;
    }

    @Override
    public void onAdLoaded(@NotNull String providerType) {
        Logger.debug("devuser->ad,  广告请求成功的回调，每次请求只回调一次... providerType: %s", providerType);
        dialog.adStatus = 1;
    }

    @Override
    public void onAdStartRequest(@NotNull String providerType) {
        Logger.debug("devuser->ad, 在开始请求之前会回调此方法，失败切换的情况会回调多次... providerType: %s", providerType);
    }
}

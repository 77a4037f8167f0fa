/*
 * Handles the server's reply to the reward-coin request made by RewardAdManager. On failure it
 * shows a toast and sets RewardAdManager.rewardResult to -1. On success it stores the returned
 * coin count there and records the ad as shown. Both paths run on the UI thread.
 */
package adconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.webview.ApiRequest;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

class CoinRequestCallback implements ApiRequest.RequestCallback {

    CoinRequestCallback() {
    }

    @Override
    public void requestFailed(ApiRequest request, int returnCode, String message) {
        UiUtils.runOnUiThread(() -> {
            // Only return code 8400 shows the server's own message; every other code shows the
            // fixed failure text.
            if(returnCode == 8400)
                ToastUtils.showToast(message);
            else
                ToastUtils.showToast("领取视频奖励金币失败");

            RewardAdManager.rewardResult = -1;
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        UiUtils.runOnUiThread(() -> {
            JSONObject json = request.getResponse();

            // A coin field that intOrDefault cannot turn into a number gives 0.
            RewardAdManager.rewardResult = StringUtils.intOrDefault(json.getInteger("coin"), 0);

            //记录激励广告的时间和当天次数。
            RewardAdManager.recordRewardAdShown();
        });
    }
}

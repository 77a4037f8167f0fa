/*
 * Shows a pending order's id, price, coin amount and creation time, and counts down once a second
 * to the order's expiry. Picking a way in PayWayView starts a payment by posting the order to
 * api/account/sure_pay. Type 2 hands the parsed model to PayHelper's Alipay call with a callback.
 * Type 4 registers a broadcast receiver and, on result 0, confirms by querying the order. Both
 * success paths notify app event 7, send chargeResult with the coin amount to Flutter, and close
 * the screen.
 */
package com.elnovio.account.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.model.AlipayModel;
import com.elnovio.account.model.OrderCheckInfoModel;
import com.elnovio.account.model.WeChatModel;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import java.util.Timer;
import java.util.TimerTask;

import broadcast.ReceiverRegistry;
import manager.AppManager;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

public class PayActivity extends BasicActivity {
	private String orderId;

	private long createTime;
	private long expireTime;

	/**
	 * Seconds left before expiry, capped at 1800 and floored at 0 in readIntentExtras. Each timer
	 * tick reads and decrements it on the timer thread.
	 */
	private long remainingSeconds;

	private float money;
	private int vCoin;
	private String productName;

	private TextView orderIdView;
	private TextView vCoinView;
	private TextView moneyView;
	private TextView timeView;
	private TextView countdownView;

	private PayWayView payWayView;

	private Timer countdownTimer;
	private TimerTask countdownTask;

	private boolean paying;

	/**
	 * Order id read back from the WeChat model after setId(orderId). The receiver checks the order
	 * only when this is non-empty.
	 */
	private String tradeNo;

	private String formatDuration(long seconds) {
		// Minutes are unpadded and seconds are padded to two digits: 125 gives "2:05", 600 gives
		// "10:00" and 0 gives "0:00".
		return "" + (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}

	/**
	 * The paying flag drops repeat taps while a request is in flight; it is cleared when the
	 * request ends, answered or failed. Types other than 2 and 4 set no response class.
	 */
	private void submitPay(final int type) {
		if (paying) {
			return;
		}

		paying = true;

		ApiRequest request = new ApiRequest("api/account/sure_pay");
		request.addParam("type", type);
		request.addParam("order_id", orderId);
		// 2 is Alipay, 4 is WeChat Pay
		switch (type) {
			case 2:
				request.setResponseClass(AlipayModel.class);
				break;

			case 4:
				request.setResponseClass(WeChatModel.class);
				break;
		}
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void requestFinished(ApiRequest request) {
				switch (type) {
					case 2:
						VideoLog.info("AlipayTradeInfoModel " + request.getResponseText());
						AlipayModel model = (AlipayModel) request.getResult();
						// A null result ends the attempt early and must clear paying itself,
						// because the return skips the reset after the switch.
						if (model == null) {
							VideoLog.error("api/account/sure_pay result is null");
							paying = false;
							return;
						}

						model.setId(orderId);
						PayHelper.payWithAlipay(PayActivity.this, model, new PayHelper.PayCallback() {

							@Override
							public void onSuccess() {
								// Stops the countdown at once. The event, the Flutter message and
								// finish are posted to the main thread, where activity calls
								// belong.
								if (countdownTimer != null) {
									countdownTimer.cancel();
								}
								UiUtils.runOnMainThread(new Runnable() {

									@Override
									public void run() {
										AppManager.getInstance().notifyEvent(7);
										JSONObject object = new JSONObject();
										object.put("key", "chargeResult");
										object.put("value", vCoin);
										FlutterBasicManager.getManager().sendMsg(object, null);
										finish();
									}
								});
							}

							@Override
							public void onFailure() {

							}

							@Override
							public void onError(String errmsg) {
								UiUtils.runOnMainThread(new Runnable() {

									@Override
									public void run() {
										ToastUtils.showToast(PayActivity.this, PayActivity.this.getResources().getString(R.string.pay_failed));
									}
								});
							}

						});

						break;

					case 4:
						WeChatModel wechatModel = (WeChatModel) request.getResult();
						if (wechatModel != null) {
							// Registers before launching WeChat so that the result broadcast
							// reaches resultReceiver, which unregisters itself after any result. A
							// null model registers nothing.
							ReceiverRegistry.getInstance().register(resultReceiver);
							wechatModel.setId(orderId);
							tradeNo = wechatModel.getId();
							PayHelper.payWithWeChat(PayActivity.this, wechatModel);
						}
						break;
				}
				// For both types, paying is cleared as soon as the PayHelper call returns.
				paying = false;
			}

			@Override
			public void requestFailed(ApiRequest requst, int errno, String errmsg) {
				paying = false;
				UiUtils.showMessage(errmsg);
			}
		}).send(1);
	}

	/**
	 * One receiver instance serves every WeChat attempt: submitPay registers it for each attempt,
	 * and it is unregistered after each broadcast.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver();

	@Override
	protected int myLayoutId() {

		return R.layout.activity_pay;
	}

	private void readIntentExtras() {
		// Needs the extras id, time, expire and money. A missing or non-numeric money string makes
		// Float.parseFloat throw, while vCoin and name fall back to 0 and "".
		Bundle extras = getIntent().getExtras();

		orderId = extras.getString("id");
		createTime = extras.getLong("time");
		expireTime = extras.getLong("expire");
		money = Float.parseFloat(extras.getString("money"));
        vCoin = extras.getInt("vCoin", 0);
        productName = extras.getString("name", "");

		// Writes into views, so it relies on onCreate calling initViews first; before that the
		// view fields are null.
		orderIdView.setText(String.format(getResources().getString(R.string.pay_order_id_format), orderId));
		moneyView.setText(String.format(getResources().getString(R.string.pay_money_format), String.valueOf(money)));
		vCoinView.setText(getResources().getString(R.string.pay_vcoin_label) + String.format(getResources().getString(R.string.pay_vcoin_format), String.valueOf(vCoin)));
		timeView.setText(String.format(getResources().getString(R.string.pay_order_time_format), TimeUtils.formatDateTime(createTime)));

		// expire is compared with the clock in seconds. An expiry 2400 s ahead gives 2400, which
		// is capped to 1800 and shows 30:00. A past expiry gives a negative value, clamped to 0,
		// which shows 0:00 and stops the timer on the first tick.
		remainingSeconds = expireTime - (System.currentTimeMillis() / 1000);
		if (remainingSeconds > 30 * 60) {
			remainingSeconds = 30 * 60;
		}
		if (remainingSeconds < 0) {
			remainingSeconds = 0;
		}
	}

	private void initViews() {
		orderIdView = findViewById(R.id.pay_order_id_text);
		vCoinView = findViewById(R.id.pay_vcoin_text);
		moneyView = findViewById(R.id.pay_money_text);
		timeView = findViewById(R.id.pay_order_time_text);
		countdownView = findViewById(R.id.pay_countdown_text);
		payWayView = findViewById(R.id.pay_way_view);

		SpannableString extraText = new SpannableString(getString(R.string.pay_agreement_prefix) + getString(R.string.pay_agreement_link));
		// The highlight starts at a fixed index of 7 and runs to the end of the joined prefix and
		// link text, whatever the length of the prefix.
		extraText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_agreement_highlight)), 7, extraText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		payWayView.setExtraText(extraText, AppConfig.chargeLicenceUrl);
		payWayView.setListener(new PayWayView.PayWayListener() {

			@Override
			public void onPayWaySelected(View view, int type) {
				submitPay(type);
			}

			@Override
			public void onExtraClicked(View view, String url) {
				IntentLauncher.openUrl(PayActivity.this, url);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pay_title);

		initViews();
		readIntentExtras();

		countdownTimer = new Timer();

		countdownTask = new TimerTask() {
			@Override
			public void run() {
				// Copies the value before posting so the text shows this tick's number, even
				// though the field is decremented right after on the timer thread.
				final long seconds = remainingSeconds;
				UiUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						countdownView.setText(formatDuration(seconds));
					}
				});

				// At 0 the timer cancels itself after showing 0:00; otherwise one second is taken
				// off. Starting from 3, the screen shows 3, 2, 1, 0 over about three seconds.
				if (remainingSeconds == 0) {
					countdownTimer.cancel();
				} else {
					remainingSeconds--;
				}
			}
		};

		// The first tick runs at once, then one runs every 1000 ms.
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from posting to the views of a finished activity. The success path may
		// already have cancelled the timer, and a second cancel has no effect.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing result extra defaults to -1 and so takes the failure branch. Any code
			// other than 0, -1 or -2 does nothing except unregister.
			int result = intent.getIntExtra("result", -1);
			switch (result) {
				case 0:
					// Result 0 alone is not taken as paid: the order is checked through
					// PayHelper.checkOrderInfo. Only state 2 takes the success path, state 1 shows
					// a pending toast, and any other state shows nothing.
					if (StringUtils.isNotEmpty(tradeNo)) {
						PayHelper.checkOrderInfo(tradeNo, new ApiRequest.RequestCallback() {
							@Override
							public void requestFailed(ApiRequest request, int errno, String errmsg) {
								UiUtils.runOnMainThread(new Runnable() {

									@Override
									public void run() {
										ToastUtils.show(getResources().getString(R.string.pay_order_check_failed));
									}
								});
								
							}

							@Override
							public void requestFinished(ApiRequest request) {
								final OrderCheckInfoModel orderInfo = (OrderCheckInfoModel) request.getResult();
								UiUtils.runOnMainThread(new Runnable() {

									@Override
									public void run() {
										if (orderInfo.getState() == 2) {
											ToastUtils.show(getResources().getString(R.string.pay_success));
											JSONObject object = new JSONObject();
											AppManager.getInstance().notifyEvent(7);
											object.put("key", "chargeResult");
											object.put("value", vCoin);
											FlutterBasicManager.getManager().sendMsg(object, null);
											finish();
										} else if (orderInfo.getState() == 1) {
											ToastUtils.show(getResources().getString(R.string.pay_pending));
										}
									}
								});
							}
						});
					}
					break;
				case -1:
					ToastUtils.show(getResources().getString(R.string.pay_failed));
					break;
				case -2:
					ToastUtils.show(getResources().getString(R.string.pay_cancelled));
					break;
			}
			// Unregisters after every broadcast, before the order check answers, so a later WeChat
			// attempt must register again in submitPay.
			ReceiverRegistry.getInstance().unregister(resultReceiver);
		}

	}
}

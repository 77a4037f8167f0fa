/*
 * Account deletion screen: on opening it colours the tail of the notice text and asks the server
 * for the account's cancellation state, showing a dialog for two of the states. The delete button
 * sends the cancel request only after the user has ticked the agreement image, and a repeat tap
 * within a second is ignored. Tapping the notice text opens the deletion licence page.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;

public class DeleteAccountActivity extends BasicActivity {
	
	private ImageView agreeCheckBox;
	private long lastClickTime = 0;
	
	/**
	 * Flipped by each tap on the agreement image and set nowhere else, so it starts false every
	 * time the screen is created.
	 */
	private boolean agreed;
	
	private void requestDeleteAccount() {
		ApiRequest httpRequest = new ApiRequest("api/synch/cancel_account");
		httpRequest.setCallback(new ApiRequest.RequestCallback() {
			@Override
            public void requestFailed(ApiRequest httpRequest, final int error, final String errorMsg) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						// Two specific server error codes each get their own message; every other
						// failure shares a third one.
						if (error == 8315) {
							ToastUtils.show(R.string.wf);
						} else if (error == 8316) {
							ToastUtils.show(R.string.xf);
						} else  {
							ToastUtils.show(R.string.yf);
						}
                    }
                });
            }
			
			@Override
			public void requestFinished(ApiRequest httpRequest) {
				UiUtils.showDurationToast(R.string.vf, Toast.LENGTH_LONG);
			}
		});
		httpRequest.executeWithMode(1);
	}
	
	private void queryCancelState() {
		ApiRequest httpRequest = new ApiRequest("api/synch/cancel_state");
		httpRequest.setCallback(new ApiRequest.RequestCallback(){

			@Override
			public void requestFailed(ApiRequest httpRequest, int httpCode, String errorMsg) {
			}

			@Override
			public void requestFinished(ApiRequest httpRequest) {
				UiUtils.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						JSONObject jb = httpRequest.getJson();
						
						int type = jb.getIntValue("state");
						// Only states 2 and 3 produce a dialog: state 2 shows the server's advice
						// text under a title, state 3 a fixed message, and any other state shows
						// nothing.
						if (type == 2) {
							String msg = jb.getString("advice");
							DialogHelper.showTitledDialog(DeleteAccountActivity.this, 
									getString(R.string.zf), msg, null);
						} else if (type == 3) {
							DialogHelper.showMessageDialog(DeleteAccountActivity.this, 
									getString(R.string.Af), "", null);
						}
					}
					
				});
			}
		});
		httpRequest.execute();
	} 

	@Override
	protected int myLayoutId() {
		return R.layout.t;
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.c5) {
			if (agreed) {
				long nowTime = System.currentTimeMillis();
				// Debounce: lastClickTime starts at 0 so the first tap always passes; after a
				// request at 5000 ms a tap at 5600 ms is dropped and one at 6100 ms goes through.
				if (nowTime - lastClickTime > 1000) {
					lastClickTime = System.currentTimeMillis();
					requestDeleteAccount();
				}
			} else {
				ToastUtils.show(R.string.uf);
			}
		} else if (id == R.id.e5) {
			// 点击说明文字，打开网页
			String  url = AppConfig.deletionLicenceUrl;
			IntentLauncher.openWebPage(this, url);
		} else if (id == R.id.d5) {
			agreed = !agreed;
			agreeCheckBox.setImageResource(agreed ? R.drawable.P : R.drawable.R);
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.fe);
		agreeCheckBox = (ImageView) findViewById(R.id.d5);
		TextView agreeText = (TextView) findViewById(R.id.e5);
		
		String noticeText = getString(R.string.tf);
		
		SpannableString ss = new SpannableString(noticeText);
		// Colours from index 7 to the end, e.g. indices 7 to 19 of a 20-character notice; the
		// notice must be at least 7 characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.M)), 7, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		agreeText.setText(ss);
		
		queryCancelState();
	}
}

/*
 * Activity that receives WeChat SDK callbacks. It reuses the IWXAPI from WeChatShare when one
 * exists, otherwise creates one from the chat key, and then passes each incoming intent to
 * handleIntent. A pay response has its int errCode broadcast as "pay_result" before the activity
 * finishes.
 */
package com.elnovio.lover.wxapi;

import broadcast.LocalBroadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.VideoLog;
import util.UiUtils;
import app.util.WeChatShare;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w5);

		api = WeChatShare.getApi();
		// WeChatShare.getApi may return null, so a fresh api is built here, and onNewIntent can
		// then rely on api being set.
		if (api == null){	
			api = WXAPIFactory.createWXAPI(this, LoverApplication.getInstance().getChatKey());
		}
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
        VideoLog.info("IWXAPI WXPayEntryActivity onResp " + resp.getType() + " code:" + resp.errCode + " " + resp.errStr);

		UiUtils.post(new Runnable() {
			public void run() {
				// The type check and finish run inside the same posted Runnable, so a broadcast
				// always goes out before finish. Other response types go straight to finish.
				if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
					Intent intent = new Intent("pay_result");
					intent.putExtra("result", resp.errCode);
					LocalBroadcast.getInstance().send(intent);
				}
				finish();
			}
		});
	}
}

/*
 * Entry activity for the WeChat open SDK. onCreate builds an IWXAPI from the application's chat
 * key, and onCreate and onNewIntent both pass the current intent to handleIntent, which calls back
 * onReq or onResp. The activity finishes right after any request. After a response it finishes
 * through a posted Runnable, and a SendAuth response first has its auth code broadcast as a
 * "pay_result" intent.
 */
package com.elnovio.lover.wxapi;

import broadcast.LocalBroadcast;

import logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnovio.basic.LoverApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.VideoLog;
import util.UiUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static String TAG = "MicroMsg.WXEntryActivity";
	
    private IWXAPI api;

	private void goToGetMsg() {
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LoverApplication.getInstance().getChatKey());

        // Exceptions from handleIntent are printed and not rethrown, so onCreate still completes.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that later getIntent calls return this new intent rather than
		// the starting one. api was already set in onCreate, which runs before onNewIntent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		VideoLog.info("IWXAPI onReq " + req.getType());
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			goToGetMsg();		
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		// finish runs for every request type, including the ones the switch ignores.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.log("sloth IWXAPI onResp type:" + resp.getType()
				+ "  code:" + resp.errCode);
		// Only a SendAuth response has its code broadcast. It goes out under the action
		// "pay_result", with the code String in the "result" extra.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			final SendAuth.Resp authResp = (SendAuth.Resp) resp;
			Logger.log("sloth IWXAPI authResp " + authResp.code + " " + authResp.url);
			
			UiUtils.post(new Runnable() {
				public void run() {
					Intent intent = new Intent("pay_result");
					intent.putExtra("result", authResp.code);
					LocalBroadcast.getInstance().send(intent);
				}
			});
		}
		// This finish Runnable is posted after the broadcast one and runs for every response type,
		// so the activity closes even when nothing is broadcast.
		UiUtils.post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}

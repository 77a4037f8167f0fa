/*
 * Receives the upload result for one voice message. A success whose JSON has a "key" posts
 * UploadKeyRunnable to the main thread with that key. A reported failure marks the message failed
 * (isDownload 4, status -1) and asks the adapter to refresh, while a success without "key" changes
 * nothing.
 */
package app.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.table.SlothMsg;

import com.elnovio.webview.SessionHelper;

import util.UiUtils;

class UploadCallback implements SessionHelper.ResultCallback {
    final SlothMsg msg;
    final ChatFragment fragment;
    UploadCallback(ChatFragment fragment,SlothMsg msg){
        this.fragment = fragment;
        this.msg = msg;
    }
    @Override
    public void onResult(boolean isSuccess, Object object) {
        if (isSuccess && object != null) {
            JSONObject result = JSON.parseObject(object.toString());
            if (result != null && result.containsKey("key")) {
                final String url = result.getString("key");
                final UploadCallback finalCallback = this;
                UiUtils.runOnUiThread(new UploadKeyRunnable(finalCallback,url));
            }
        } else {
            msg.setIsDownload(4);
            msg.setMsgStatus(-1);
            fragment.messageAdapter.refresh();
        }
    }
}

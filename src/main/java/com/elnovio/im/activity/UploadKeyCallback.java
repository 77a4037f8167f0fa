/*
 * Handles an upload reply like UploadFileCallback, but without the JSON type check and without a
 * local file. A successful non-null reply is parsed with fastjson, and its key field goes to
 * ApplyUploadKeyTask on the UI thread. Any other reply marks the message failed and saves it on
 * the database pool.
 */
package com.elnovio.im.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.webview.SessionHelper;

import util.UiUtils;

class UploadKeyCallback implements SessionHelper.ResultCallback {
    final ImChatActivity activity;
    final SlothMsg msg;

    UploadKeyCallback(ImChatActivity imChatActivity, SlothMsg slothMsg) {
        this.activity = imChatActivity;
        this.msg = slothMsg;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (!success || obj == null) {
            this.msg.setIsDownload(4);
            this.msg.setMsgStatus(-1);
            this.activity.messageAdapter.refreshUi();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateFailedKeyMsgTask(this));
            return;
        }
        // A key field present with a null value still goes to ApplyUploadKeyTask, which routes it
        // to the failure path.
        JSONObject parseObject = JSON.parseObject(obj.toString());
        // A reply without a key field gets the same failure state as above.
        if (parseObject != null && parseObject.containsKey("key")) {
            UiUtils.runOnUi(new ApplyUploadKeyTask(this, parseObject.getString("key")));
        } else {
            this.msg.setIsDownload(4);
            this.msg.setMsgStatus(-1);
            this.activity.messageAdapter.refreshUi();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateFailedKeyMsgTask(this));
        }
    }
}

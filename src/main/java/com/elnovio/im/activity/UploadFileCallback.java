/*
 * Handles the server reply to a file upload. A failed call, null data, or data that is not a
 * fastjson JSON value sets download state 4 and status -1. In those cases it also refreshes the
 * list and saves the message on the database pool. Otherwise the reply is parsed again and its key
 * field goes to ApplyUploadedFileTask on the UI thread.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.webview.SessionHelper;

import java.io.File;

import util.UiUtils;

class UploadFileCallback implements SessionHelper.ResultCallback {
    final ImChatActivity activity;
    final SlothMsg msg;
    final File file;

    UploadFileCallback(ImChatActivity imChatActivity, SlothMsg slothMsg, File file) {
        this.activity = imChatActivity;
        this.msg = slothMsg;
        this.file = file;
    }

    /**
     * 上传文件后的回调
     *
     * @param success 是否上传成功
     * @param data    回调参数
     */
    @Override
    public void onResult(boolean success, Object data) {
        Logger.debug("sloth,--------upload json: %s , data instanceof JSON: %s", data, (data instanceof JSON));
        if (!success || data == null || !(data instanceof JSON)) {
            this.msg.setIsDownload(4);
            this.msg.setMsgStatus(-1);
            this.activity.messageAdapter.refreshUi();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateFailedFileMsgTask(this));
            return;
        }
        // Converting the reply to a string and parsing it again gives a JSONObject. A key field
        // that holds null still counts as present and reaches ApplyUploadedFileTask, which then
        // takes its failure path.
        JSONObject parseObject = JSON.parseObject(data.toString());
        // With no key field nothing is sent and the message is marked failed.
        if (parseObject != null && parseObject.containsKey("key")) {
            String string = parseObject.getString("key");
            // 在UI线程中开启一个 ApplyUploadedFileTask
            UiUtils.runOnUi(new ApplyUploadedFileTask(this, string));
        } else {
            this.msg.setIsDownload(4);
            this.msg.setMsgStatus(-1);
            this.activity.messageAdapter.refreshUi();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateFailedFileMsgTask(this));
        }
    }
}

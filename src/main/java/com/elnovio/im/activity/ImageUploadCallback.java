/*
 * Handles the result of an image upload. A successful reply with non-empty text sets download
 * state 1 and posts a task that sends the image message with that text. Every other outcome sets
 * status -1 and download state 4, refreshes the list on the UI thread and saves the message on the
 * database pool.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.webview.SessionHelper;

import app.util.StringUtils;
import util.UiUtils;

class ImageUploadCallback implements SessionHelper.ResultCallback {
    final ImChatActivity activity;
    final SlothMsg msg;

    /**
     * 上传图片后回调
     *
     * @param imChatActivity 将要显示图片的界面
     * @param slothMsg       图片消息
     */
    ImageUploadCallback(ImChatActivity imChatActivity, SlothMsg slothMsg) {
        this.activity = imChatActivity;
        this.msg = slothMsg;
    }

    @Override
    public void onResult(boolean isUploadSuccess, Object obj) {
        // 上传成功
        if (isUploadSuccess) {
            // 上传图片后的回调
            Logger.debug("sloth, --------上传图片后回成功的回调: %s", obj);
            if (obj != null) {
                try {
                    // An exception while reading the reply is printed, and the code falls through
                    // to the failure path below.
                    String jsonStr = obj.toString();
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        msg.setIsDownload(1);
                        UiUtils.runOnUi(new ImageUploadSuccessTask(this, jsonStr));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on an upload failure, a null reply, empty text or a caught exception.
        msg.setMsgStatus(-1);
        msg.setIsDownload(4);
        UiUtils.runOnUi(new HideLoadingTask(this));
        SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateImageMsgTask(this));
        Logger.error("sloth ,上传图片失败...");
    }
}

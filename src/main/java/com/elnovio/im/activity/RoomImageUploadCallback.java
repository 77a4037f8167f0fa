/*
 * Records the result of an image upload for a room chat message. A non-empty result string marks
 * the message and passes the URL to a task run through UiUtils.runOnUi; every other path marks it
 * failed, queues an adapter refresh and submits a database update to the chat's thread pool.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.webview.SessionHelper;

import app.util.StringUtils;
import util.UiUtils;

class RoomImageUploadCallback implements SessionHelper.ResultCallback {
    final RoomConvChatActivity activity;
    final RoomSlothMsg message;

    RoomImageUploadCallback(RoomConvChatActivity activity, RoomSlothMsg message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onResult(boolean success, Object data) {
        if (success) {
            Logger.logf("sloth, --------上传图片后回成功的回调: %s", data);
            if (data != null) {
                try {
                    final String imageUrl = data.toString();
                    if (StringUtils.isNotEmpty(imageUrl)) {
                        message.setIsDownload(1);
                        // Returning here skips the failure steps below, so only a non-empty URL
                        // counts as success.
                        UiUtils.runOnUi(new ImageUrlRunnable(this, imageUrl));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a false flag, null data, an empty string, or an exception from toString.
        message.setMsgStatus(-1);
        message.setIsDownload(4);
        UiUtils.runOnUi(new RefreshAdapterRunnable(this));
        SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateMsgRunnable(this));
        Logger.log("sloth ,上传图片失败...");
    }
}

/*
 * Receives the cover image upload result for a video message. On success, it stores the returned
 * address as the video body content, saves the message on the database pool, and then starts
 * uploading the video file. On failure, nothing happens.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.SessionHelper;

import java.io.File;

class VideoCoverUploadCallback implements SessionHelper.ResultCallback {
    final SendVideoMsgTask sendTask;

    VideoCoverUploadCallback(SendVideoMsgTask sendVideoMsgTask) {
        this.sendTask = sendVideoMsgTask;
    }

    @Override
    public void onResult(boolean success, Object data) {
        if (success) {
            Logger.debug("sloth, --------上传视频截图后的地址: %s", data);
            try {
                if (data != null) {
                    String url = data.toString();
                    ((MsgVideo) this.sendTask.callback.msg.gainBody()).setContent(url);
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateVideoMsgTask(this));
                }
                Logger.debug("sloth, --------开始上传小视频,本地path: %s", this.sendTask.callback.listener.videoPath);
                this.sendTask.callback.listener.activity.uploadFileAndSend(new File(this.sendTask.callback.listener.videoPath), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, sendTask.callback.msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

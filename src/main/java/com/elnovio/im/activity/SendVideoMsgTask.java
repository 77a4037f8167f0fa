/*
 * Runs after the send limit passes. It applies the activity's limit and coin rules to the video
 * message, adds it to the conversation list and queues its database save. It then reloads the list
 * at the last row and starts the cover image upload.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;

import app.util.ImageUploader;
import app.util.StringUtils;

/**
 * 发送视频消息
 */
class SendVideoMsgTask implements Runnable {
    final VideoSendCallback callback;

    SendVideoMsgTask(VideoSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.listener.activity.applyLimitSettings(this.callback.msg);
        this.callback.listener.activity.applyCoinRules(this.callback.msg);
        ManagerConversation.getInstance().addSlothMsg(callback.msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new SaveVideoMsgTask(this));
        ImChatActivity imChatActivity = callback.listener.activity;
        imChatActivity.messageAdapter.reloadAndSelect(true, imChatActivity.topicMode, imChatActivity.messageList.getCount() - 1);
        // With no cover URL, the cover upload is skipped, and so is the video upload that
        // VideoCoverUploadCallback starts.
        if (StringUtils.isNotEmpty(callback.coverUrl)) {
            ImageUploader.upload(this.callback.coverUrl, true, 0, new VideoCoverUploadCallback(this));
        }
    }
}

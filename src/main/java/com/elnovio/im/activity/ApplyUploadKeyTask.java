/*
 * Runs on the UI thread with the key taken from an upload reply. A non-empty key sends a file
 * message for chat types 7005, 7007 or 7013, and leaves other types unchanged. A null or empty key
 * marks the message failed, refreshes the list and saves the message on the database pool.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.SlothChat;

class ApplyUploadKeyTask implements Runnable {
    final UploadKeyCallback callback;
    final String key;

    ApplyUploadKeyTask(UploadKeyCallback callback, String str) {
        this.callback = callback;
        this.key = str;
    }

    @Override
    public void run() {
        if (this.key != null && this.key.length() > 0) {
            int chatType = this.callback.msg.getMsgChatType();
            if (chatType == 7005 || chatType == 7007 || chatType == 7013) {
                this.callback.msg.setIsDownload(5);
                this.callback.activity.sendFileMsg(this.key, this.callback.msg);
                return;
            }
            return;
        }
        this.callback.msg.setIsDownload(4);
        this.callback.msg.setMsgStatus(-1);
        this.callback.activity.messageAdapter.refreshUi();
        SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateKeyMsgTask(this));
    }
}

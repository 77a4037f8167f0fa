/*
 * Finishes a file upload on the UI thread using the key from the server reply. A non-empty key
 * sends the file message. A null or empty key marks the message failed and stores that state on
 * the database pool.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.webview.SessionHelper;

import app.util.PtpManager;

class ApplyUploadedFileTask implements Runnable {
    final UploadFileCallback callback;
    final String key;

    ApplyUploadedFileTask(UploadFileCallback uploadFileCallback, String str) {
        this.callback = uploadFileCallback;
        this.key = str;
    }

    @Override
    public void run() {
        if (this.key != null && this.key.length() > 0) {
            int chatType = this.callback.msg.getMsgChatType();
            if (chatType == 7005) {
                // Only chat type 7005 copies the local file to the cache path for this key, so
                // that a lookup by key can find it. Types 7007 and 7013 send without copying, and
                // any other type returns with the message unchanged.
                if (this.callback.file != null) {
                    PtpManager.copyFile(this.callback.file.getAbsolutePath(), SessionHelper.getCachePath(this.key));
                }
            } else if (chatType != 7007 && chatType != 7013) {
                return;
            }
            this.callback.msg.setIsDownload(5);
            this.callback.activity.sendFileMsg(this.key, this.callback.msg);
            return;
        }
        this.callback.msg.setIsDownload(4);
        this.callback.msg.setMsgStatus(-1);
        this.callback.activity.messageAdapter.refreshUi();
        SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateUploadedMsgTask(this));
    }
}

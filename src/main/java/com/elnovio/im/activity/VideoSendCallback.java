/*
 * Result of the send-limit check for a video message. On success it posts SendVideoMsgTask to the
 * UI thread; on failure it does nothing, so the message is neither saved nor sent here.
 */
package com.elnovio.im.activity;

import com.elnovio.im.table.SlothMsg;

import app.util.AccountStore;
import util.UiUtils;

class VideoSendCallback implements AccountStore.Callback {
    final VideoMsgCreatedListener listener;
    final SlothMsg msg;
    final String coverUrl;

    VideoSendCallback(VideoMsgCreatedListener videoMsgCreatedListener, SlothMsg slothMsg, String str) {
        this.listener = videoMsgCreatedListener;
        this.msg = slothMsg;
        this.coverUrl = str;
    }

    @Override
    public void onResult(boolean success, int i) {
        if (success) {
            UiUtils.runOnUi(new SendVideoMsgTask(this));
        }
    }
}

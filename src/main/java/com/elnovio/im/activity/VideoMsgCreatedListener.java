/*
 * Called once the video message is built. A non-null message goes through the activity's
 * send-limit check with a VideoSendCallback that carries the cover URL; a null message only shows
 * a toast. The video path is kept for the later file upload.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.SlothMsgFactory;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import util.UiUtils;

class VideoMsgCreatedListener implements SlothMsgFactory.OnVideoMsgCreated {
    final ImChatActivity activity;
    final String videoPath;

    VideoMsgCreatedListener(ImChatActivity imChatActivity, String videoPath) {
        this.activity = imChatActivity;
        this.videoPath = videoPath;
    }

    @Override
    public void onSucceed(SlothMsg slothMsg, String coverUrl) {
        if (slothMsg != null) {
            this.activity.checkSendLimit(new VideoSendCallback(this, slothMsg, coverUrl));
        } else {
            UiUtils.showToast(R.string.A8);
        }
    }
}

/*
 * Shows a modal prompt for an incoming video call. The positive button leads to the
 * camera-permission request and acceptance, and the negative one sends a refusal and closes the
 * dialog.
 */
package com.elnovio.room.music;

import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;

import app.dialog.MessageDialog2;

class VideoCallPromptRunnable implements Runnable {

    /**
     * Both button listeners read the activity and the call through this runnable.
     */
    final MusicChatPrivateActivity activity;
    final MsgVideoCall call;

    VideoCallPromptRunnable(MusicChatPrivateActivity activity, MsgVideoCall call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        MessageDialog2 dialog = new MessageDialog2(activity);
        dialog.setTitle(R.string.y2);
        dialog.setMessage(R.string.z2);
        // An outside tap cannot close the prompt, so the user has to answer with a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.A2, new CameraPermissionClickListener(this));
        dialog.setNegativeButton(R.string.B2, new DismissClickListener(this, dialog));
        dialog.show();
    }
}

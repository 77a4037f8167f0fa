/*
 * When run, shows an incoming video call prompt that can't be closed by tapping outside. The
 * accept button starts a camera permission request, and the decline button sends a refusal and
 * closes the dialog.
 */
package com.elnovio.room.workbench;

import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;

import app.dialog.MessageDialog2;

class CallPromptTask implements Runnable {
    final WorkbenchActivity activity;
    final MsgVideoCall call;
    CallPromptTask(WorkbenchActivity activity, MsgVideoCall call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        final MessageDialog2 dialog = new MessageDialog2(activity);
        dialog.setTitle(R.string.y2);
        dialog.setMessage(R.string.z2);
        dialog.setCanceledOnTouchOutside(false);
        // Both listeners receive this task so they can reach the activity and the incoming call.
        dialog.setPositiveButton(R.string.A2, new CameraPermissionClickListener(this));
        dialog.setNegativeButton(R.string.B2, new CancelClickListener(this, dialog));
        dialog.show();
    }
}

/*
 * Deletes the selected messages once the user confirms, then leaves reply mode and select mode and
 * reloads the list. The loop checks by reference whether any selected message is the adapter's
 * last item, and passes that to the conversation manager with the deletion.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;
import android.view.View;

import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.SlothMsg;

import java.util.ArrayList;

/**
 * Confirms deletion of the selected messages.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ImChatActivity host;
    final ArrayList selectedMsgs;

    DeleteConfirmListener(ImChatActivity host, ArrayList selectedMsgs) {
        this.host = host;
        this.selectedMsgs = selectedMsgs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean hasLastMessage = false;

        for (SlothMsg msg : (ArrayList<SlothMsg>)selectedMsgs) {
            if (msg == host.messageAdapter.getItem(host.messageAdapter.getCount() - 1)) {
                hasLastMessage = true;
                break;
            }
        }

        ManagerConversation.getInstance().deleMultiSlothMsg(selectedMsgs, hasLastMessage);
        // Reply mode is cleared and the list reloaded only after the manager has deleted the
        // messages, so the reload reflects the deletion.
        host.setReplyMode(false, null, false);
        host.messageAdapter.reloadMessages(true);
        host.bottomBar.setVisibility(View.GONE);
        host.emojiPanelShown = false;
        host.messageAdapter.exitSelectMode();
    }
}

/*
 * Prepares to forward the selected messages once the user confirms. It refills the activity's
 * forwardMessages list with the forwardable messages, sets forward mode and opens the friend
 * chooser for a result. One unsuitable sent message cancels the whole forward with a toast.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnovio.im.chat.MessageType;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import java.util.ArrayList;

import app.util.ToastUtils;

/**
 * Confirms forwarding of the selected messages.
 */
class ForwardConfirmListener implements DialogInterface.OnClickListener {
    final ImChatActivity host;
    final ArrayList selectedMsgs;

    ForwardConfirmListener(ImChatActivity host, ArrayList selectedMsgs) {
        this.host = host;
        this.selectedMsgs = selectedMsgs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<SlothMsg> filteredMessages = host.forwardMessages;
        // The list belongs to the activity, so it is cleared first to drop messages from an
        // earlier forward.
        filteredMessages.clear();
        for (SlothMsg message : (ArrayList<SlothMsg>)selectedMsgs) {
            // A sent message whose status is not 1 aborts the whole forward unless its chat type
            // is 7001; the early return leaves select mode active and the list partly filled.
            if (message.getIsSend() == 1 && message.getMsgStatus() != 1 &&
                    message.getMsgChatType() != 7001) {
                ToastUtils.show(R.string.h0);
                return;
            }
            // Messages with types outside ALL_FORWARD_TYPES are skipped without aborting the
            // forward.
            if (MessageType.ALL_FORWARD_TYPES.contains(message.getMsgChatType())) {
                filteredMessages.add(message);
            }
        }

        host.isForwardMode = true;
        Intent intent = new Intent(host, ImFriChooseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putBoolean("need_room", true);
        intent.putExtras(bundle);
        // Request code 0x1C (28) identifies this chooser when its result comes back.
        host.startActivityForResult(intent, 0x1C);

        host.bottomBar.setVisibility(View.GONE);
        host.emojiPanelShown = false;
        host.messageAdapter.exitSelectMode();
    }
}

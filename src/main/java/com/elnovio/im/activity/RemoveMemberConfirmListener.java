/*
 * Runs when the removal dialog is confirmed. It builds a removal request from the troop id held by
 * TroopMemberLongClickListener and the chosen member's id. It sends the request with a
 * RemoveMemberCallback, which keeps this listener for the row position and keeps the request body.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;

import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.sendbodys.get.DeleTroopMemberSend;

class RemoveMemberConfirmListener implements DialogInterface.OnClickListener {

    final TroopMemberLongClickListener listener;
    final BaseContact contact;
    /**
     * Captured at long-press time and used later to remove the row.
     */
    final int position;

    RemoveMemberConfirmListener(TroopMemberLongClickListener listener, BaseContact contact, int position) {
        this.listener = listener;
        this.contact = contact;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SlothGet get = new SlothGet();
        DeleTroopMemberSend body = new DeleTroopMemberSend();
        body.setTroop_id(listener.troopId);
        body.setMember_id(contact.gainId());

        get.setBody(body);
        SlothChatManager.getInstance().sendSlothGet(get, new RemoveMemberCallback(this, body));
    }
}

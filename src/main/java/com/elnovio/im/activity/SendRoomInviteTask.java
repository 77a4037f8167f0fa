/*
 * Sends a cinema-room invitation link to the chosen contact or troop, then opens the private
 * cinema. The message carries the contact id, a resource title, troop flag 1 or 0, link type 10, a
 * text built from the current user's nickname and the room id. It is stored in the conversation
 * data before it is sent. The cinema opens on the current activity because the chooser has already
 * finished.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgFactory;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.util.IntentLauncher;

class SendRoomInviteTask implements Runnable {

    final InviteRoomCallback callback;
    final long roomId;

    SendRoomInviteTask(InviteRoomCallback callback, long roomId) {
        this.callback = callback;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        SlothMsg slothMsg = SlothMsgFactory.createSendLinkMsg(
                callback.contact.gainId(),
                callback.listener.activity.getResources().getString(R.string.Ta),
                callback.hasTroop ? 1 : 0,
                10,
                "",
                ",",
                String.format("%s进入了私密影院", SessionManager.getInstance().getCurrentUser().getNickname()),
                roomId);
        slothMsg.setMsgStatus(0);

        ManagerConversation.getInstance().addSlothMsg(slothMsg);
        SlothChatManager.getInstance().sendSlothMsg(slothMsg);

        IntentLauncher.startCinemaPrivate(
                SessionManager.getInstance().getCurrentActivity(),
                callback.hasTroop ? 2 : 1,
                callback.contact.gainId());
    }
}

/*
 * Runs on the IM database pool after a removal reply with error 315. It deletes the local
 * troop-member row named by the request body, then removes that row from the chooser list.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class DeleteLocalMemberTask implements Runnable {

    final RemoveMemberCallback callback;

    DeleteLocalMemberTask(RemoveMemberCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().deleteTroopMember(callback.send.getTroop_id(), callback.send.getMember_id());
        callback.listener.listener.activity.userAdapter.removeItem(callback.listener.position, callback.listener.contact.gainId());
    }
}

/*
 * Runnable that saves the owning upload callback's message through ImDbOpera.updateRoomSlothMsg,
 * for running on the database pool.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateMsgRunnable implements Runnable {
    final RoomImageUploadCallback owner;

    UpdateMsgRunnable(RoomImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateRoomSlothMsg(owner.message);
    }
}

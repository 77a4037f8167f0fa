package com.elnovio.im.activity;

import com.elnovio.im.chat.ImDbOpera;

class UpdateMsgRunnable implements Runnable {
    final ImageUploadCallback owner;

    UpdateMsgRunnable(ImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImDbOpera.getInstance().updateRoomSlothMsg(owner.message);
    }
}

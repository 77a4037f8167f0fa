/*
 * Receives the cinema room lookup started for a type-10 tap. On success it posts
 * SendRoomInviteTask with the room id after 200 ms; on failure it only shows a toast. hasTroop
 * records whether the contact id belongs to a troop.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.BaseContact;
import com.elnovio.lover.R;
import com.elnovio.room.cinema.CinemaRoomManager;

import util.UiUtils;

class InviteRoomCallback implements CinemaRoomManager.RoomIdCallback {

    final ContactClickListener listener;
    final BaseContact contact;
    final boolean hasTroop;

    InviteRoomCallback(ContactClickListener listener, BaseContact contact, boolean hasTroop) {
        this.listener = listener;
        this.contact = contact;
        this.hasTroop = hasTroop;
    }

    @Override
    public void onGetRoomId(long id) {
        UiUtils.postDelayed(new SendRoomInviteTask(this, id), 200);
    }

    @Override
    public void onGetError() {
        UiUtils.showToast(R.string.r6);
    }
}

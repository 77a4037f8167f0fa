/*
 * Receives the result of a room-id lookup. An error shows a toast, while a success posts work that
 * stores the id on the activity and only then starts signaling.
 */
package com.elnovio.room.music;

import com.elnovio.lover.R;

import util.UiUtils;

class RoomIdListener implements MusicFavorites.RoomIdCallback {
    final MusicChatPrivateActivity activity;

    RoomIdListener(MusicChatPrivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetError() {
        UiUtils.showToast(R.string.r6);
    }

    @Override
    public void onGetRoomId(long roomId) {
        UiUtils.post(() -> {
            activity.roomId = roomId;
            activity.initSignaling();
        });
    }
}

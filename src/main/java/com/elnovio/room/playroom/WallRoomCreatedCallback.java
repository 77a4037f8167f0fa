/*
 * Waits for the room created after the permission grant and passes its game, the captured
 * description and the room id to PlayWallActivity.pushToWall. The other two listener events are
 * ignored.
 */
package com.elnovio.room.playroom;

import chatroom.ChatRoomListener;

import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.GameModel;
import com.elnovio.room.model.PlayRoomModel;

class WallRoomCreatedCallback implements ChatRoomListener {
    final String description;
    final WallPermissionCallback callback;

    WallRoomCreatedCallback(WallPermissionCallback callback, String description) {
        this.callback = callback;
        this.description = description;
    }

    @Override
    public void onJoinInOut(int code, int id, ChatRoomModel room) {
    }

    @Override
    public void onRoomCreated(int code, int id, ChatRoomModel room) {
        // The cast expects a PlayRoomModel; any other room type throws ClassCastException here.
        PlayRoomModel playRoom = (PlayRoomModel) room;
        GameModel game = playRoom.getGame();
        // The game comes from the created room rather than from the activity's field, and the code
        // and id arguments are not used.
        callback.activity.pushToWall(game.getId(), description, game.getMax_player(), room.getId(), game.getCoverList()[0]);
    }

    @Override
    public void onRoomInfoGot(int code, int id, ChatRoomModel room) {
    }
}

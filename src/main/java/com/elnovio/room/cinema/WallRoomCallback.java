/*
 * A ChatRoomListener that acts only on room creation. It takes the movie id from the created room
 * and calls the activity's pushToWall with the saved description, the current maxMember and the
 * new room's id. Join and room-info events are ignored.
 */
package com.elnovio.room.cinema;

import chatroom.ChatRoomListener;

import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;

class WallRoomCallback implements ChatRoomListener {

    final WallPushPermissionCallback callback;
    final String description;
    WallRoomCallback(WallPushPermissionCallback b,final String des){
        this.callback = b;
        this.description = des;
    }
    @Override
    public void onJoinInOut(int operType, int resultCode, ChatRoomModel chatRoomModel) {
    }

    @Override
    public void onRoomCreated(int resultCode, int operType, ChatRoomModel chatRoomModel) {
        // A model that is not already a CinemaModel is converted through JSON into one to reach
        // its movie. resultCode is not checked before the push.
        final String movieId = (chatRoomModel instanceof CinemaModel ? (CinemaModel) chatRoomModel
                : com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(chatRoomModel), CinemaModel.class)).getMovie().getId();
        this.callback.activity.pushToWall(movieId,this.description,
                this.callback.activity.maxMember,chatRoomModel.getId());
    }

    @Override
    public void onRoomInfoGot(int resultCode, int operType, ChatRoomModel chatRoomModel) {
    }
}

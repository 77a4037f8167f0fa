/*
 * JSON-bound match result naming the matched user together with coin, coin, game, room and show
 * ids.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;

public class MatchResModel {
    /**
     * Has no JSONField, so it binds from the "user" key as a RoomMemberModel.
     */
    private RoomMemberModel user;
    @JSONField(name = "coin")
    private int coin;
    @JSONField(name = "coin_id")
    private long coinId;
    @JSONField(name = "game_id")
    private long gameId;
    @JSONField(name = "room_id")
    private long roomId;
    @JSONField(name = "show_id")
    private long showId;
    /**
     * The JSON key is pair_type although the accessors say type, and fastjson also writes this
     * object out under pair_type.
     */
    @JSONField(name = "pair_type")
    private int type;

    public int getCoin()
    {
        return coin;
    }

    public long getCoinId() {
        return coinId;
    }

    public long getGameId()
    {
        return gameId;
    }

    public long getRoomId()
    {
        return roomId;
    }

    public long getShowId() {
        return showId;
    }

    public int getType()
    {
        return type;
    }

    public RoomMemberModel getUser() {
        return user;
    }

    public void setCoin(int coin)
    {
        this.coin = coin;
    }

    public void setCoinId(long coinId) {
        this.coinId = coinId;
    }

    public void setGameId(long gameId)
    {
        this.gameId = gameId;
    }

    public void setRoomId(long roomId)
    {
        this.roomId = roomId;
    }

    public void setShowId(long showId) {
        this.showId = showId;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setUser(RoomMemberModel user) {
        this.user = user;
    }
}

/*
 * Room record whose content string is parsed on first use into a GameModel. A failed parse is
 * swallowed and leaves game null, so the next call tries again.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.JSON;

import app.util.StringUtils;

public class PlayRoomModel extends ChatRoomModel {
    private GameModel game;

    public GameModel getGame()
    {
        if (game == null && StringUtils.isNotEmpty(getContent()))
        {
            try
            {
                setGame(JSON.parseObject(getContent(), GameModel.class));
            }catch (Exception e)
            {

            }
        }
        return game;
    }

    public void setGame(GameModel game)
    {
        this.game = game;
    }
}

/*
 * Serializable game description bound from JSON. The keys title, play_url and cover_list fill
 * name, url and coverList, while the other fields take JSON keys equal to their own names.
 * PlayRoomModel builds one from a room's content string.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GameModel implements Serializable{
    private long created_time; //创建时间
    private String id; //媒体id
    @JSONField(name = "title")
    private String name; //媒体名字

    public void setName(String name) {
        this.name = name;
    }

    private int type;//媒体类型
    /**
     * No check ties min_player to max_player, and like every primitive field here either is 0 when
     * its key is absent.
     */
    private int max_player;//游戏最大玩家人数
    private int min_player;//游戏最少玩家人数
    private long updated_time;//上传时间
    @JSONField(name = "play_url")
    private String url; //播放地址
    /**
     * Has no JSONField, so it binds from a "pushWallDes" key when present.
     */
    private String pushWallDes;
    private String intro;// 简介
    /**
     * Null when the key is absent, so callers must check it before indexing.
     */
    @JSONField(name = "cover_list")
    private String[] coverList; //封面

    public String[] getCoverList() {
        return coverList;
    }

    public long getCreated_time()
    {
        return created_time;
    }

    public String getId()
    {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getMax_player()
    {
        return max_player;
    }

    public int getMin_player() {
        return min_player;
    }

    public String getName()
    {
        return name;
    }

    public String getPushWallDes() {
        return pushWallDes;
    }

    public int getType()
    {
        return type;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public String getUrl()
    {
        return url;
    }

    public void setCoverList(String[] coverList) {
        this.coverList = coverList;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMax_player(int max_player)
    {
        this.max_player = max_player;
    }

    public void setMin_player(int min_player) {
        this.min_player = min_player;
    }

    public void setPushWallDes(String pushWallDes) {
        this.pushWallDes = pushWallDes;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}

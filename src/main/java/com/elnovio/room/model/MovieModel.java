package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A movie of the cinema: a published movie from the server lists, a network or DLNA video
 * (r_id CinemaModel.DLAN_TAG) or a local P2P video (r_id "local_video", pushWallDes holding the
 * video's uuid). time is when it was chosen (ms), duration in seconds.
 */
public class MovieModel implements Serializable {
    private String id;
    private String name;
    private String url;
    private String cover;
    private String intro;
    private String r_id;
    private long time;
    @JSONField(name = "user_id")
    private long userId;
    private int duration;
    @JSONField(name = "push_wall_des")
    private String pushWallDes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getR_id() {
        return r_id;
    }

    public void setR_id(String r_id) {
        this.r_id = r_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPushWallDes() {
        return pushWallDes;
    }

    public void setPushWallDes(String pushWallDes) {
        this.pushWallDes = pushWallDes;
    }
}

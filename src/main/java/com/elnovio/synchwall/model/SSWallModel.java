package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * One entry of the wall: the anchor who offers a share and the rule it is offered under (extra "model").
 */
public class SSWallModel implements Serializable {
    private String id;
    private String historyId;
    private long roomId;
    private long userId;
    private String avatar;
    private String username;
    private SSWallRuleModel rule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }
}

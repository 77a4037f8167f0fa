package com.elnovio.data;

import java.io.Serializable;

/**
 * The few things shown of a user elsewhere (calls, rooms, messages): id, name and avatar.
 */
public class SimpleUser implements Serializable {

    private long userId;
    private String userName;
    private String avatarUrl;

    public SimpleUser() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}

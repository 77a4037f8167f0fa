package com.elnovio.setting.model;

/**
 * A blocked user in the blacklist: who, and their counts.
 */
public class BlackUserModel {

    private long user_id;
    private String avatar;
    private String username;
    private int followings;
    private int fans;
    private int content_num;

    public long getUser_id() { return user_id; }
    public void setUser_id(long user_id) { this.user_id = user_id; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getFollowings() { return followings; }
    public void setFollowings(int followings) { this.followings = followings; }
    public int getFans() { return fans; }
    public void setFans(int fans) { this.fans = fans; }
    public int getContent_num() { return content_num; }
    public void setContent_num(int content_num) { this.content_num = content_num; }
}

/*
 * Carries one user's profile inside chat-order and recall signals, mapped to and from JSON by
 * fastjson. Both setUser_id and setUserId write the id to both the user_id and userId fields. So
 * once either setter has been called, getUser_id and getUserId return the same value.
 */
package com.elnovio.synchwall.order;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderUserInfo {

    /**
     * Mapped to the "user_id" key; kept equal to userId by both setters.
     */
    @JSONField(name = "user_id")
    private long user_id;

    /**
     * Mapped to the "id" key, although the Java field is named userId.
     */
    @JSONField(name = "id")
    private long userId;

    @JSONField(name = "avatar")
    private String avatar;

    @JSONField(name = "nickname")
    private String nickname;

    @JSONField(name = "vip")
    private int vip;

    @JSONField(name = "gender")
    private int gender;

    @JSONField(name = "age")
    private int age;

    @JSONField(name = "anchor_type")
    private int anchor_type;

    public int getAge() {
        return age;
    }

    public int getAnchor_type() {
        return anchor_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getVip() {
        return vip;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Writes both id fields, so code that reads either getter sees this value.
     */
    public void setUser_id(long user_id) {
        this.user_id = user_id;
        this.userId = user_id;
    }

    /**
     * Mirrors setUser_id, so the two ids never differ after either setter runs.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        this.user_id = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}

package com.elnovio.im.chat;

/**
 * The id, shown name and avatar of a friend, stranger or troop, as lists and caches keep it.
 */
public class BaseUser extends BaseContact {
    private long userId;
    private String nickname;
    private String headIcon;
    private int type;

    public BaseUser() {
    }

    public BaseUser(long userId, String nickname, String headIcon, int type) {
        this.userId = userId;
        this.nickname = nickname;
        this.headIcon = headIcon;
        this.type = type;
    }

    @Override
    public long gainId() {
        return userId;
    }

    @Override
    public void allotId(long id) {
        userId = id;
    }

    @Override
    public String gainName() {
        return nickname;
    }

    @Override
    public void allotName(String name) {
        nickname = name;
    }

    @Override
    public String gainAvatar() {
        return headIcon;
    }

    @Override
    public void allotAvatar(String avatar) {
        headIcon = avatar;
    }

    @Override
    public int gainType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadIcon() {
        return headIcon;
    }
}

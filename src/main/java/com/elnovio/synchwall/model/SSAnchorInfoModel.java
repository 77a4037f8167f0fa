package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * Profile of an anchor (api/synchos/anchor_info), also cached as JSON with the time it was fetched.
 */
public class SSAnchorInfoModel implements Serializable {
    private long userId;
    private long anchorId;
    private String userName;
    private String portrait;
    private int gender;
    private int age;
    private int anchorType;
    private String description;
    private String location;
    private String tag1;
    private String tag2;
    private String tag3;
    private String voiceUrl;
    private int fans;
    private int followings;
    private int likes;
    private int synchs;
    private int isFollow;
    private int isMutual;
    private long validTime;
    private int fcSwitch;
    private int fcPrice;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getSynchs() {
        return synchs;
    }

    public void setSynchs(int synchs) {
        this.synchs = synchs;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsMutual() {
        return isMutual;
    }

    public void setIsMutual(int isMutual) {
        this.isMutual = isMutual;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public int getFcSwitch() {
        return fcSwitch;
    }

    public void setFcSwitch(int fcSwitch) {
        this.fcSwitch = fcSwitch;
    }

    public int getFcPrice() {
        return fcPrice;
    }

    public void setFcPrice(int fcPrice) {
        this.fcPrice = fcPrice;
    }
}

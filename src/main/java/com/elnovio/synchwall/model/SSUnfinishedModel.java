package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * A paid share that ended early and can be resumed (api/synch/unfinished_synch); isAnchor 0 means this user paid.
 */
public class SSUnfinishedModel implements Serializable {
    private String historyId;
    private int isAnchor;
    private long userId;
    private String userName;
    private String headIcon;
    private SSWallRuleModel rule;
    private int currentDuration;
    private int paidDuration;
    private int paidSection;

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public int getIsAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(int isAnchor) {
        this.isAnchor = isAnchor;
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

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getPaidDuration() {
        return paidDuration;
    }

    public void setPaidDuration(int paidDuration) {
        this.paidDuration = paidDuration;
    }

    public int getPaidSection() {
        return paidSection;
    }

    public void setPaidSection(int paidSection) {
        this.paidSection = paidSection;
    }
}

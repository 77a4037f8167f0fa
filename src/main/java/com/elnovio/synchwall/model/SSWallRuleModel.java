package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * Charging rule of a wall share (JSON "synch_rule"): type 1-7, durations in seconds, prices in coins; maxMember above 2 means a multi-member room.
 */
public class SSWallRuleModel implements Serializable {
    private int type;
    private int tpDuration;
    private int startPrice;
    private int renewPrice;
    private int maxMember;
    private long multiRoomId;
    private String description;
    private long competeDeadline;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTpDuration() {
        return tpDuration;
    }

    public void setTpDuration(int tpDuration) {
        this.tpDuration = tpDuration;
    }

    public int getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public int getRenewPrice() {
        return renewPrice;
    }

    public void setRenewPrice(int renewPrice) {
        this.renewPrice = renewPrice;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public long getMultiRoomId() {
        return multiRoomId;
    }

    public void setMultiRoomId(long multiRoomId) {
        this.multiRoomId = multiRoomId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCompeteDeadline() {
        return competeDeadline;
    }

    public void setCompeteDeadline(long competeDeadline) {
        this.competeDeadline = competeDeadline;
    }
}

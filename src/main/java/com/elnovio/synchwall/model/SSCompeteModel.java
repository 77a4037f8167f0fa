package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * One bidder in the compete list.
 */
public class SSCompeteModel implements Serializable {
    private long userId;
    private String name;
    private String icon;
    private int bid;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}

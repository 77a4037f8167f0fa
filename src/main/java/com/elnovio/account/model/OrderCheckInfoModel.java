package com.elnovio.account.model;

/**
 * The server's word on an order: state 2 paid, 1 not paid yet.
 */
public class OrderCheckInfoModel {

    private String id;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

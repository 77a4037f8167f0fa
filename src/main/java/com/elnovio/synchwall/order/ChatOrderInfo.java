package com.elnovio.synchwall.order;

import java.io.Serializable;

/**
 * The order part of a chat-order signal (MsgVideoCall chargeRule): type 1 is a screen share.
 */
public class ChatOrderInfo implements Serializable {
    private long id;
    private String order_id;
    private int price;
    private int duration;
    private int type;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

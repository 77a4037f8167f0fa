package com.elnovio.synchwall.model;

/**
 * A chat order between a user and an anchor: status, price per duration, and when service ends (ms).
 */
public class ChatOrderModel {
    private long id;
    private String order_id;
    private long user_id;
    private long anchor_uid;
    private String nickname;
    private String avatar;
    private int price;
    private int duration;
    private int type;
    private int status;
    private long time;
    private long service_finish;
    private int appeal_vcoin;
    private long service_start;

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

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getAnchor_uid() {
        return anchor_uid;
    }

    public void setAnchor_uid(long anchor_uid) {
        this.anchor_uid = anchor_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getService_finish() {
        return service_finish;
    }

    public void setService_finish(long service_finish) {
        this.service_finish = service_finish;
    }

    public int getAppeal_vcoin() {
        return appeal_vcoin;
    }

    public void setAppeal_vcoin(int appeal_vcoin) {
        this.appeal_vcoin = appeal_vcoin;
    }

    public long getService_start() {
        return service_start;
    }

    public void setService_start(long service_start) {
        this.service_start = service_start;
    }
}
